/*
 * Inflates the fragment_login_main layout and, in initViews, removes the title bar's back control;
 * onCreate and initData add nothing beyond the base fragment.
 */
package com.dorrinex.android.kidswatch.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.fragment.BaseFragment;

public class LoginMainFragment extends BaseFragment {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_main, container, false); 
        return view;
    }

    @Override
    public void initViews() {
        removeTitleBarBack();
    }

    @Override
    public void initData() {
    }

}
