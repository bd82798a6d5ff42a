/*
 * Lets the user add a watch from a scanned URL or change a watch's mobile, confirming the number
 * with an SMS code and a 180 s countdown built from delayed Handler messages. The button with the
 * button_settings_save id runs that two-phase flow, and the add button calls bindMyWatch with the
 * typed mobile and no code. A bind reply with code 4001 opens WatchCodeVerifyActivity under the
 * extra keys that class reads outside modify mode. A successful bind or add finishes the tracked
 * activities and starts HomeActivity.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import com.dorrinex.android.kidswatch.server.bean.joinMyWatchResponse;
import com.dorrinex.android.kidswatch.server.database.Watch;
import com.dorrinex.android.kidswatch.server.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.fragment.HomeFragment;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

import java.lang.ref.WeakReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.RetrofitError.Kind;
import retrofit.client.Response;

public class WatchCodeVerifyActivityOld extends xBaseFragmentActivity implements View.OnClickListener {

    private Button addButton;
    private Button codeButton;
    private EditText mobileInput;
    private EditText smsCodeInput;
    
    private Watch watch;
    /**
     * Taken from the action_modify_watch_mobile extra; it picks the title and whether a verified
     * code goes to updateWatchMobile or addWatch, while the layout is the same in both modes.
     */
    private Boolean modifyMode = false;

    private Context context;

    private String watchUrl;

    private OldMessageHandler handler;
    private final int codeWaitSeconds = 180;
    /**
     * True from the code request until the countdown reaches 0 or the request fails; it decides
     * whether the code button asks for a code or submits one.
     */
    private boolean codeSent = false;
    
    /**
     * Stay -1 unless modify mode reads them from the modify extras.
     */
    private long watchId = -1;
    private long watchKeyId = -1;
    static Activity activity;
    
    /**
     * Holds the activity only through a WeakReference, so queued ticks do not keep it reachable;
     * messages for a gone or finishing activity are dropped.
     */
    private static class OldMessageHandler extends Handler {

        private WeakReference<WatchCodeVerifyActivityOld> activityRef;

        public OldMessageHandler(WatchCodeVerifyActivityOld activity) {
            super();
            activityRef = new WeakReference<WatchCodeVerifyActivityOld>(activity);
        }
        
        @Override
        public void handleMessage(Message message) {
            WatchCodeVerifyActivityOld activity = activityRef.get();
            if(null != activity && !activity.isFinishing()) {
                activity.dispatchMessage(message);
            }
        }
        
    }

    @Override
        public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.watch_code_verify_layout_old);
        
        if (context == null) {
	        context = this;
	    }

        // Created before initViews wires any listener, because every countdown tick is posted
        // through it.
        handler = new OldMessageHandler(this);
        
        activity = this;

        // In add mode only the watch URL and the mode are read; watchId and watchKeyId stay -1.
        if (getIntent() != null) {
            watchUrl = getIntent().getStringExtra("action_barcode_watch_watchurl");
        	modifyMode = getIntent().getBooleanExtra("action_modify_watch_mobile", false);
        	
        	if(modifyMode) {
                watchId = getIntent().getLongExtra("action_modify_watch_id", -1);
                watchKeyId = getIntent().getLongExtra("action_modify_watch_key_id", -1);
                watch = WatchDao.getWatchByWatchId(watchId);
        	}
        }
        
        initViews(savedInstanceState);
        
        initTitleBar();
    }
    
    private void initTitleBar() {
        TitleBarView titleBar = getTitleBar();
        if (titleBar != null) {
            if(modifyMode) {
            	titleBar.setTitle(R.string.settings_watch_mobile_modify);
            } else {
            	titleBar.setTitle(R.string.settings_watch_manager_add_watch);
            }
        }
    }

    public void initViews(Bundle savedInstanceState){
    
    	// The code button uses the button_settings_save id, which onClick matches for the
    	// two-phase flow, while button_settings_add is the direct bind.
    	codeButton = (Button) findViewById(R.id.button_settings_save);
        addButton = (Button) findViewById(R.id.button_settings_add);
    	
        codeButton.setText(getString(R.string.settings_watch_get_verifycode));
        codeButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        mobileInput = (EditText) findViewById(R.id.edit_watch_mobile);
        // Brings up a numeric keyboard for the phone field.
        mobileInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        smsCodeInput = (EditText) findViewById(R.id.edit_watch_sms_code);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.button_settings_save:
            final String mobile = mobileInput.getText().toString();
            if(CommonUtils.isValidChinaPhone(mobile)) {
                if(codeSent) {
                    String smsCode = smsCodeInput.getText().toString();
                    // Codes shorter than six characters are rejected here; the countdown keeps
                    // running so the user can retype.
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
            		// Set before the request so a press during the round trip counts as a submit;
            		// a failed request clears it through updateCodeButton(0).
            		codeSent = true;
                    startSmsCountdown();

                    String text = String.format(getString(R.string.settings_watch_push_verifycode), codeWaitSeconds);
                    codeButton.setText(text);
                    requestVerifyCode(mobile);
                }
            } else {
                ToastUtils.showToast(context, getString(R.string.label_invalid_phonenumber));
            }
            break;

        case R.id.button_settings_add:
           	// Sends the typed mobile straight to bindMyWatch; this path needs no SMS code and
           	// leaves codeSent and the countdown alone.
           	final String bindMobile = mobileInput.getText().toString();
        	bindMyWatch(watchUrl, bindMobile);
            break;
			
        default:
            break;
        }
    }

    /**
     * Calls bindMyWatch with the user token, the scanned URL and the mobile behind a loading
     * dialog; both callback paths hide it.
     */
    private void bindMyWatch(String watchUrl, final String mobile) {
        showLoading(getString(R.string.dlg_msg_requesting_network));
        String token = Prefs.getUserToken(context);
        WatchApi.createWatchService().bindMyWatch(token, watchUrl, mobile, new Callback<joinMyWatchResponse>() {

            @Override
                public void success(joinMyWatchResponse result, Response response) {
                onBindMyWatchResult(result, response);
            }

            @Override
                public void failure(RetrofitError error) {
                hideLoading();
                Kind errorKind = error.getKind();
                // The toast ends with the ordinal of Retrofit's error Kind enum, not its name.
                ToastUtils.showToast(context, getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
            }
        });
    }
    
    /**
     * Three outcomes: success leaves for home, result code 4001 hands off to the bind-request
     * screen, and any other code goes to TokenErrorHandler and then a toast.
     */
    public void onBindMyWatchResult(joinMyWatchResponse result, Response response) {
        hideLoading();
        if(result.isFunctionOK()) {
            // This screen and the tracked activities are finished first, then HomeFragment's
            // static watchesLoaded flag is set to false, and only then is HomeActivity started.
            finish();
            WatchApplication.getInstance().finishAllActivities();
            HomeFragment.getInstance();
            HomeFragment.watchesLoaded = false;
            goToHome();
            return;
        }
        // 4001: watch already has an admin, ask the admin for binding
        if(result.getResultCode() == 4001) {
            // Without action_modify_watch_mobile the target opens its non-modify branch, which
            // reads these four keys to build the admin hint and its bind button; this screen stays
            // open behind it.
            Intent intent = new Intent(context, WatchCodeVerifyActivity.class)
                .putExtra("action_barcode_watch_watchurl", watchUrl)
                .putExtra("action_barcode_watch_watchid", result.getWatchId())
                .putExtra("action_barcode_watch_watch_admin", result.getAdminNickName())
                .putExtra("action_barcode_watch_watch_adminmobile", result.getAdminMobile())
                ;
            startActivity(intent);
            return;
        }
        
        TokenErrorHandler.handleErrorCode(this, result.getResultCode());
        ToastUtils.showToast(context, result.getResultMsg());
    }

    /**
     * Shows 180 at once and posts the first tick a second later; each tick shows one less and
     * posts the next, reaching 0 about 180 seconds after the press.
     */
    private void startSmsCountdown() {
        updateCodeButton(codeWaitSeconds);
        scheduleCodeTick(codeWaitSeconds);
    }

    /**
     * For what 1, arg1 holds the seconds shown; a tick with arg1 1 shows 0, resets the button and
     * queues a final 0 tick that only repeats the reset. 4099 only shows the SMS failure toast.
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
        case 4099:
            ToastUtils.showToast(this, R.string.toast_query_sms_failed);
            break;
        }
    }

    /**
     * Reaching 0 clears codeSent and drops any queued tick, so the next press requests a new code
     * rather than submitting the typed one.
     */
    private void updateCodeButton(int leftTime) {
        // Any value other than 0 only relabels the button with the seconds left.
        if(leftTime == 0) {
            codeSent = false;
            handler.removeMessages(1);
            codeButton.setText(getString(R.string.get_code));
        } else {
            String text = String.format(getString(R.string.settings_watch_push_verifycode), leftTime);
            codeButton.setText(text);
        }
    }

    // 1: verify code countdown tick
    private void scheduleCodeTick(int leftTime) {
        Message message = handler.obtainMessage(1, leftTime, 0);
        handler.sendMessageDelayed(message, 1000);
    }

    /**
     * Sends the code and new mobile for the ids from the modify extras; no loading dialog is shown
     * for this call.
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
     * RESULT_OK and closes; otherwise the result code goes to TokenErrorHandler before the message
     * toast.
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
     * Adds the watch for the scanned URL with the verified mobile and code; the two empty strings
     * are passed as they are.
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
     * Starts HomeActivity with FLAG_ACTIVITY_NEW_TASK; the callers finish activities themselves
     * before calling it.
     */
    private void goToHome() {

        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }
    
    /**
     * Requests an SMS code without a user token while the countdown already runs; a failure resets
     * the button through updateCodeButton(0) so the user can ask again.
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
        // On success only the sent toast appears; codeSent stays true and the countdown continues,
        // so the next press submits.
        if(result.isFunctionOK()) {
            ToastUtils.showToast(context, getString(R.string.verify_code_has_send) + mobile);
            return;
        }

        updateCodeButton(0);
        ToastUtils.showToast(context, result.getResultMsg());
    }
    
    /**
     * Adds nothing to the saved state; codeSent and the countdown exist only in fields and queued
     * messages.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
