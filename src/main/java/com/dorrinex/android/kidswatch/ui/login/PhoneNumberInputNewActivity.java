/*
 * Collects a phone number and password for one of three flows picked by the launching intent's
 * action extra: registration, password reset, or password login by SMS. The extra is read in
 * setupTitle before setupViews, so the title, the visible answer fields and the button label all
 * follow it. The button's click sends the form to submitRegister or submitResetPassword. Pressing
 * done, send or go on the phone field checks the number, asks for confirmation and requests a
 * verification code while a 180-second countdown runs through ActivityHandler messages.
 */
package com.dorrinex.android.kidswatch.ui.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.helper.TokenErrorHandler;
import com.dorrinex.android.kidswatch.util.CommonUtils;
import com.dorrinex.android.kidswatch.util.PreferenceStore;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;
import com.dorrinex.android.kidswatch.server.bean.getVerifyCodeResponse;
import com.dorrinex.android.kidswatch.server.bean.registerResponse2;
import com.dorrinex.android.kidswatch.server.database.Account;
import com.dorrinex.android.kidswatch.server.database.AccountDao;
import com.dorrinex.android.kidswatch.ui.activity.MipcaActivityCapture;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

import java.lang.ref.WeakReference;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PhoneNumberInputNewActivity extends xBaseFragmentActivity
{
    private Context context;
    private Button registerButton;
    private LinearLayout birthdayLayout;
    private EditText birthdayEdit,birthdayEdit2,birthdayEdit3,birthdayEdit4;
    private TextView birthdayTitle3,birthdayTitle4;
    private EditText phoneNumberEdit;
    private EditText passwordConfirmEdit;

    private ActivityHandler handler;
    private EditText passwordAgainEdit;
    private EditText passwordEdit;
    /**
     * The default is replaced in setupTitle by the intent extra, which may be null, so every later
     * comparison either checks isEmpty first or calls equals on the constant.
     */
    private String mode = PreferenceStore.actionRegister;
    /**
     * Shared by the validation, request and submit methods, each of which rewrites it from the
     * field; the network callbacks read it later, so they see whatever value the last of these
     * stored.
     */
    private String phoneNumber = "";
    /**
     * Start empty and are forwarded unchanged as extras when MessageVerifyDone opens
     * VerifyCodeInputActivity.
     */
    private String smsDestination = "";
    private String smsContent = "";

    /**
     * Countdown length in seconds; each step is one delayed handler message one second apart.
     */
    private final int countdownSeconds = 180;
    /**
     * Set to true by startCountdown and back to false whenever onCountdownTick receives zero.
     */
    private boolean countingDown = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        context = this;

        // Created before setupViews so that the countdown, which posts to it, always has a
        // handler.
        handler = new ActivityHandler(this);

        setContentView(R.layout.activity_register_new);

        // Must run before setupViews, because it loads mode, and setupViews uses mode to choose
        // the visible fields and the button label.
        setupTitle();

        setupViews();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with onPause so MobclickAgent analytics sees a matched start and end for this
        // page.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void setupTitle()
    {
        Intent intent = getIntent();
        mode = intent.getStringExtra(PreferenceStore.actionKey);
        TitleBarView titleBarView = getTitleBar();
        // A missing title bar or an empty mode leaves the layout's default title; an unknown mode
        // also changes nothing.
        if(titleBarView != null && !TextUtils.isEmpty(mode))
        {
            if(mode.equals(PreferenceStore.actionLoginBySmsPwd))
            {
                titleBarView.setTitle(R.string.login_by_password);
            }
            else if(mode.equals(PreferenceStore.actionRegister))
            {
                titleBarView.setTitle(R.string.register);
            }
            else if(mode.equals(PreferenceStore.actionFindPwd))
            {
                titleBarView.setTitle(R.string.reset_password);
            }
        }
    }

    private void setupViews()
    {
        phoneNumberEdit = (EditText)findViewById(R.id.phone_number_edit);
        birthdayLayout =  (LinearLayout)findViewById(R.id.register_birthday);
        birthdayEdit3 = (EditText)findViewById(R.id.birthday_edit3);
        birthdayEdit = (EditText)findViewById(R.id.birthday_edit);
        birthdayEdit2 = (EditText)findViewById(R.id.birthday_edit2);
        birthdayEdit4 = (EditText)findViewById(R.id.birthday_edit4);
        birthdayTitle3 = (TextView)findViewById(R.id.birthday_edit_title3);
        birthdayTitle4 = (TextView)findViewById(R.id.birthday_edit_title4);

        phoneNumberEdit.setFocusable(true);
        phoneNumberEdit.setFocusableInTouchMode(true);
        //设置焦点监听器并自行设置软键盘状态
        phoneNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The listener runs on both gaining and losing focus, and each time it sets the
                // window to show the soft keyboard and forces it open for the phone field.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                InputMethodManager imm = (InputMethodManager) phoneNumberEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(phoneNumberEdit, InputMethodManager.SHOW_FORCED);
            }
        });

        // Only the reset flow shows the third and fourth answer fields and hides birthdayLayout.
        // It also prefills the last saved phone number and puts the cursor after its last
        // character.
        if(PreferenceStore.actionFindPwd.equals(mode)){
            birthdayTitle3.setVisibility(View.VISIBLE);
            birthdayEdit3.setVisibility(View.VISIBLE);
            birthdayTitle4.setVisibility(View.VISIBLE);
            birthdayEdit4.setVisibility(View.VISIBLE);
            birthdayLayout.setVisibility(View.GONE);
            String savedPhone = loadSavedPhone();
            if(savedPhone != null){
                phoneNumberEdit.setText(savedPhone);
                phoneNumberEdit.setSelection(savedPhone.length());
            }
        }
        // Requesting focus here fires the focus listener above, so the keyboard opens as soon as
        // the screen appears.
        phoneNumberEdit.requestFocus();
        {
            phoneNumberEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit of the phone number re-evaluates whether the submit button may be
                    // enabled.
                    updateButtonState();
                }
            });

            phoneNumberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only these three IME actions start the verify-code path; any other action
                    // returns false so the editor handles it normally.
                    if (actionId == EditorInfo.IME_ACTION_DONE
                            || actionId == EditorInfo.IME_ACTION_SEND
                            || actionId == EditorInfo.IME_ACTION_GO) {
                        checkPhoneNumber();
                        return true;
                    }
                    return false;
                }
            });
        }

        passwordConfirmEdit = (EditText)findViewById(R.id.password_edit_again);
        passwordAgainEdit = (EditText)findViewById(R.id.password_edit_again);
        passwordEdit = (EditText)findViewById(R.id.password_edit);
        passwordEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                updateButtonState();
            }
        });
        registerButton = (Button)findViewById(R.id.register_btn);
        // In login-by-password mode a click only sets the label again and submits nothing; only
        // the register and reset modes send a request.
        registerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!TextUtils.isEmpty(mode))
                {
                    if(mode.equals(PreferenceStore.actionLoginBySmsPwd))
                    {
                        registerButton.setText(R.string.login_by_password);
                    }
                    else if(mode.equals(PreferenceStore.actionRegister))
                    {
                        submitRegister();
                    }
                    else if(mode.equals(PreferenceStore.actionFindPwd))
                    {
                        submitResetPassword();
                    }
                }
            }
        });
                // Sets the button's starting label from mode once, using the same three-way match
                // as the click handler.
                if(!TextUtils.isEmpty(mode))
                {
                    if(mode.equals(PreferenceStore.actionLoginBySmsPwd))
                    {
                        registerButton.setText(R.string.login_by_password);
                    }
                    else if(mode.equals(PreferenceStore.actionRegister))
                    {
                        registerButton.setText(R.string.register);
                    }
                    else if(mode.equals(PreferenceStore.actionFindPwd))
                    {
                        registerButton.setText(R.string.reset_password);
                    }
                }

        // The first call disables the button until both fields hold text; a prefilled phone number
        // alone is not enough.
        updateButtonState();
    }

    /**
     * Enables the button only when the phone number, after trimming and
     * CommonUtils.stripCountryCode, is non-empty and the trimmed password is non-empty. For
     * example, phone "13800000000" with password "   " trims to an empty password and leaves the
     * button disabled.
     */
    private void updateButtonState()
    {
        phoneNumber = phoneNumberEdit.getText().toString().trim();
        phoneNumber = CommonUtils.stripCountryCode(phoneNumber);

        String password = passwordEdit.getText().toString().trim(); //密码

        if(phoneNumber.length() > 0 && !TextUtils.isEmpty(password))
        {
            registerButton.setEnabled(true);
        }
        else
        {
            registerButton.setEnabled(false);
        }
    }

    /**
     * Rejects the number silently, with no toast, when the validator fails or when it starts with
     * 11, 12 or 19. For example, "19912345678" is refused here even if isValidChinaPhone accepts
     * it.
     */
    private void checkPhoneNumber()
    {
        phoneNumber = phoneNumberEdit.getText().toString().trim();
        phoneNumber = CommonUtils.stripCountryCode(phoneNumber);
        if(!CommonUtils.isValidChinaPhone(phoneNumber)
            || phoneNumber.startsWith("11") || phoneNumber.startsWith("12") || phoneNumber.startsWith("19"))
        {
            return;
        }

        resetState();

        showConfirmDialog();
    }

    private void showConfirmDialog()
    {
        // The localized message is formatted with the current phoneNumber as its argument, so the
        // dialog shows the exact number that will be sent.
        String msgFmt = getString(R.string.ensure_phone_number_info);
        String msgString = String.format(msgFmt, phoneNumber);
        new AlertDialog.Builder(this).setTitle(R.string.ensure_phone_number).setMessage(msgString)
                .setPositiveButton(getString(R.string.label_btn_ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Nothing is requested until the user confirms; cancel simply closes the
                        // dialog.
                        requestVerifyCode();
                    }
                }).setNegativeButton(getString(R.string.label_btn_cancel), null).show();
    }

    /**
     * Reads the field and applies the same checks again instead of trusting the value stored
     * before the dialog opened.
     */
    private void requestVerifyCode()
    {
        phoneNumber = phoneNumberEdit.getText().toString().trim();
        phoneNumber = CommonUtils.stripCountryCode(phoneNumber);
        if(!CommonUtils.isValidChinaPhone(phoneNumber)
                || phoneNumber.startsWith("11") || phoneNumber.startsWith("12") || phoneNumber.startsWith("19"))
        {
            return;
        }

        resetState();

        // Login by password and password reset both use the general getVerifyCode endpoint; only
        // registration uses getRegisterVerifyCode. An empty or unknown mode sends nothing.
        if(!TextUtils.isEmpty(mode))
        {
            if(mode.equals(PreferenceStore.actionLoginBySmsPwd))
            {
                requestLoginVerifyCode();
            }
            else if(mode.equals(PreferenceStore.actionRegister))
            {
                requestRegisterVerifyCode();
            }
            else if(mode.equals(PreferenceStore.actionFindPwd))
            {
                requestLoginVerifyCode();
            }
        }
    }

    private void requestLoginVerifyCode()
    {
        showLoading(getString(R.string.dlg_msg_requesting_dynamic));

        // The countdown starts before the reply arrives. A rejected or failed request calls
        // onCountdownTick(0), which clears countingDown.
        startCountdown();
        WatchApi.createWatchService().getVerifyCode(phoneNumber, new retrofit.Callback()
        {
            @Override
            public void success(Object o, Response response)
            {
                handleVerifyCodeResponse((getVerifyCodeResponse) o, response);
            }

            void handleVerifyCodeResponse(getVerifyCodeResponse r, Response response)
            {
                hideLoading();

                // On success the loading indicator is already hidden and the countdown keeps
                // going; only the failure branch shows the server's message.
                if(r.isFunctionOK())
                {
                    // nothing to do on success, the countdown keeps running
                }
                else
                {
                    onCountdownTick(0);
                    ToastUtils.showToast(context, r.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError)
            {
                onCountdownTick(0);
                hideLoading();
                RetrofitError.Kind errorKind = retrofitError.getKind();
                // Appends the ordinal of the Retrofit error kind, so a network failure, the first
                // kind, shows as error code 0.
                ToastUtils.showToast(context, getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
            }
        });
    }

    private void requestRegisterVerifyCode()
    {
        showLoading(getString(R.string.dlg_msg_requesting_dynamic));

        startCountdown();
        // Same flow as requestLoginVerifyCode, but the request goes to the registration-specific
        // verify-code call.
        WatchApi.createWatchService().getRegisterVerifyCode(phoneNumber, new retrofit.Callback()
        {
            @Override
            public void success(Object o, Response response)
            {
                handleVerifyCodeResponse((getVerifyCodeResponse) o, response);
            }

            void handleVerifyCodeResponse(getVerifyCodeResponse r, Response response)
            {
                hideLoading();

                if(r.isFunctionOK())
                {
                    // nothing to do on success, the countdown keeps running
                }
                else
                {
                    onCountdownTick(0);
                    ToastUtils.showToast(context, r.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError)
            {
                onCountdownTick(0);
                hideLoading();
                RetrofitError.Kind errorKind = retrofitError.getKind();
                ToastUtils.showToast(context, getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
            }
        });
    }

    private void submitRegister()
    {
        phoneNumber = phoneNumberEdit.getText().toString().trim();
        String passwordConfirm = passwordAgainEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String answer1 = birthdayEdit.getText().toString();
        String answer2 = birthdayEdit2.getText().toString();
        // Checks run in this order and stop at the first failure. The raw trimmed number must be 6
        // to 15 characters, both passwords at least 6, the two passwords equal, and both answers
        // non-empty. For example, "12345" stops at the first check.
        if(phoneNumber.length() < 6 || phoneNumber.length() > 15){
            ToastUtils.showToast(context, getString(R.string.label_invalid_phonenumber));
            return;
        }
        if(passwordConfirm.length() < 6 ||password.length() < 6){
            ToastUtils.showToast(context, getString(R.string.string_regest_length));
            return;
        }
        if(passwordConfirm.equals(password)==false){
            ToastUtils.showToast(context, getString(R.string.string_passwork_check));
            return;
        }
        if(answer1.length()<1||answer2.length()<1){
            ToastUtils.showToast(context, getString(R.string.string_anser_check));
            return;
        }

        showLoading(getString(R.string.dlg_msg_requesting_network));
        // Sends the phone, the password and two answers, each paired with a fixed literal key
        // string that must match the keys used by resetPasswordWithForeigner.
        WatchApi.createWatchService().registerWithForeigner(phoneNumber, password, "nideshengri",answer1,"nibaobaodeshengri" ,answer2,new retrofit.Callback()
        {
            @Override
            public void success(Object o, Response response)
            {
                handleRegisterResponse((registerResponse2)o, response);
            }

            void handleRegisterResponse(registerResponse2 r, Response response)
            {
                if(r.isFunctionOK())
                {
                    // Local account data is cleared before saveAccount writes the new user id and
                    // token, so the stored account belongs to the new user.
                    clearAccountData();

                    saveAccount(r, password);
                    Prefs.saveMobilePhone(context,
                            phoneNumber);
                    // start capture activity
                    WatchApplication.getInstance().finishAllActivities();
                        // Runs after finishAllActivities, so the capture screen opens with this
                        // activity's task already cleared; the loading indicator is not hidden on
                        // this path.
                        MipcaActivityCapture.startCapture(context, true);

                }
                else
                {
                    hideLoading();
                    ToastUtils.showToast(context, r.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError)
            {
                // A transport failure during registration only hides the loading indicator and
                // shows no message.
                hideLoading();
            }
        });
    }

    /**
     * Reads the answers from the third and fourth answer fields, which setupViews makes visible
     * only in reset mode.
     */
    public void submitResetPassword()
    {
        phoneNumber = phoneNumberEdit.getText().toString().trim(); 
        String passwordConfirm = passwordConfirmEdit.getText().toString(); /*确认密码*/
        String answer1 = birthdayEdit3.getText().toString();
        String answer2 = birthdayEdit4.getText().toString();
        // Empty answers are rejected before any password check, with the same message as in
        // registration.
        if(answer1.length()<1||answer2.length()<1){
            ToastUtils.showToast(context, getString(R.string.string_anser_check));
            return;
        }

        Resources res = getResources();
        String phoneEmptyMsg = res.getString(R.string.User_name_cannot_be_empty);
        String passwordEmptyMsg = res.getString(R.string.Password_cannot_be_empty);
        String confirmPasswordEmptyMsg = res.getString(R.string.Confirm_password_cannot_be_empty);
        String passwordNotSamedMsg = res.getString(R.string.Two_input_password);
        String registeringMsg = res.getString(R.string.Is_the_registered);
        String succMsg = res.getString(R.string.Registered_successfully);
        String password = this.passwordEdit.getText().toString().trim();
        String confirmPassword = this.passwordAgainEdit.getText().toString(); /*确认密码*/

        // Only the first problem found is reported, and focus moves to the field at fault. Unlike
        // registration, reset has no minimum password length.
        if(TextUtils.isEmpty(password))
        {
            Toast.makeText(this, passwordEmptyMsg, Toast.LENGTH_SHORT).show();
            passwordEdit.requestFocus();
        }
        else if(!password.equals(confirmPassword))
        {
            ToastUtils.showToast(context, getString(R.string.string_passwork_check));
            passwordAgainEdit.requestFocus();
        }
        else
        {
            showLoading(getString(R.string.dlg_msg_requesting_dynamic));
            // Sends both the password and its confirmation, together with the same key and answer
            // pairs used in registration.
            WatchApi.createWatchService().resetPasswordWithForeigner(phoneNumber, password,confirmPassword, "nideshengri",answer1,"nibaobaodeshengri",answer2,new retrofit.Callback()
            {

                @Override
                public void success(Object o, Response response)
                {
                    handleResetResponse((registerResponse2)o, response);
                }

                void handleResetResponse(registerResponse2 r, Response response)
                {
                    hideLoading();
                    // On success the phone number is saved for the next reset-screen prefill, and
                    // the user is sent to the login screen.
                    if(r.isFunctionOK())
                    {
                        clearAccountData();
                        Prefs.saveMobilePhone(context,
                                phoneNumber);
                        // jump to the login page
                        gotoLoginActivity();
                    }
                    else
                    {
                        // The result code goes to TokenErrorHandler before the server's message is
                        // shown as a toast.
                        TokenErrorHandler.handleErrorCode(PhoneNumberInputNewActivity.this, r.getResultCode());
                        ToastUtils.showToast(context, r.getResultMsg());
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError)
                {
                    hideLoading();
                    RetrofitError.Kind errorKind = retrofitError.getKind();
                    ToastUtils.showToast(context, getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
                }
            });

        }
    }

    private void clearAccountData()
    {
        AccountDao.clearData();
    }

    /**
     * Stores the new account in two places: an Account record saved through its own save call, and
     * the user id, token and password in Prefs.
     */
    private void saveAccount(registerResponse2 r, String password)
    {
        Account account = new Account();
        account.setUserId(r.getUserId());
        account.setToken(r.getToken());

        account.save();
        Prefs.saveUid(this, r.getUserId());
        Prefs.saveUserToken(this, r.getToken(), -1L);
        Prefs.saveUserPassword(this, password);
    }

    private void gotoLoginActivity()
    {
        // Closes every open activity first; NEW_TASK lets LoginActivity start as the root of a
        // fresh task.
        WatchApplication.getInstance().finishAllActivities();

        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
        finish();
    }


    private void resetState(){
    }

    /**
     * Shows 180 at once and schedules the first message one second later. Messages then carry 179
     * down to 0, and the one carrying 0 ends the chain.
     */
    private void startCountdown(){
        onCountdownTick(countdownSeconds);
        scheduleCountdownTick(countdownSeconds);
        countingDown = true;
    }

    /**
     * Zero marks the end of the countdown by clearing countingDown; other values only format the
     * localized countdown text.
     */
    private void onCountdownTick(int remainedSeconds)
    {
        if(remainedSeconds == 0)
        {
            countingDown = false;
        }
        else
        {
            String formatted = String.format(getString(R.string.settings_watch_push_verifycode), remainedSeconds);
        }
    }

    private void scheduleCountdownTick(int remainedSeconds)
    {
        // arg1 carries the seconds left, so each message holds the value from which the next tick
        // subtracts one.
        Message timerMessage = handler.obtainMessage(ActivityHandler.MessageCountdown, remainedSeconds, 0);
        handler.sendMessageDelayed(timerMessage, 1000);
    }

    /**
     * Runs on the handler's thread and dispatches on message.what. Only MessageCountdown
     * reschedules itself; the other codes each do their work once.
     */
    private void handleCountdownMessage(Message message)
    {
        switch (message.what)
        {
            case ActivityHandler.MessageCountdown:
            {
                int remainedSeconds = message.arg1;
                // Counts down one second per message. A message with 1 shows 0 and schedules a
                // message with 0, which shows 0 again and schedules nothing.
                if(remainedSeconds > 0)
                {
                    onCountdownTick(remainedSeconds - 1);
                    scheduleCountdownTick(remainedSeconds - 1);
                }
                else
                {
                    onCountdownTick(0);
                }
                break;
            }
            case ActivityHandler.MessageQuerySmsFailed:
            {
                ToastUtils.showToast(this, R.string.toast_query_sms_failed);
                break;
            }
            case ActivityHandler.MessageVerifyDone:
            {
                hideLoading();

                // Hands the phone number, the mode, the launcher's main-UI action and the two SMS
                // fields to VerifyCodeInputActivity, then closes this screen.
                Intent intent = new Intent(context, VerifyCodeInputActivity.class);
                intent.putExtra(PreferenceStore.phoneNumberKey, phoneNumber);
                intent.putExtra(PreferenceStore.actionKey, mode);
                intent.putExtra(PreferenceStore.mainUiActionKey, getIntent().getStringExtra(PreferenceStore.mainUiActionKey));
                intent.putExtra(PreferenceStore.smsContentKey, smsContent);
                intent.putExtra(PreferenceStore.upStreamSmsPhoneNumberKey, smsDestination);
                context.startActivity(intent);
                finish();

                break;
            }
            case ActivityHandler.MessageVerifyFailed:
            {
                hideLoading();
                // The failure text is expected in message.obj as a String, and the cast fails if
                // anything else is sent.
                ToastUtils.showToast(context,  (String)message.obj);

                break;
            }
        }
    }

    private String loadSavedPhone()
    {
        return Prefs.getMobilePhone(this);
    }

    /**
     * Static and holding the activity through a WeakReference, so pending delayed countdown
     * messages do not keep a closed activity reachable.
     */
    private static class ActivityHandler extends Handler
    {
        /**
         * These what codes must stay distinct, because handleCountdownMessage dispatches on them.
         */
        private static final int MessageQuerySmsFailed = 3;
        private static final int MessageCountdown = 5;
        private static final int MessageVerifyDone = 0;
        private static final int MessageVerifyFailed = 1;
        
        private WeakReference<PhoneNumberInputNewActivity> activityRef;

        public ActivityHandler(PhoneNumberInputNewActivity activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            PhoneNumberInputNewActivity hostActivity = activityRef.get();
            // If the activity has already been collected, the message is dropped and the countdown
            // chain stops.
            if(hostActivity != null)
            {
                hostActivity.handleCountdownMessage(msg);
            }
        }
    }
}
