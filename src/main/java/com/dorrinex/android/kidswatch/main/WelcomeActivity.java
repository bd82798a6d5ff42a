/*
 * Entry activity that either returns to an open WatchPhoneStorageActivity or shows
 * WelcomeFragment. It asks the WatchApplication whether that activity is open; if so it brings it
 * to the front with FLAG_ACTIVITY_REORDER_TO_FRONT and adds no fragment, and otherwise it puts a
 * new WelcomeFragment into the fragment_container view of its layout.
 */
package com.dorrinex.android.kidswatch.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.logintab.slidingtabscolors.WatchPhoneStorageActivity;

/**
 * 启动页：若WatchPhoneStorageActivity已打开则跳转至该界面， <br/>
 * 否则显示WelcomeFragment；
 */
public class WelcomeActivity extends BaseActivity {
    private WelcomeFragment welcomeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through BaseActivity.setContentView, so the title bar and hooks are set up before
        // the branch below.
        setContentView(R.layout.activity_common);
        WatchApplication app=(WatchApplication)getApplication();
        if(app.isActivityOpen(WatchPhoneStorageActivity.class)){
            startActivity(new Intent(this,WatchPhoneStorageActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }else {
            welcomeFragment=new WelcomeFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // A freshly built fragment is never added yet, so this check always passes here and
            // the replace runs.
            if(!welcomeFragment.isAdded()){
                ft.replace(R.id.fragment_container,welcomeFragment).commit();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
