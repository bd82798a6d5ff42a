/*
 * Activity base for swipe-to-go-back screens. onCreate attaches a swipe-back wrapper on the left
 * edge, gives it the shared settings layout and the default swipe-back view, and then sets that
 * same settings layout as content again through the activity itself.
 */
package com.dorrinex.android.kidswatch.ui.activity.base;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.hannesdorfmann.swipeback.Position;
import com.hannesdorfmann.swipeback.SwipeBack;
import com.dorrinex.android.kidswatch.R;

/**
 *使用此基类activity实现右滑返回
 */
public class BaseSwipebackActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SwipeBack.attach(this, Position.LEFT)
                .setContentView(R.layout.activity_base_settings)
                .setSwipeBackView(R.layout.swipeback_default);
        setContentView(R.layout.activity_base_settings);
    }
}
