/*
 * Screen that hosts the contacts, call-history and messages tabs by placing a
 * SlidingTabsColorsFragment into the common container layout.
 */
package com.dorrinex.android.kidswatch.logintab.slidingtabscolors;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.BaseActivity;

/**
 * 手表手机存储：以标签页显示联系人、通话记录、短信(SlidingTabsColorsFragment)。
 * WelcomeActivity在本界面已打开时转到本界面。
 */
public class WatchPhoneStorageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        // Only on first creation. After a restore the fragment manager brings the fragment back
        // itself, and replacing it would throw away that restored instance.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, new SlidingTabsColorsFragment()).commit();
        }
    }
}
