/*
 * Lets the user confirm a phone number with an SMS code, then either add a watch from a scanned
 * watch URL or change a watch's stored mobile number; the boolean extra read in onCreate picks
 * which. The save button works in two phases. While codeSent is false, a valid number requests a
 * code and starts a 180 s countdown; once it is true, the typed code is submitted. Outside modify
 * mode, a bind button calls requestBindWatch for the watch id and runs its own 30 s countdown.
 * Both countdowns are chains of one-second delayed Handler messages decoded in dispatchMessage,
 * and Retrofit callbacks pass each reply to its on...Result method.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.helper.TokenErrorHandler;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.dorrinex.android.kidswatch.util.CommonUtils;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;
import com.dorrinex.android.kidswatch.server.bean.VoidResponse;
import com.dorrinex.android.kidswatch.server.bean.getMyWatchesResponse;
import com.dorrinex.android.kidswatch.server.bean.getVerifyCodeResponse;
import com.dorrinex.android.kidswatch.server.database.Watch;
import com.dorrinex.android.kidswatch.server.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

import java.lang.ref.WeakReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.RetrofitError.Kind;
import retrofit.client.Response;

public class WatchCodeVerifyActivity extends xBaseFragmentActivity implements View.OnClickListener {

    private Button saveButton;
    private RelativeLayout addWatchLayout;
	private RelativeLayout addWatchTextLayout;
    private TextView hintText;
    private EditText mobileInput;
    private EditText smsCodeInput;
    
    private Watch watch;
    /**
     * Read from the action_modify_watch_mobile extra; true switches both the visible layouts in
     * onCreate and the submit path in onClick from addWatch to updateWatchMobile.
     */
    private Boolean modifyMode = false;

    private Context context;

    private String adminNickName, adminMobile;
    private String watchUrl;

    private WatchMessageHandler handler;
    /**
     * Length of the SMS code countdown in seconds, and also the first number the save button shows
     * after a code is requested.
     */
    private final int codeWaitSeconds = 180;
    private Button bindRequireButton;
    private Boolean bindCountingDown = false;
    /**
     * True from the press that requests a code until the countdown reaches 0 or the request fails;
     * it decides whether the save button asks for a code or submits one.
     */
    private boolean codeSent = false;
    
    /**
     * Both ids stay -1 when the intent lacks them; in modify mode they come from the modify
     * extras, otherwise watchId comes from the barcode extra and is what bindWatch and
     * BindActivity receive.
     */
    private long watchId = -1;
    private long watchKeyId = -1;
    static Activity activity;
    
    /**
     * Static, holding the activity only through a WeakReference, so a delayed tick waiting in the
     * queue does not keep the activity reachable; a message that arrives after the activity is
     * gone or finishing is dropped.
     */
    private static class WatchMessageHandler extends Handler {

        private WeakReference<WatchCodeVerifyActivity> activityRef;

        public WatchMessageHandler(WatchCodeVerifyActivity activity) {
            // The no-argument Handler constructor binds to the calling thread's Looper; since it
            // is built in onCreate that is the main thread, so dispatchMessage may change views.
            super();
            activityRef = new WeakReference<WatchCodeVerifyActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message message) {
            WatchCodeVerifyActivity activity = activityRef.get();
            if(null != activity && !activity.isFinishing()) {
                activity.dispatchMessage(message);
            }
        }
        
    }

    @Override
        public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.watch_code_verify_layout);
        
        if (context == null) {
	        context = this;
	    }
        
        activity = this;

        // Must exist before any click, because every countdown method posts through this field.
        handler = new WatchMessageHandler(this);
        
        addWatchLayout = (RelativeLayout) findViewById(R.id.add_watch_layout);
	addWatchTextLayout = (RelativeLayout) findViewById(R.id.add_watchtext_layout);
        // Stays hidden unless the modify branch below shows it again.
        addWatchLayout.setVisibility(View.GONE);

        bindRequireButton = (Button) findViewById(R.id.button_bind_require);
        saveButton = (Button) findViewById(R.id.button_settings_save);
        hintText = (TextView) findViewById(R.id.add_watch_text);

        if (getIntent() != null) {
            watchUrl = getIntent().getStringExtra("action_barcode_watch_watchurl");
        	modifyMode = getIntent().getBooleanExtra("action_modify_watch_mobile", false);
        	
        	// Modify mode shows the input layout and save button and hides the hint and bind
        	// button; the other branch leaves addWatchLayout hidden and wires only the bind
        	// button.
        	if(modifyMode) {
            	addWatchLayout.setVisibility(View.VISIBLE);
            	saveButton.setVisibility(View.VISIBLE);
				
				addWatchTextLayout.setVisibility(View.GONE);
	            bindRequireButton.setVisibility(View.GONE);
	            
                watchId = getIntent().getLongExtra("action_modify_watch_id", -1);
                watchKeyId = getIntent().getLongExtra("action_modify_watch_key_id", -1);
                watch = WatchDao.getWatchByWatchId(watchId);
        	} else {
                watchId = getIntent().getLongExtra("action_barcode_watch_watchid", -1);
                adminNickName = getIntent().getStringExtra("action_barcode_watch_watch_admin");
                adminMobile = getIntent().getStringExtra("action_barcode_watch_watch_adminmobile");

                // With a nickname the hint is hint + nickname + space + mobile + space + hint1. A
                // null or empty nickname is replaced by one space, so a missing extra never prints
                // as the word null.
                String warnText = getString(R.string.add_watch_hint)
                        + adminNickName + " " + adminMobile + " "
                        + getString(R.string.add_watch_hint1);
                if(TextUtils.isEmpty(adminNickName))
                    warnText = getString(R.string.add_watch_hint) + " "
                    + adminMobile + " "
                    + getString(R.string.add_watch_hint1);

                hintText.setText(warnText);

                bindRequireButton.setOnClickListener(this);
        	}
        }
        
        // onClick reads mobileInput and smsCodeInput, which are looked up only in initViews, so
        // this call has to come before any click.
        initViews(savedInstanceState);
        
        initTitleBar();
    }
    
    /**
     * The title depends on modifyMode, so this runs only after the intent has been read.
     */
    private void initTitleBar() {
        TitleBarView titleBar = getTitleBar();
        if (titleBar != null) {
            if(modifyMode) {
            	titleBar.setTitle(R.string.settings_watch_mobile_modify);
            } else {
            	titleBar.setTitle(R.string.require_watch_hint);
            }
        }
    }

    public void initViews(Bundle savedInstanceState){
        // Gives the save button its first-phase label; the countdown later overwrites it until
        // updateCodeButton(0) sets the get-code label.
        saveButton.setText(getString(R.string.settings_watch_get_verifycode));
        saveButton.setOnClickListener(this);

        mobileInput = (EditText) findViewById(R.id.edit_watch_mobile);
        smsCodeInput = (EditText) findViewById(R.id.edit_watch_sms_code);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.button_bind_require:
            // The button is disabled and relabelled before the request is sent, so another press
            // cannot start a second request or countdown; updateBindButton(0) enables it again.
            bindCountingDown = true;
            startBindCountdown();
            String waitText = String.format(getString(R.string.bind_watch_hint_wait), 30);
            bindRequireButton.setText(waitText);
            bindRequireButton.setEnabled(false);

            bindWatch(watchId);
            break;
        case R.id.button_settings_save:
            String mobile = mobileInput.getText().toString();
            // An invalid number only shows a toast; nothing is requested and codeSent keeps its
            // value.
            if(CommonUtils.isValidChinaPhone(mobile)) {
                if(codeSent) {
                    String smsCode = smsCodeInput.getText().toString();
                    // A code shorter than six characters is rejected here with the dynamic-code
                    // error toast; the countdown keeps running, so the user can retype it.
                    if(smsCode != null && smsCode.length() >= 6) {
                    	if(modifyMode) {
                    		updateWatchMobile(watchId, watchKeyId, smsCode, mobile);
                    	} else {
							addWatch(watchUrl, mobile, smsCode);
						}
                    } else {
                    	ToastUtils.showToast(context, getString(R.string.server_error_DYNAMIC_CODE_ERROR));
                    }
                } else {
            		// codeSent is set before the request goes out, so a press during the round
            		// trip counts as a submit; a failed request clears it again through
            		// updateCodeButton(0).
            		codeSent = true;
                    startSmsCountdown();

                    String text = String.format(getString(R.string.settings_watch_push_verifycode), codeWaitSeconds);
                    saveButton.setText(text);
                    requestVerifyCode(mobile);
                }
            } else {
                ToastUtils.showToast(context, getString(R.string.label_invalid_phonenumber));
            }
            break;
        default:
            break;
        }
    }

    /**
     * Shows 180 at once and posts the first tick one second later; each tick shows one less and
     * posts the next, so the label reaches 0 about 180 seconds after the press.
     */
    private void startSmsCountdown() {
        updateCodeButton(codeWaitSeconds);
        scheduleCodeTick(codeWaitSeconds);
    }

    /**
     * At 0 the bind button is enabled with the resend label; any other value only relabels it with
     * the seconds left.
     */
    private void updateBindButton(int leftSecond) {
        if(leftSecond == 0) {
            bindCountingDown = false;
            bindRequireButton.setEnabled(true);
            bindRequireButton.setText(getString(R.string.bind_watch_hint_resend));
        } else {
            String text = String.format(getString(R.string.bind_watch_hint_wait), leftSecond);
            bindRequireButton.setText(text);
        }
    }
    
    // 4105: bind request countdown tick
    private void scheduleBindTick(int leftSecond) {
        Message message = handler.obtainMessage(4105, leftSecond, 0);
        handler.sendMessageDelayed(message, 1000);
    }
    
    /**
     * Same shape as the SMS countdown, but with 30 seconds and message 4105.
     */
    private void startBindCountdown() {
        updateBindButton(30);
        scheduleBindTick(30);
    }

    /**
     * Sends requestBindWatch with the stored user token behind a loading dialog; both callback
     * paths hide the dialog, the success path through onBindWatchResult.
     */
    private void bindWatch(long watchId) {
        showLoading(getString(R.string.dlg_msg_requesting_network));
        String token = Prefs.getUserToken(context);
        WatchApi.createWatchService().requestBindWatch(token, watchId, new Callback<VoidResponse>() {

            @Override
                public void success(VoidResponse result, Response response) {
                onBindWatchResult(result, response);
            }

            @Override
                public void failure(RetrofitError error) {
                hideLoading();
                Kind errorKind = error.getKind();
                // The toast ends with the ordinal of Retrofit's error Kind enum, a number rather
                // than the kind's name.
                ToastUtils.showToast(context, getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
            }
        });
    }

    /**
     * On success opens BindActivity with this screen's watchId and leaves this activity open;
     * otherwise TokenErrorHandler gets the result code first, then the server message is shown.
     */
    public void onBindWatchResult(VoidResponse result, Response response) {
        hideLoading();
        if(result.isFunctionOK()) {
            Intent intent = new Intent(context, BindActivity.class);
            intent.putExtra("mWatchId", watchId);
            startActivity(intent);
            return;
        }
        
        TokenErrorHandler.handleErrorCode(this, result.getResultCode());
        ToastUtils.showToast(context, result.getResultMsg());
    }

    /**
     * For what 1 and 4105, arg1 holds the seconds still shown. A tick with arg1 2 shows 1 and
     * queues 1; that tick shows 0, which resets the button, and queues a final 0 that only repeats
     * the reset. 4099 just shows the SMS failure toast.
     */
    private void dispatchMessage(Message message) {
        switch(message.what){
        default:
            break;
        case 1:
            if(message.arg1 > 0){
                updateCodeButton(message.arg1 - 1);
                scheduleCodeTick(message.arg1 - 1);
            }else{
                updateCodeButton(0);
            }
            break;
        case 4105:
            if(message.arg1 > 0){
                updateBindButton(message.arg1 - 1);
                scheduleBindTick(message.arg1 - 1);
            }else{
                updateBindButton(0);
            }
            break;
        case 4099:
            ToastUtils.showToast(this, R.string.toast_query_sms_failed);
            break;
        }
    }

    /**
     * Reaching 0 clears codeSent and drops any queued tick, so the next press of the save button asks
     * for a new code instead of submitting the typed one.
     */
    private void updateCodeButton(int leftTime) {
        if(leftTime == 0) {
            codeSent = false;
            handler.removeMessages(1);
            saveButton.setText(getString(R.string.get_code));
        } else {
            String text = String.format(getString(R.string.settings_watch_push_verifycode), leftTime);
            saveButton.setText(text);
        }
    }

    // 1: verify code countdown tick
    private void scheduleCodeTick(int leftTime) {
        Message message = handler.obtainMessage(1, leftTime, 0);
        handler.sendMessageDelayed(message, 1000);
    }

    /**
     * Submits the code and new mobile for the watch and key ids from the modify extras; this call
     * opens no loading dialog, and its callbacks hide none.
     */
    private void updateWatchMobile(long watchId, long watchkeyId, String code, final String mobile) {
        String token = Prefs.getUserToken(context);
        WatchApi.createWatchService().updateWatchMobile(token, watchId, watchkeyId, code, mobile, new Callback<VoidResponse>() {

            @Override
                public void success(VoidResponse result, Response response) {
                onUpdateMobileResult(result, response, mobile);
            }

            @Override
                public void failure(RetrofitError error) {
                Kind errorKind = error.getKind();
				ToastUtils.showToast(context, getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
            }
        });
    }
    
    /**
     * On success returns the new number under action_modify_watch_mobile_phonenumber with
     * RESULT_OK and closes, which reaches a caller that started this screen for a result.
     */
    public void onUpdateMobileResult(VoidResponse result, Response response, String mobile) {
        if(result.isFunctionOK()) {
			Intent intent = new Intent();
			intent.putExtra("action_modify_watch_mobile_phonenumber", mobile);
			setResult(Activity.RESULT_OK, intent);
			finish();
        } else {
            TokenErrorHandler.handleErrorCode(this, result.getResultCode());
            ToastUtils.showToast(context, result.getResultMsg());
        }
    }

    /**
     * Adds the watch named by the scanned URL with the verified mobile and code; the two empty
     * strings are passed as they are for the third and fourth parameters.
     */
    private void addWatch(String watchUrl, String mobile, String code) {
        showLoading(getString(R.string.dlg_msg_requesting_network));
        String token = Prefs.getUserToken(context);
        WatchApi.createWatchService().addMyWatch(token, watchUrl, "", "" ,mobile, code, new Callback<getMyWatchesResponse>() {

            @Override
                public void success(getMyWatchesResponse result, Response response) {
                onAddWatchResult(result, response);
            }

            @Override
                public void failure(RetrofitError error) {
                hideLoading();
                Kind errorKind = error.getKind();
                ToastUtils.showToast(context, getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
            }
        });
    }

    public void onAddWatchResult(getMyWatchesResponse result, Response response) {
        hideLoading();
        if(result.isFunctionOK()) {
            // The returned watch list is saved before the tracked activities are finished and home
            // is started.
            WatchDao.doSaveWatchList(result);
            WatchApplication.getInstance().finishAllActivities();
            goToHome();
            return;
        }
        TokenErrorHandler.handleErrorCode(this, result.getResultCode());
        ToastUtils.showToast(context, result.getResultMsg());
    }

    /**
     * Starts HomeActivity with FLAG_ACTIVITY_NEW_TASK; it does not finish this activity itself.
     */
    private void goToHome() {

        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }
    
    /**
     * Asks for an SMS code for the number without a user token. The countdown is already running
     * when this is called, and both failure paths stop it with updateCodeButton(0) so the button
     * asks for a code again.
     */
    private void requestVerifyCode(final String mobile) {
        showLoading(getString(R.string.dlg_msg_requesting_network));
        WatchApi.createWatchService().getVerifyCode(mobile, new Callback<getVerifyCodeResponse>() {

            @Override
                public void success(getVerifyCodeResponse result, Response response) {
                onGetVerifyCodeResult(result, response, mobile);
            }

            @Override
                public void failure(RetrofitError error) {
                updateCodeButton(0);
                hideLoading();
                Kind errorKind = error.getKind();
                ToastUtils.showToast(context, getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
            }
        });
    }

    public void onGetVerifyCodeResult(getVerifyCodeResponse result, Response response, String mobile) {
        hideLoading();
        if(result.isFunctionOK()) {
            // On success only the sent toast appears; the countdown keeps running and codeSent
            // stays true, so the next press submits.
            ToastUtils.showToast(context, getString(R.string.verify_code_has_send) + mobile);
            return;
        }

        updateCodeButton(0);
        ToastUtils.showToast(context, result.getResultMsg());
    }
    
    /**
     * Adds nothing to the saved state; codeSent and the countdowns live only in fields and queued
     * handler messages.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
