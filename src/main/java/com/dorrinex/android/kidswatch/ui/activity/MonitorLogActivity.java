/*
 * Shows the monitor log screen on top of the shared fragment activity base: onCreate sets the
 * layout, keeps the activity as its Context and sets up the title spinner, while the title bar
 * gets a back icon that finishes the screen and a right-hand button with a fixed label.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

public class MonitorLogActivity extends xBaseFragmentActivity {

    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monitor_log_layout);

        if (context == null) {
            context = this;
        }

        setupTitleSpinner();
    }

    @Override
    public void setupTitleBar() {
        super.setupTitleBar();
        // The back icon is added only when the base class supplies a title bar.
        TitleBarView titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setLeftIcon(R.drawable.titlebar_back, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    @Override
    public void initViews() {
        // The label is a fixed string, not a string resource, so it is not localised.
        getTitleBar().setRightButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
