/*
 * Lets the signed-in user change their password. The three fields are checked on the device first,
 * then sent with the stored token to the watch service. On success the new password is saved in
 * Prefs and the screen closes. Otherwise the result code goes to TokenErrorHandler and the
 * server's message is shown. A loading dialog is shown before the request and hidden in both
 * callbacks.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.helper.TokenErrorHandler;
import com.dorrinex.android.kidswatch.server.bean.VoidResponse;
import com.dorrinex.android.kidswatch.server.database.Account;
import com.dorrinex.android.kidswatch.server.database.AccountDao;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.util.Prefs;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 修改密码页面
 */
public class UpdatePasswordActivity extends xBaseFragmentActivity implements View.OnClickListener {
    private String className = this.getClass().getSimpleName();
    private Account account;
    /**
     * Set to this activity in onCreate before initViews, which reads Prefs through it.
     */
    private Context context;
    private long userId;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_password_layout);
        if (null == context) {
            context = this;
        }
        initViews(savedInstanceState);
        initTitle();
    }

    private void initTitle() {
        // 设置标题:
        TitleBarView titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setTitle(R.string.settings_account_change_password);
        }

    }

    public void initViews(Bundle savedInstanceState) {
        // The stored user id selects the local Account record.
        userId = Prefs.getUid(context);
        account = AccountDao.getAccountByUserId(userId);
        Button savePasswordBtn = (Button) this.findViewById(R.id.button_settings_save);
        savePasswordBtn.setOnClickListener(this);
        oldPasswordEdit = (EditText) this.findViewById(R.id.edit_password_old);
        newPasswordEdit = (EditText) this.findViewById(R.id.edit_password_new);
        confirmPasswordEdit = (EditText) this.findViewById(R.id.edit_new_password_confirm);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_settings_save:
                String oldPassword = oldPasswordEdit.getText().toString();
                String newPassword = newPasswordEdit.getText().toString();
                String confirmPassword = confirmPasswordEdit.getText().toString();
                // The checks run in order: old password present, then both new fields present,
                // then the two new fields equal; the first failure shows its message and stops.
                if (TextUtils.isEmpty(oldPassword)) {
                    ToastUtils.showToast(context, R.string.pwd_old_password_not_ready);
                    return;
                }
                if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
                    ToastUtils.showToast(context, R.string.pwd_repassword_not_ready);
                    return;
                }
                if (null != newPassword) {
                    if (!newPassword.equals(confirmPassword)) {
                        ToastUtils.showToast(context, R.string.pwd_confirm_different);
                        return;
                    }
                }
                // The confirmation is sent as well, though it already equals newPassword at this
                // point.
                updatePassword(oldPassword, newPassword, confirmPassword);
                break;

        }

    }

    /**
     * 提交密码修改请求
     */
    private void updatePassword(String oldPassword, final String newPassword, String repeatPassword) {
        // 提交请求到服务器
        showLoading(getString(R.string.dlg_msg_requesting_network));
        // The saved session token is what identifies the user to the service.
        String token = Prefs.getUserToken(context);
        WatchApi.createWatchService().updatePassword(token, oldPassword, newPassword, repeatPassword, new Callback<VoidResponse>() {
            @Override
            public void success(VoidResponse voidResponse, Response response) {
                onPasswordUpdated(voidResponse, response);
            }

            public void onPasswordUpdated(VoidResponse voidResponse, Response response) {
                hideLoading();
                // The new password is saved locally only after the server reports success, so a
                // failed change leaves the stored password as it was.
                if (voidResponse.isFunctionOK()) {
                    Prefs.saveUserPassword(UpdatePasswordActivity.this, newPassword);
                    finish();
                } else {
                    // The screen stays open on a refused change, so the user can correct the
                    // fields and try again.
                    TokenErrorHandler.handleErrorCode(UpdatePasswordActivity.this, voidResponse.getResultCode());
                    ToastUtils.showToast(context, voidResponse.getResultMsg());
                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // 请求失败，恢复状态。
                hideLoading();
                RetrofitError.Kind kind = retrofitError.getKind();
                // The ordinal of the Retrofit error kind is shown as a number after the default
                // server error text.
                ToastUtils.showToast(context, getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());

            }
        });
    }


}
