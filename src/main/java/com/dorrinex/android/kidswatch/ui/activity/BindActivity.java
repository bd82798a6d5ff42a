/*
 * Shows a waiting screen titled with the watch-wait hint and reads a watch id from the intent,
 * defaulting to -1 when it is missing.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

public class BindActivity extends xBaseFragmentActivity {

    private Context context;
    private long watchId = -1;
    static Activity currentActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait);

        // The instance is kept in a package-visible static field, so classes in this package can
        // reach the most recently created screen.
        currentActivity = this;
        if (context == null) {
            context = this;
        }
        watchId = getIntent().getLongExtra("mWatchId", -1);
        TitleBarView titleBar = this.getTitleBar();
        if (titleBar != null) {
            titleBar.setTitle(R.string.wait_watch_hint);
        }

    }
}
