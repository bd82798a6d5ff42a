/*
 * Signs a user in with a phone number and password, then opens the home screen. The login button
 * or the keyboard Done action runs login, which checks the fields and sends the request through
 * WatchApi. A successful reply replaces the stored account, writes the token, uid, password and
 * phone to Prefs, goes to HomeActivity and uploads device details using the new token. The
 * activity adds itself to WatchApplication and registers a connectivity receiver in onCreate, and
 * undoes both in onDestroy. The new-user and forgot-password buttons open PhoneNumberInputActivity
 * and pass the redirect action along.
 */
package com.dorrinex.android.kidswatch.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.helper.TokenErrorHandler;
import com.dorrinex.android.kidswatch.server.bean.LoginResponse;
import com.dorrinex.android.kidswatch.server.bean.VoidResponse;
import com.dorrinex.android.kidswatch.server.database.Account;
import com.dorrinex.android.kidswatch.server.database.AccountDao;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.util.CommonUtils;
import com.dorrinex.android.kidswatch.util.DialogUtil;
import com.dorrinex.android.kidswatch.util.NoOpInitializer;
import com.dorrinex.android.kidswatch.util.PreferenceStore;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;

import java.lang.ref.WeakReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends xBaseFragmentActivity {
    private Context context;
    private LoginHandler handler;
    /**
     * Read from mainUiActionKey in the launching intent and replaced by onNewIntent; it is
     * forwarded to the phone input screen and may be started as an implicit intent action by
     * finishWithResult.
     */
    private String redirectAction;
    private EditText phoneEdit;
    private EditText passwordEdit;
    /**
     * These four values are filled at the end of onCreate and sent by uploadLog.
     */
    private String osVersion;
    private String channel;
    private String deviceModel;
    private  String appVersion;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        handler = new LoginHandler(this);
        redirectAction = this.getIntent().getStringExtra(PreferenceStore.mainUiActionKey);
        setContentView(R.layout.activity_login);
        setupViews();
        ((WatchApplication) getApplication()).addActivity(this);
        // onDestroy unregisters this receiver, so the registration here and the one there must
        // stay paired.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        setupTitle();

             appVersion = getAppVersion();
             // Reads the UMENG_CHANNEL entry from the application's manifest meta-data; it is null
             // if the entry is absent.
             channel = getMetaData(context, "UMENG_CHANNEL");
             osVersion = android.os.Build.VERSION.RELEASE;
             deviceModel = android.os.Build.MODEL;
    }
    /**
     * Returns null when the package lookup throws, so uploadLog may send a null version.
     */
    private String getAppVersion() {
        String versionname = null;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packinfo = pm.getPackageInfo(getPackageName(), 0);
            versionname = packinfo.versionName;
        } catch (Exception e) {
        }
        return versionname;
    }
    /**
     * Returns null when the context is null, the key is empty, the package manager or meta-data
     * bundle is missing, or the key is absent; a missing package is printed, not thrown.
     */
    public static String getMetaData(Context context, String key) {
        String ret = null;

        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    String pkg = context.getPackageName();
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
                    if (applicationInfo != null) {
                        if (applicationInfo.metaData != null) {
                            ret = applicationInfo.metaData.getString(key);
                        }
                    }

                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }
    /**
     * Reads the token from Prefs at call time, so it must run after saveAccount has stored the new
     * token. The OS value is "android" plus the release string, for example "android9". A failure
     * toasts the ordinal of the RetrofitError kind as the error code.
     */
    private void uploadLog() {
        String token = Prefs.getUserToken(context);
        WatchApi.createWatchService().uploadLog(token, appVersion, "android" + osVersion,
                channel,
                deviceModel, new Callback<VoidResponse>() {

                    @Override
                    public void failure(RetrofitError error) {
                        RetrofitError.Kind kind = error.getKind();

                        ToastUtils.showToast(
                                context,
                                getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());
                    }

                    @Override
                    public void success(VoidResponse response, Response rawResponse) {
                        handleUploadResponse(response, rawResponse);
                    }
                });
    }
    private void handleUploadResponse(VoidResponse response, Response rawResponse) {

        // Only a reply that is not function-OK reaches the user: its result code goes to
        // TokenErrorHandler and its message is shown as a toast; a success is silent.
        if (!response.isFunctionOK()) {
            TokenErrorHandler.handleErrorCode(LoginActivity.this, response.getResultCode());
            ToastUtils.showToast(context, response.getResultMsg());
        }
    }

    private void setupTitle() {
        TitleBarView titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setTitle(R.string.login);
        }
    }

    @Override
    protected void onResume() {
        com.umeng.analytics.MobclickAgent.onResume(this);
        // Each time the screen resumes, a saved phone number is written back into the field and
        // focus moves to the password, so a returning user types only the password.
        if (getSavedPhone() != null && phoneEdit != null) {
            phoneEdit.setText(getSavedPhone());
            passwordEdit.requestFocus();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        ((WatchApplication) getApplication()).removeActivity(this);
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        if (Prefs.getDeviceToken(this) == null) {
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Applies the right_in/left_out transition after every finish, including the one from
        // finishWithResult.
        super.finish();
        this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void onBackPressed() {
        // After the usual back handling, System.exit(0) ends the whole process instead of only
        // closing this screen.
        super.onBackPressed();
        System.exit(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent's redirect action replaces the stored one, and only an actionFinish
        // action closes the screen. Because setIntent is not called, getIntent still returns the
        // launching intent, so isRedirectIntent checks the original action.
        String action = intent.getStringExtra(PreferenceStore.actionKey);
         redirectAction = intent.getStringExtra(PreferenceStore.mainUiActionKey);
        if (action != null && action.equals(PreferenceStore.actionFinish)) {
            finishWithResult();
        }
    }

    /**
     * 初始化视图
     */
    private void setupViews() {

        phoneEdit = (EditText) findViewById(R.id.phone_number_edit);
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.setFocusable(true);
        phoneEdit.setFocusableInTouchMode(true);
        // Runs whether focus is gained or lost, and each time forces the soft keyboard open for
        // the phone field.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                 ((InputMethodManager) phoneEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
                 showSoftInput(phoneEdit, InputMethodManager.SHOW_FORCED);  
            }
        });
        phoneEdit.requestFocus();
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action starts login and consumes the event; other editor actions
                // return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                    handled = true;
                }
                return handled;
            }
        });

        findViewById(R.id.login_btn).setOnClickListener(clickListener);
        findViewById(R.id.new_user_btn).setOnClickListener(clickListener);
        findViewById(R.id.forget_password).setOnClickListener(clickListener);
    }

    private void onLoginSucceeded(LoginResponse loginResponse) {
        gotoHome();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Register and forgot-password both open PhoneNumberInputActivity and differ only in
            // the action extra.
            switch (v.getId()) {
                case R.id.new_user_btn:
                    gotoPhoneInput(false);
                    break;
                case R.id.login_btn:
                    login();
                    break;
                case R.id.forget_password:
                    gotoPhoneInput(true);
                    break;
            }
        }
    };

    /**
     * 跳转至首页
     */
    private void gotoHome() {
        // Starts home in a new task, then finishAllActivities closes every activity registered
        // with WatchApplication, including this one.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        WatchApplication.getInstance().finishAllActivities();
    }

    private void gotoPhoneInput(boolean isForgetPwd) {
        Intent intent = new Intent(context, PhoneNumberInputActivity.class);
        if (isForgetPwd) {
            intent.putExtra(PreferenceStore.actionKey, PreferenceStore.actionFindPwd);
        } else {
            intent.putExtra(PreferenceStore.actionKey, PreferenceStore.actionRegister);
        }
        intent.putExtra(PreferenceStore.mainUiActionKey, redirectAction);
        startActivity(intent);
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // On a connectivity change to an available network with no device token stored,
            // NoOpInitializer.init is called, so the call repeats on each such change until a
            // device token is present.
            if (context != null && intent != null
                    && intent.getAction() == ConnectivityManager.CONNECTIVITY_ACTION) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    if (Prefs.getDeviceToken(LoginActivity.this) == null) {
                        NoOpInitializer.init(LoginActivity.this);
                    }
                }
            }
        }
    };

    private boolean isRedirectIntent() {
        String action = getIntent().getStringExtra(PreferenceStore.actionKey);
        if (action == null) {
            return false;
        }
        return action.equals(PreferenceStore.actionStartApp);
    }

    private String getSavedPhone() {
        return Prefs.getMobilePhone(this);
    }
    String account;
     String password;
    /**
     * Hides the soft keyboard first, then runs validation, which starts the request itself once
     * every check passes.
     */
    private void login() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        validateInput();
       
    }
    private boolean validateInput(){
        boolean pass = false;

        // The raw field text goes through CommonUtils.stripCountryCode before any check, and this
        // stripped value is the one sent.
        this.account = phoneEdit.getText().toString();
        this.account = CommonUtils.stripCountryCode(this.account);

        if (account.trim().length() < 1) {
            showError(getString(R.string.phone_number_null));
        
        } else {
            this.password = passwordEdit.getText().toString();
            // The length is checked on the trimmed text, but the untrimmed password is sent and
            // saved: " 12345 " fails with 5 characters, while "123456 " passes and keeps its
            // trailing space.
            if (password.trim().length() < 6) {
                showError(getString(R.string.pwd_number_not_enough));
            } else {

                if (CommonUtils.isValidChinaPhone(account)) {
                    requestLogin(account, password);

                } else {
                    showError(getString(R.string.label_invalid_phonenumber));
                }
                pass = true;

            }
        }
        return pass;
    }
    private void requestLogin(final String phone, final String password) {
        // Both the failure path and the success path close this loading dialog first.
        showLoading(getString(R.string.dlg_msg_requesting_network));

        WatchApi.createWatchService().login(phone, password, new Callback<LoginResponse>() {

            @Override
            public void failure(RetrofitError error) {
                hideLoading();
                RetrofitError.Kind kind = error.getKind();
                System.out.println("--------------wrror--------------" + error.getMessage());
                ToastUtils.showToast(
                        context,
                        getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());
            }

            @Override
            public void success(LoginResponse response, Response rawResponse) {
                handleLoginResponse(response, rawResponse);
            }

            // Order matters: stored accounts are cleared before the new one is saved, the phone is
            // saved so onResume can prefill it, and uploadLog runs last so it reads the token that
            // saveAccount just wrote.
            public void handleLoginResponse(LoginResponse loginResponse, Response response) {
                hideLoading();

                if (loginResponse.isFunctionOK()) {

                    clearAccountData();
                    saveAccount(loginResponse, password);
                    Prefs.saveMobilePhone(context, phone);
                    onLoginSucceeded(loginResponse);
                    uploadLog();
                } else {

                    TokenErrorHandler.handleErrorCode(LoginActivity.this, loginResponse.getResultCode());
                    ToastUtils.showToast(context, loginResponse.getResultMsg());
                }
            }

        });
    }

    private void clearAccountData() {
        AccountDao.clearData();
    }

    /**
     * Copies the reply's user fields into a new Account row, then also keeps the uid, the token
     * and the typed password in Prefs.
     */
    private void saveAccount(LoginResponse response, String password) {
        Account account = new Account();
        account.setUserId(response.getUserId());
        account.setNickName(response.getNickName());
        account.setToken(response.getToken());
        account.setWatchNum(response.getWatchNum());
        account.setAvatar(response.getAvatar());

        account.setEmail(response.getEmail());
        account.setAddress(response.getAddress());
        account.save();

        Prefs.saveUid(this, response.getUserId());
        Prefs.saveUserToken(this, response.getToken(), -1L);
        Prefs.saveUserPassword(this, password);
    }

    private void finishWithResult() {
        // The redirect action is started only when the launching intent carried actionStartApp and
        // a redirect action is present; RESULT_OK is set before finishing either way.
        if (isRedirectIntent() && !TextUtils.isEmpty(redirectAction)) {
            startActivity(new Intent(redirectAction));
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 4097 hides loading, shows the login-success toast and finishes with a result; 4098 and 4099
     * both hide loading and show msg.obj, which must be a String, in an alert.
     */
    private void handleLoginMessage(Message msg) {
        switch (msg.what) {
            case 4097:
                hideLoading();
                ToastUtils.showToast(this, R.string.login_success);
                finishWithResult();
                break;
            case 4098:
                hideLoading();
                showError((String) msg.obj);
                break;
            case 4099:
                hideLoading();
                showError((String) msg.obj);
                break;
        }
    }

    private void showError(String message) {
        DialogUtil.showAlertDialog(this, null, message, null);
    }

    // Holds the activity weakly and ignores messages once it is finishing
    private static class LoginHandler extends Handler {

        private WeakReference<LoginActivity> activityRef;

        public LoginHandler(LoginActivity activity) {
            activityRef = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            LoginActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.handleLoginMessage(msg);
        }
    }
}
