/*
 * An Activity that shows the guide layout; its start button and the back key lead to the same
 * exit. That exit writes false to the first-run setting, opens LoginActivity and finishes this
 * screen.
 */
package com.dorrinex.android.kidswatch.userguide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.helper.AppSettings;
import com.dorrinex.android.kidswatch.ui.login.LoginActivity;

/**
 * 首次运行的引导页：SplashActivity在AppSettings.isFirstRunDismissed()为true时打开。
 * 离开引导页（按钮或返回键）时清除该标志并进入登录页，此后启动不再显示引导页。
 */
public class Guide extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.button_guide_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        leaveGuide();
    }

    @Override
    public void onBackPressed() {
        leaveGuide();
    }

    private void leaveGuide() {
        // The button and the back key both come here, so the setting is written however the guide
        // is left.
        AppSettings.getInstance(this).setFirstRunDismissed(false);
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing takes the guide off the back stack, so pressing back on the login screen does
        // not bring it back.
        finish();
    }
}
