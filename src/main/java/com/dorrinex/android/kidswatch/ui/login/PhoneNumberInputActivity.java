/*
 * Collects a phone number, has the server send a verification code, and then either registers a
 * new user or resets a password, depending on the mode passed in the launching intent. A valid
 * number enables the code button. Done on the keyboard shows a confirmation dialog whose OK goes
 * through that button's click handler to requestCode, which starts a 180-second countdown driven
 * by delayed handler messages. An SMS receiver fills the code field from incoming messages, and
 * the register button then sends phone, code and password. On success the stored account is
 * replaced and HomeActivity is opened. The phoneNumber field, the codeSending flag and mode are
 * the shared state behind these steps.
 */
package com.dorrinex.android.kidswatch.ui.login;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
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
import com.dorrinex.android.kidswatch.server.bean.setPasswordResponse;
import com.dorrinex.android.kidswatch.server.database.Account;
import com.dorrinex.android.kidswatch.server.database.AccountDao;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

import java.lang.ref.WeakReference;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 注册、找回密码
 */
public class PhoneNumberInputActivity extends xBaseFragmentActivity {
	/**
	 * Message codes handled by dispatchMessage; update_countdown is the one this class posts
	 * itself, from sendCountdownTick, to step the label on the code button.
	 */
	private static final int update_to_verify_code_input = 0;
	private static final int update_login_fail = 1;
	private static final int notify_query_sms_failed = 3;
	private static final int update_countdown = 5;
	private EditText phoneNumberEdit;
	private EditText verifyCodeEdit,passwordEdit;
	private Context context;
	/**
	 * initTitle replaces this default with the intent extra, which is null when the extra is
	 * absent. Each mode check below either tests TextUtils.isEmpty first or calls equals on the
	 * constant, so a null mode makes the mode-specific actions do nothing.
	 */
	private String mode = PreferenceStore.actionRegister;
	private WeakHandler handler;
    private TextView errorMessageView;
    private Button getVerifyCodeButton,registerButton;
    private String phoneNumber = "";
	/**
	 * Value shown when a countdown starts; the label then steps down by one each second.
	 */
	private final int countdownSeconds = 180;
	/**
	 * True from startCountdown until showCountdown(0). While it is set, clicks on the code button
	 * are ignored, so no second code is requested during a countdown or while a request is in
	 * flight.
	 */
	private boolean codeSending = false;
	/**
	 * Both are forwarded unchanged as extras by the update_to_verify_code_input case in
	 * dispatchMessage.
	 */
	private String smsDestination = "";
    private String smsContent = "";
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so the code field can be
     * filled from incoming SMS for as long as the activity exists.
     */
    IntentFilter intentFilter;
    public SmsReciver smsReceiver;//定义广播接收器对象
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
        handler = new WeakHandler(this);
		setContentView(R.layout.activity_verify_code_get);
		// initTitle must run before setupViews, because it overwrites mode from the intent extra
		// and setupViews reads mode to pick the button label and prefill the phone number.
		initTitle();
		setupViews();

        // The receiver is registered after setupViews because onReceive writes to verifyCodeEdit,
        // which must already be bound by then.
        intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        smsReceiver=new SmsReciver();
        //注册广播接收器
        registerReceiver(smsReceiver, intentFilter);
	}
	@Override 
    protected void onDestroy() {  
		// Unregisters the receiver registered in onCreate; without this the registration would
		// outlive the activity.
		super.onDestroy();
        //注销广播接收器
        unregisterReceiver(smsReceiver);
    } 
	
	/**
	 * Paired with MobclickAgent.onPause in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Sets the title for the three known modes; any other or empty value leaves it unchanged. The
	 * unbraced if means the title is only touched when a title bar exists, but mode is assigned
	 * either way.
	 */
	private void initTitle(){
		mode = this.getIntent().getStringExtra(PreferenceStore.actionKey);
		TitleBarView titleBarView = getTitleBar();
		if(titleBarView!=null)
		if(!TextUtils.isEmpty(mode)){
			if (mode.equals(PreferenceStore.actionLoginBySmsPwd)) {
            	titleBarView.setTitle(R.string.login_by_password);
	          }  else if (mode.equals(PreferenceStore.actionRegister)) {
	        	  titleBarView.setTitle(R.string.register);
	        	  
	          } else if (mode.equals(PreferenceStore.actionFindPwd)) {
	        	  titleBarView.setTitle(R.string.reset_password);
	          }
		}
	}
	
	/**
	 * Binds the views and wires their listeners, then evaluates both buttons once so their enabled
	 * state matches any prefilled phone number.
	 */
	private void setupViews(){
		phoneNumberEdit = (EditText) findViewById(R.id.phone_number_edit);
		phoneNumberEdit.setFocusable(true);
		phoneNumberEdit.setFocusableInTouchMode(true);
		phoneNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			 // Runs on every focus change, both gaining and losing focus, and forces the keyboard
			 // to show for the phone field.
			 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			 InputMethodManager imm =  (InputMethodManager) phoneNumberEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			 imm.showSoftInput(phoneNumberEdit, InputMethodManager.SHOW_FORCED);
			}
		});
		// In password reset mode the saved number is prefilled with the cursor at its end; a null
		// result leaves the field empty.
		if (PreferenceStore.actionFindPwd.equals(mode)) {
			String currentPhoneNumber = loadSavedPhone();
			if (currentPhoneNumber != null) {
				phoneNumberEdit.setText(currentPhoneNumber);
				phoneNumberEdit.setSelection(currentPhoneNumber.length());
			}
        }
		
		phoneNumberEdit.requestFocus();
		errorMessageView = (TextView) findViewById(R.id.tv_error_msg);
		
		// Each edit of the phone field re-runs updateGetCodeButton, which also refreshes
		// phoneNumber.
		phoneNumberEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateGetCodeButton();
			}
		});

        phoneNumberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

    			@Override
    			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    				// Done, Send and Go behave like asking for a code: validation and then the
    				// confirmation dialog. Returning true consumes the action; any other action
    				// returns false and is left to default handling.
    				if (actionId == EditorInfo.IME_ACTION_DONE 
    						|| actionId == EditorInfo.IME_ACTION_SEND
    						|| actionId == EditorInfo.IME_ACTION_GO) {
    					onGetCodeClicked();
    					return true;
    				}
    				return false;
    			}
    		});
		
		verifyCodeEdit = (EditText) findViewById(R.id.edit_verify_code);
		// The code and password fields both re-run updateRegisterButton, so the register button
		// tracks all three inputs.
		verifyCodeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateRegisterButton();
			}
		});
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateRegisterButton();
			}
		});
		
		getVerifyCodeButton = (Button) findViewById(R.id.get_verify_code_btn);
		// Reached both by direct taps and by performClick from the confirmation dialog, so the
		// codeSending guard covers both paths.
		getVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (codeSending) {
					return;
				}
				// A countdown that ends on its arg-1 tick still leaves a zero tick queued for one
				// more second. Without this removal, a new countdown started within that second
				// would be reset to zero by the stale tick.
				handler.removeMessages(update_countdown);
				requestCode();
			}
		});
		registerButton = (Button) findViewById(R.id.register_btn);
		registerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Register and reset modes call their server methods; in SMS-password login mode
				// the click only sets the button label.
				if (!TextUtils.isEmpty(mode)) {
		            if (mode.equals(PreferenceStore.actionLoginBySmsPwd)) {
		            	registerButton.setText(R.string.login_by_password);
			          }  else if (mode.equals(PreferenceStore.actionRegister)) {
			        	  registerUser();
			          } else if (mode.equals(PreferenceStore.actionFindPwd)) {
			        	  resetPassword();
			          }
	            }
			}
		});
		if (!TextUtils.isEmpty(mode)) {
            if (mode.equals(PreferenceStore.actionLoginBySmsPwd)) {
            	registerButton.setText(R.string.login_by_password);
	          }  else if (mode.equals(PreferenceStore.actionRegister)) {
	        	  registerButton.setText(R.string.register);
	          } else if (mode.equals(PreferenceStore.actionFindPwd)) {
	        	  registerButton.setText(R.string.reset_password);
	          }
            
        }
		updateGetCodeButton();
		updateRegisterButton();
		 
	}
	/**
	 * Checks the code and the trimmed password locally, then sends phoneNumber, the password in
	 * two argument positions, and the code. phoneNumber is not re-read here; it holds the value
	 * from the last text change.
	 */
	private void registerUser(){
		System.out.println("---------------registUwhereImUser-------------");
		final String verifyCode = verifyCodeEdit.getText().toString();
		if (verifyCode == null || verifyCode.length() < 1) {
			ToastUtils.showToast(context, getString(R.string.verify_code_cannot_be_empty));//验证码不能为空
			return;
		}
		final String password = passwordEdit.getText().toString().trim();		
		if (TextUtils.isEmpty(password)) {
			ToastUtils.showToast(context, getString(R.string.Password_cannot_be_empty));
			return;
		}


		showLoading(getString(R.string.dlg_msg_requesting_dynamic));
		WatchApi.createWatchService().registUwhereImUser(phoneNumber, password, password, verifyCode,new retrofit.Callback<setPasswordResponse>() {
			@Override
			public void success(setPasswordResponse resultData, Response response) {
				hideLoading();
				// On success, stored account data is cleared before the new user id, token and
				// password are saved, and HomeActivity is opened. On a server-reported failure,
				// the result code goes to TokenErrorHandler and the server's message is shown.
				if (resultData.isFunctionOK()) {					
					clearAccountData();
					saveAccount(resultData,password);		
					Prefs.saveMobilePhone(context, phoneNumber);
					goHome();		
					ToastUtils.showToast(context, getString(R.string.Registered_successfully));
				} else {
					TokenErrorHandler.handleErrorCode(PhoneNumberInputActivity.this, resultData.getResultCode());
					ToastUtils.showToast(context, resultData.getResultMsg());
				}
							
			}
			@Override
			public void failure(RetrofitError error) {
				hideLoading();
				RetrofitError.Kind retrofitErrorKind = error.getKind();
				// Transport and conversion failures show the default error text followed by the
				// position of RetrofitError.Kind in its enum.
				ToastUtils.showToast(context, getString(R.string.server_error_DEFAULT) + "error code:"+retrofitErrorKind.ordinal());
			}

		});
	}

	/**
	 * Only enables the button. The request itself also needs isValidChinaPhone to accept the
	 * number, checked in onGetCodeClicked and requestCode.
	 */
	private void updateGetCodeButton() {
		// Keeps the phoneNumber field current on every edit. registerUser and resetPassword send
		// this field without re-reading the input.
		phoneNumber = phoneNumberEdit.getText().toString().trim();
		phoneNumber = CommonUtils.stripCountryCode(phoneNumber);
		
		if (CommonUtils.isValidPhone(phoneNumber)) {
			getVerifyCodeButton.setEnabled(true);
        } else {
        	getVerifyCodeButton.setEnabled(false);
        }
	}

	
	/**
	 * Enabled only when the phone passes isValidPhone and both the code and the password are
	 * non-empty after trimming, so whitespace-only input keeps it disabled.
	 */
	private void updateRegisterButton() {
		phoneNumber = phoneNumberEdit.getText().toString().trim();
		phoneNumber = CommonUtils.stripCountryCode(phoneNumber);
		String verifyCode = verifyCodeEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		if (CommonUtils.isValidPhone(phoneNumber)
				&&!TextUtils.isEmpty(verifyCode)
				&&!TextUtils.isEmpty(password)) {
			registerButton.setEnabled(true);
        } else {
        	registerButton.setEnabled(false);
        }
	}
	
	/**
	 * The number is validated before the dialog, so an invalid number shows the inline error line
	 * instead of the dialog.
	 */
	private void onGetCodeClicked() {
		phoneNumber = phoneNumberEdit.getText().toString().trim();
		phoneNumber = CommonUtils.stripCountryCode(phoneNumber);
		//verify if phone number is mobile number:
		if (!CommonUtils.isValidChinaPhone(phoneNumber)) {
			showError(getString(R.string.label_invalid_phonenumber));
			return;
		}
		hideError();
		showConfirmDialog();
    }
	
	private void showConfirmDialog() {
		// The stripped number is formatted into the confirmation text, so the user confirms
		// exactly what will be sent.
		String message = String.format(getString(R.string.ensure_phone_number_info), phoneNumber);
		new AlertDialog.Builder(this)
				.setTitle(R.string.ensure_phone_number)
				.setMessage(message)
				.setPositiveButton(getString(R.string.label_btn_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getVerifyCodeButton.performClick();
					}
				})
				.setNegativeButton(getString(R.string.label_btn_cancel), null).show();
	}
	
	/**
	 * Direct taps reach this method without going through onGetCodeClicked, so the number is
	 * re-read and validated again. Registration uses its own endpoint, while reset and
	 * SMS-password login both use getVerifyCode. A null mode sends nothing and starts no
	 * countdown.
	 */
	private void requestCode() {
		phoneNumber = phoneNumberEdit.getText().toString().trim();
		phoneNumber = CommonUtils.stripCountryCode(phoneNumber);
		//verify if phone number is mobile number:
		if (!CommonUtils.isValidChinaPhone(phoneNumber)) {
			showError(getString(R.string.label_invalid_phonenumber));
			return;
		}
		hideError();
		if (!TextUtils.isEmpty(mode)) {
            if (mode.equals(PreferenceStore.actionLoginBySmsPwd)) {
        		requestVerifyCode();
	          }  else if (mode.equals(PreferenceStore.actionRegister)) {
	        	  requestRegisterCode();
	          } else if (mode.equals(PreferenceStore.actionFindPwd)) {
	        	  requestVerifyCode();
	          }
        }
	}

	/**
	 * The countdown starts before the call returns, which locks the button while the request is in
	 * flight. A false isFunctionOK or a transport failure resets it with showCountdown(0), so the
	 * user can retry at once. A successful response leaves the countdown running.
	 */
	private void requestVerifyCode() {
		showLoading(getString(R.string.dlg_msg_requesting_dynamic));
		startCountdown();
		WatchApi.createWatchService().getVerifyCode(phoneNumber,new retrofit.Callback<getVerifyCodeResponse>() {
			@Override
			public void success(getVerifyCodeResponse resultData, Response response) {
				handleVerifyCodeResponse(resultData,response);
				
			}
			public void handleVerifyCodeResponse(getVerifyCodeResponse data, Response response) {
				hideLoading();
				if (!data.isFunctionOK()) {
					showCountdown(0);
					ToastUtils.showToast(context, data.getResultMsg());
				}
				
			}
			@Override
			public void failure(RetrofitError error) {
				showCountdown(0);
				hideLoading();
				RetrofitError.Kind retrofitErrorKind = error.getKind();
				ToastUtils.showToast(context, getString(R.string.server_error_DEFAULT) + "error code:"+retrofitErrorKind.ordinal());
				
			}
        	
        });
	}

	/**
	 * Same flow as requestVerifyCode, but against the registration code endpoint; success, failure
	 * and reset handling are identical.
	 */
	private void requestRegisterCode() {
		showLoading(getString(R.string.dlg_msg_requesting_dynamic));
		startCountdown();
		WatchApi.createWatchService().getRegisterVerifyCode(phoneNumber,new retrofit.Callback<getVerifyCodeResponse>() {
			@Override
			public void success(getVerifyCodeResponse resultData, Response response) {
				handleVerifyCodeResponse(resultData,response);
			}
			public void handleVerifyCodeResponse(getVerifyCodeResponse data, Response response) {
				hideLoading();
				if (!data.isFunctionOK()) {
					showCountdown(0);
					ToastUtils.showToast(context, data.getResultMsg());

				}
			}
			@Override
			public void failure(RetrofitError error) {
				showCountdown(0);
				hideLoading();
				RetrofitError.Kind retrofitErrorKind = error.getKind();
				ToastUtils.showToast(context, getString(R.string.server_error_DEFAULT) + "error code:"+retrofitErrorKind.ordinal());
				
			}
        	
        });
	}
	
	
	/**
	 * Called from registerUser and resetPassword only after saveAccount and Prefs.saveMobilePhone
	 * have stored the new session.
	 */
	private void goHome() {
		Intent intent = new Intent(this, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		
		WatchApplication.getInstance().finishAllActivities();
	}
	/**
	 * 找回密码
	 */
	public void resetPassword() {
		//获取验证码
		final String verifyCode = verifyCodeEdit.getText().toString();
		// Validates like registerUser, but an empty password shows its toast through
		// Toast.makeText and moves focus to the password field.
		if (verifyCode == null || verifyCode.length() < 1) {
			ToastUtils.showToast(context, getString(R.string.verify_code_cannot_be_empty));//验证码不能为空
			return;
		}
		final String str1 = getResources().getString(
				R.string.User_name_cannot_be_empty);
		final String str2 = getResources().getString(
				R.string.Password_cannot_be_empty);
		final String str3 = getResources().getString(
				R.string.Confirm_password_cannot_be_empty);
		final String str4 = getResources().getString(R.string.Two_input_password);
		final String str5 = getResources().getString(R.string.Is_the_registered);
		final String str6 = getResources().getString(R.string.Registered_successfully);

		final String password = passwordEdit.getText().toString().trim();		

		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, str2, Toast.LENGTH_SHORT).show();
			passwordEdit.requestFocus();
			return;
		} 
		showLoading(getString(R.string.dlg_msg_requesting_dynamic));
		// Argument order differs from registration: the code comes before the two copies of the
		// password. The success path matches registration except that no success toast is shown.
		WatchApi.createWatchService().resetPassword(phoneNumber, verifyCode, password, password, new retrofit.Callback<setPasswordResponse>() {
			@Override
			public void success(setPasswordResponse resultData, Response response) {
				handleSuccess(resultData,response);
			}
			public void handleSuccess(setPasswordResponse resultData, Response response) {
				final setPasswordResponse data = resultData;
				hideLoading();
				if (data.isFunctionOK()) {					
					clearAccountData();
					saveAccount(data,password);
					
					Prefs.saveMobilePhone(context, phoneNumber);
					goHome();
				} else {				
					TokenErrorHandler.handleErrorCode(PhoneNumberInputActivity.this, data.getResultCode());
					ToastUtils.showToast(context, data.getResultMsg());
				}
			}
			@Override
			public void failure(RetrofitError error) {
				hideLoading();
				RetrofitError.Kind retrofitErrorKind = error.getKind();
				ToastUtils.showToast(context, getString(R.string.server_error_DEFAULT) + "error code:"+retrofitErrorKind.ordinal());
			}
        	
        });
		
	}

	
	
	private void clearAccountData() {
		AccountDao.clearData();

	}
	
	/**
	 * Writes the user id and token both as an Account row and into Prefs, along with the trimmed
	 * password exactly as the user entered it.
	 */
	private void saveAccount(setPasswordResponse register, String password) {
 		Account account = new Account();
		account.setUserId(register.getUserId());
		account.setToken(register.getToken());
		account.save();
		Prefs.saveUid(this, register.getUserId());
		Prefs.saveUserToken(this, register.getToken(), -1L);
		Prefs.saveUserPassword(this, password);
	}
	
	private void showError(String message) {
		errorMessageView.setVisibility(View.VISIBLE);
		errorMessageView.setText(message);
	}
	
	private void hideError() {
		errorMessageView.setVisibility(View.GONE);
		errorMessageView.setText("");
	}
	
	/**
	 * Shows 180 at once and queues a tick carrying 180 one second later. Each tick shows one less
	 * and queues that value: tick 180 shows 179, down to tick 1, which shows 0 (a reset) and
	 * queues a 0 tick that resets again. The label reaches zero 180 seconds after the start.
	 * Setting codeSending last is safe because a non-zero showCountdown does not touch the flag.
	 */
	private void startCountdown() {
		showCountdown(countdownSeconds);
		sendCountdownTick(countdownSeconds);
		codeSending = true;
	}
	
	/**
	 * Zero is the reset value: it clears codeSending, drops any queued tick and restores the plain
	 * label. Any other value is formatted into the countdown label.
	 */
	private void showCountdown(int seconds) {
		if (seconds == 0) {
			codeSending = false;
			handler.removeMessages(update_countdown);
			getVerifyCodeButton.setText(getString(R.string.get_code));
        }
		else {
			String format = getString(R.string.settings_watch_push_verifycode);
			String count = String.format(format, seconds);
			getVerifyCodeButton.setText(count);
		}
	}
	
	/**
	 * The remaining count travels in arg1 and is read by the update_countdown case of
	 * dispatchMessage.
	 */
	private void sendCountdownTick(int seconds) {
		Message m = handler.obtainMessage(update_countdown, seconds, 0);
		handler.sendMessageDelayed(m, 1000);
	}
	
	
	 /**
	  * Non-static so that onReceive can write to this activity's verifyCodeEdit. Because it is
	  * registered without a handler, it runs on the main thread.
	  */
	 public class SmsReciver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				//获得广播内容
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					//获得pdus对象,并使用SmsMessage.createFromPdu(pdus)将其解析
					Object[] pdus = (Object[]) bundle.get("pdus");
					// Each PDU is parsed on its own; if several match the header, the code from
					// the last one stays in the field.
					for (Object pdu : pdus) {						    
						String msg = SmsMessage.createFromPdu((byte[]) pdu).getMessageBody();
						String checkCode = null;
						String smsHead = context.getResources().getString(R.string.verify_code_sms_head);
						// Only messages beginning with the configured header and holding at least six
						// characters after it are used. The code is the six characters that follow it:
						// with a header of length h, the text from index h to h+6 fills the verify
						// code field, which re-evaluates the register button.
						if(msg.startsWith(smsHead) && msg.length() >= smsHead.length() + 6){
							checkCode = msg.substring(smsHead.length(), smsHead.length() + 6); 
							verifyCodeEdit.setText(checkCode);
						}
					}
					

				}
			}
		}
	 
	 /**
	  * Holds the activity only weakly, so ticks queued up to a second ahead do not keep a finished
	  * activity reachable. Once the activity is collected, incoming messages are dropped.
	  */
	 private static class WeakHandler extends Handler {

			private WeakReference<PhoneNumberInputActivity> activityRef;

			public WeakHandler(PhoneNumberInputActivity activity) {
				activityRef = new WeakReference<PhoneNumberInputActivity>(activity);
			}

			@Override
			public void handleMessage(Message msg) {
				PhoneNumberInputActivity activity = activityRef.get();
				if (activity != null) {
					activity.dispatchMessage(msg);
				}
			}
		}


	    /**
	     * Runs on the main thread via WeakHandler. The verify-code case passes the phone number,
	     * mode, main UI action and SMS extras to VerifyCodeInputActivity and finishes this screen.
	     * The login-fail case expects a String in msg.obj.
	     */
	    private void dispatchMessage(Message msg){
	    	 switch (msg.what) {
             case update_to_verify_code_input:
                 hideLoading();
     			Intent goSmsGet = new Intent(context, VerifyCodeInputActivity.class);
     			goSmsGet.putExtra(PreferenceStore.phoneNumberKey, phoneNumber);
     			goSmsGet.putExtra(PreferenceStore.actionKey, mode);
     			goSmsGet.putExtra(PreferenceStore.mainUiActionKey, this.getIntent().getStringExtra(PreferenceStore.mainUiActionKey));
     			goSmsGet.putExtra(PreferenceStore.smsContentKey, smsContent);
     			goSmsGet.putExtra(PreferenceStore.upStreamSmsPhoneNumberKey, smsDestination);
     			context.startActivity(goSmsGet);
     			finish();
                break;

             case update_login_fail:
                 hideLoading();			     
            	 ToastUtils.showToast(context, (String)msg.obj);
				 break;
					
			case notify_query_sms_failed:
				ToastUtils.showToast(this, R.string.toast_query_sms_failed);
				break;
			case update_countdown:
				// For example, arg1 = 3 shows 2 and queues 2. A tick with arg1 = 0 only resets,
				// which ends the chain.
				int remaining_seconds = msg.arg1;
				if (remaining_seconds > 0) {
					showCountdown(remaining_seconds - 1);
					sendCountdownTick(remaining_seconds - 1);
				}
				else {
					showCountdown(0);
				}
				break;
	    	 }
	    }
	      
        /**
         * Read from Prefs; setupViews treats a null result as no saved number.
         */
        private String loadSavedPhone() {
                return Prefs.getMobilePhone(this);
    	}
	
}
