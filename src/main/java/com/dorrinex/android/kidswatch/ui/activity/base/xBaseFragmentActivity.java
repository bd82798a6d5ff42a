/*
 * Fragment-activity base that registers itself with WatchApplication, reports resume and pause to
 * MobclickAgent, and owns one loading dialog and an optional title bar. Subclasses call
 * setContentView with a layout id. That call finds R.id.title_bar, wires its back icon, and then
 * runs initViews and initData, so both hooks see the inflated views. showLoading and hideLoading
 * share the loadingDialog field. onDestroy clears context, hides the dialog and then unregisters
 * the activity.
 */
package com.dorrinex.android.kidswatch.ui.activity.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.helper.LoadingDialog;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.util.DialogUtil;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

public abstract class xBaseFragmentActivity extends FragmentActivity {

    private TitleBarView titleBar;
    private LoadingDialog loadingDialog;
    protected Context context;

    private String tag = getClass().getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for subclasses and for createLoadingDialog, and cleared in onDestroy, so a
        // showLoading that creates a dialog after destroy would pass a null context.
        context = this;
        ((WatchApplication) getApplication()).addActivity(this);
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        context = null;
        // Dismisses any showing dialog before the activity goes away.
        hideLoading();
        ((WatchApplication) getApplication()).removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Null when the layout has no view with R.id.title_bar; setupTitleBar checks for that
        // case.
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        setupTitleBar();
        initViews();
        initData();
    }

    public void initViews() {
    }

    public void initData() {
    }

    protected TitleBarView getTitleBar() {
        return titleBar;
    }

    public void setupTitleBar() {
        if (titleBar != null) {
            titleBar.setLeftIcon(R.drawable.titlebar_back, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    public void setupTitleSpinner() {
        // Precondition: the content layout must contain R.id.title_bar, because titleBar is used
        // here without a check.
        titleBar.setupSpinner();
    }

    @SuppressLint("NewApi")
    public void showLoading(String msg) {
        try {
            // Created once with the first message; later calls reuse it and only replace the
            // message.
            if (loadingDialog == null) {
                loadingDialog = DialogUtil.createLoadingDialog(context, msg, true);
            }
            loadingDialog.setMessage(msg);
            // Shows only when the dialog is not already showing and the activity is not finishing.
            // isDestroyed exists only from API 17, so on older versions the short-circuit skips
            // that test.
            if (!loadingDialog.isShowing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) && !isFinishing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            // Any failure while creating or showing is printed and swallowed, so callers never see
            // it.
            e.printStackTrace();
        }
    }

    public void hideLoading() {
        try {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    // The dialog is dropped only when it was showing. A created but hidden dialog
                    // is kept and reused by the next showLoading.
                    loadingDialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
