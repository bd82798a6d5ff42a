package com.dorrinex.android.kidswatch.ui.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;

/**
 * A screen holding one fragment, made by the subclass: createFragment(), which by default is
 * createSettingsFragment(). Subclasses do not set a content view. The application must be a
 * WatchApplication.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((WatchApplication) getApplication()).addActivity(this);
        setContentView(R.layout.activity_common);
        // After a restore the fragment manager brings the fragment back itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, createFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        ((WatchApplication) getApplication()).removeActivity(this);
        super.onDestroy();
    }

    public Fragment createFragment() {
        return createSettingsFragment();
    }

    public Fragment createSettingsFragment() {
        return null;
    }
}
