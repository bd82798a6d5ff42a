/*
 * Base activity that registers each instance with WatchApplication after the platform onCreate
 * runs, and unregisters it in onDestroy before the platform teardown, so the application knows of
 * it only between those two calls.
 */
package com.dorrinex.android.kidswatch.ui.activity.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorrinex.android.kidswatch.amap.support.WatchApplication;

public abstract class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((WatchApplication) getApplication()).addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ((WatchApplication) getApplication()).removeActivity(this);
        super.onDestroy();
    }
}
