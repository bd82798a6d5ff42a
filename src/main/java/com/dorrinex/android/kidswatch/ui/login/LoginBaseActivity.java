/*
 * Base class for the login-area screens. It adds itself to WatchApplication's activity list on
 * create and removes itself on destroy. Each time a layout id is set, it looks up the title bar
 * views and keeps them for its title, button and loading-dialog helpers. Subclasses must call
 * setContentView(int) with a layout holding the title bar ids before using any title helper, or
 * that helper hits a null view.
 */
package com.dorrinex.android.kidswatch.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.helper.LoadingDialog;
import com.dorrinex.android.kidswatch.util.DialogUtil;

public abstract class LoginBaseActivity extends Activity {

    private TextView titleView;

    private Button leftButton;

    private Button rightButton;

    private Button leftIconButton;

    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Register with the application's activity list
        ((WatchApplication) getApplicationContext()).addActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initTitleBar();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        ((WatchApplication) getApplicationContext()).removeActivity(this);
        super.onDestroy();
    }

    private void initTitleBar() {
        leftButton = (Button) findViewById(R.id.title_bar_btn_left);
        rightButton = (Button) findViewById(R.id.title_bar_btn_right);
        leftIconButton = (Button) findViewById(R.id.title_bar_iv_left);
        titleView = (TextView) findViewById(R.id.title_bar_name);

    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    @Override
    public void setTitle(int resid) {
        titleView.setText(getString(resid));
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(text);
        rightButton.setOnClickListener(listener);

    }

    /**
     * Shows the icon button and makes it close this screen; setLeftIconListener replaces that with
     * an action the caller supplies.
     */
    public void setLeftIconFinish() {
        leftIconButton.setVisibility(View.VISIBLE);

        leftIconButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginBaseActivity.this.finish();
            }
        });
    }

    public void setLeftIconListener(View.OnClickListener listener) {
        leftIconButton.setVisibility(View.VISIBLE);

        leftIconButton.setOnClickListener(listener);
    }

    /**
     * The dialog is created on first use and reused after that. An empty message keeps the
     * existing text, and show is skipped when the dialog is already visible, so repeated calls do
     * not stack dialogs.
     */
    protected void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = DialogUtil.createLoadingDialog(this, message, true);
        }
        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

}
