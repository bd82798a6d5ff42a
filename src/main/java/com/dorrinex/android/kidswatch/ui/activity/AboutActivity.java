/*
 * Shows the app's version name, read from the package manager, in a text view and puts the about
 * title on the shared title bar.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

public class AboutActivity extends xBaseFragmentActivity {
    private Context activityContext;
    private TextView versionText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // The version text is filled in before the title bar is touched, so it still shows when
        // getTitleBar returns null.
        versionText = (TextView) findViewById(R.id.textView4);
        String versionName = this.getVersionName();
        versionText.setText(versionName);
        if (activityContext == null) {
            activityContext = this;
        }
        TitleBarView titleBar = this.getTitleBar();
        if (titleBar != null) {
            titleBar.setTitle(R.string.title_activity_about);
        }
    }

    /**
     * Looks up this app's own PackageInfo with flags 0 and returns its versionName. Any exception
     * is swallowed and leaves the result null, and a TextView shows null text as empty.
     */
    private String getVersionName() {
        String versionName = null;
        try {
            final PackageManager packageManager = this.getPackageManager();
            final String packageName = this.getPackageName();
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            versionName = info.versionName;

        }catch(Exception e){}
        return versionName;

    }
}
