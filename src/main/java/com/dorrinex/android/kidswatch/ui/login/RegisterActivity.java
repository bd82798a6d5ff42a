/*
 * Sets the account password as the last step of registration or password recovery, using the mode,
 * phone number and verification code passed in the launching Intent. The mode sets both the button
 * label and what a click does. Register mode calls setPassword, find-password mode calls
 * resetPassword with the stored code, and login or missing mode does nothing. Both paths check
 * that the two trimmed password fields are non-empty and equal before any network call. On a
 * successful server result, stored account data is cleared and the phone saved. Registration then
 * stores the returned user id and token and opens the capture screen, while a reset returns to the
 * login screen.
 */
package com.dorrinex.android.kidswatch.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.helper.TokenErrorHandler;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;
import com.dorrinex.android.kidswatch.util.PreferenceStore;
import com.dorrinex.android.kidswatch.server.bean.setPasswordResponse;
import com.dorrinex.android.kidswatch.server.database.Account;
import com.dorrinex.android.kidswatch.server.database.AccountDao;
import com.dorrinex.android.kidswatch.ui.activity.MipcaActivityCapture;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 注册或密码重置页面：设置密码
 *
 */
public class RegisterActivity extends xBaseFragmentActivity {
	private Button registerButton;
	
	/**
	 * Holds one of the PreferenceStore action values or null; it is read once in onCreate and
	 * drives both the button text and the click dispatch.
	 */
	private String mode;
	private String phoneNumber;
	/**
	 * Sent only by resetPassword; the register request does not include it.
	 */
	private String verifyCode;
	private EditText passwordEdit;
	private EditText confirmPasswordEdit;
	
	/**
	 * Set to this in onCreate so the anonymous Retrofit callbacks and onDestroy share one context
	 * for toasts and preferences.
	 */
	private Context activityContext;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		
		if (activityContext == null) {
			activityContext = this;
		}
		
		Intent intent = getIntent();
		// A missing extra leaves mode null, so the button keeps its layout text and every click
		// returns early.
		mode = intent.getStringExtra(PreferenceStore.actionKey);
		
		passwordEdit = (EditText) findViewById(R.id.password);
		passwordEdit.setFocusable(true);
		passwordEdit.setFocusableInTouchMode(true);
		// The keyboard is forced visible on any focus change, gain or loss alike, because hasFocus
		// is never checked.
		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				InputMethodManager imm = (InputMethodManager) passwordEdit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(
						passwordEdit, InputMethodManager.SHOW_FORCED);
			}
		});
		// Requesting focus here fires the listener above, so the keyboard opens with the screen.
		passwordEdit.requestFocus();
		
		confirmPasswordEdit = (EditText) findViewById(R.id.confirm_password);
		
		// Extra keys are case-sensitive, so the sender must use exactly these two spellings; a
		// missing extra leaves the field null and it is sent to the server as is.
		if (getIntent() != null) {
			phoneNumber = getIntent().getStringExtra("REGISTERACTIVITY_PHONENUMBER");
			verifyCode = getIntent().getStringExtra("registeractivity_verifycode");
		}
		
		setupTitle();
		
		registerButton = (Button) this.findViewById(R.id.button_register);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login mode is ignored here even though it gets a button label below.
				if(TextUtils.isEmpty(mode)||mode.equals(PreferenceStore.actionLogin)){
					return;
				}
				if(mode.equals(PreferenceStore.actionRegister)){
					register();
				} else if(mode.equals(PreferenceStore.actionFindPwd)){
					resetPassword(verifyCode);
				}
			}
		});
		
		// A non-empty mode that matches none of the three actions leaves the button with this
		// empty text.
		String buttonText = "";
		if(!TextUtils.isEmpty(mode)){
			if(mode.equals(PreferenceStore.actionLogin)){
				buttonText = getString(R.string.login);
			} else if(mode.equals(PreferenceStore.actionRegister)){
				buttonText = getString(R.string.register);
			} else if(mode.equals(PreferenceStore.actionFindPwd)){
				buttonText = getString(R.string.reset_password);
			} 
			registerButton.setText(buttonText);
		}
	}
	
	/**
	 * 设置标题栏
	 */
	private void setupTitle() {
		TitleBarView tb = this.getTitleBar();
		// getTitleBar may return null, and then the title is simply not set.
		if (tb != null) {
				tb.setTitle(R.string.pwd_set);
		}
	}

	/**
	 * Validates the two fields and, if they pass, asks the server to set the password for
	 * phoneNumber; the result arrives later in the Retrofit callback.
	 */
	public void register() {
		String usernameMsg = getResources().getString(
				R.string.User_name_cannot_be_empty);
		String passwordMsg = getResources().getString(
				R.string.Password_cannot_be_empty);
		String confirmMsg = getResources().getString(
				R.string.Confirm_password_cannot_be_empty);
		String pswDiffMsg = getResources().getString(
				R.string.Two_input_password);
		String connectMsg = getResources().getString(
				R.string.Is_the_registered);
		String successMsg = getResources().getString(
				R.string.Registered_successfully);

		// Final so the callback can store it. Because of trim, "  abc1 " and "abc1" count as the
		// same password.
		final String passwordValue = passwordEdit.getText().toString().trim();
		String confirmValue = confirmPasswordEdit.getText().toString().trim();

		// Checks run in order and stop at the first failure: an empty password, then an empty
		// confirmation, then a mismatch, each with its own toast.
		if (TextUtils.isEmpty(passwordValue)) {
			Toast.makeText(this, passwordMsg, Toast.LENGTH_SHORT).show();
			passwordEdit.requestFocus();
		} else if (TextUtils.isEmpty(confirmValue)) {
			Toast.makeText(this, confirmMsg, Toast.LENGTH_SHORT).show();
			confirmPasswordEdit.requestFocus();
		} else if (!passwordValue.equals(confirmValue)) {
			Toast.makeText(this, pswDiffMsg, Toast.LENGTH_SHORT).show();
		} else {
			WatchApi.createWatchService().setPassword(phoneNumber, passwordValue, confirmValue,
					new Callback<setPasswordResponse>() {
						@Override
						public void success(setPasswordResponse response,
								Response arg1) {
							if (response.isFunctionOK()) {
								// Old account rows are cleared before the new one is saved, so
								// only the returned account remains stored.
								clearAccountData();
								saveAccount(response, passwordValue);
								Prefs.saveMobilePhone(activityContext, phoneNumber);
								WatchApplication.getInstance().finishAllActivities();
								// The capture screen is started with true after the application is
								// asked to finish its activities.
								MipcaActivityCapture.startCapture(activityContext, true);
							} else {
								// A failed result code goes to TokenErrorHandler first, then the
								// server's own message is shown.
								TokenErrorHandler.handleErrorCode(RegisterActivity.this, response.getResultCode());
								ToastUtils.showToast(activityContext, response.getResultMsg());
							}
						}

						@Override
						public void failure(RetrofitError error) {
							RetrofitError.Kind kind = error.getKind();
							// The Retrofit error kind's ordinal is appended; with Retrofit's Kind
							// order NETWORK, CONVERSION, HTTP, UNEXPECTED, a network failure shows
							// "error code:0".
							ToastUtils.showToast(activityContext, getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());
						}
					});
		}
	}
	
	/**
	 * Uses the same validation as register; the parameter shadows the verifyCode field, and the
	 * click handler passes the field.
	 */
	public void resetPassword(String verifyCode) {
		String usernameMsg = getResources().getString(
				R.string.User_name_cannot_be_empty);
		String passwordMsg = getResources().getString(
				R.string.Password_cannot_be_empty);
		String confirmMsg = getResources().getString(
				R.string.Confirm_password_cannot_be_empty);
		String pswDiffMsg = getResources().getString(
				R.string.Two_input_password);
		String connectMsg = getResources().getString(
				R.string.Is_the_registered);
		String successMsg = getResources().getString(
				R.string.Registered_successfully);

		final String passwordValue = passwordEdit.getText().toString().trim();
		String confirmValue = confirmPasswordEdit.getText().toString().trim();

		if (TextUtils.isEmpty(passwordValue)) {
			Toast.makeText(this, passwordMsg, Toast.LENGTH_SHORT).show();
			passwordEdit.requestFocus();
		} else if (TextUtils.isEmpty(confirmValue)) {
			Toast.makeText(this, confirmMsg, Toast.LENGTH_SHORT).show();
			confirmPasswordEdit.requestFocus();
		} else if (!passwordValue.equals(confirmValue)) {
			Toast.makeText(this, pswDiffMsg, Toast.LENGTH_SHORT).show();
		} else {
			WatchApi.createWatchService().resetPassword(phoneNumber, verifyCode, passwordValue, confirmValue, new Callback<setPasswordResponse>() {
				@Override
				public void success(setPasswordResponse response,
						Response arg1) {
					if (response.isFunctionOK()) {
						// No new credentials are saved on a reset, so the user has to sign in
						// again on the login screen.
						clearAccountData();
						Prefs.saveMobilePhone(activityContext, phoneNumber);
						// 进入登陆页面				
						goToLogin();
					} else {
						TokenErrorHandler.handleErrorCode(RegisterActivity.this, response.getResultCode());
						ToastUtils.showToast(activityContext, response.getResultMsg());
					}
				}

				@Override
				public void failure(RetrofitError error) {
					RetrofitError.Kind kind = error.getKind();
					ToastUtils.showToast(activityContext, getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());
				}
			});
		}
	}
	
	private void clearAccountData() {
		// 清除旧的账号信息
		AccountDao.clearData();
	}

	/**
	 * Writes the returned user id and token to both an Account row and Prefs, and stores the
	 * trimmed password in Prefs.
	 */
	private void saveAccount(setPasswordResponse response, String password) {
		Account ac = new Account();
		ac.setUserId(response.getUserId());
		ac.setToken(response.getToken());
		ac.save();
		Prefs.saveUid(this, response.getUserId());
		Prefs.saveUserToken(this, response.getToken(), -1L);
		Prefs.saveUserPassword(this, password);
	}
	
	/**
	 * 重新登陆
	 */
	private void goToLogin() {
		WatchApplication.getInstance().finishAllActivities();
		Intent i = new Intent(this, LoginActivity.class);
		// NEW_TASK lets the login screen start after the app's activities have been asked to
		// finish; finish() then closes this screen as well.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != activityContext) {
			// Any exception from unregistering is printed and ignored, so destroy still completes.
			// Android throws IllegalArgumentException for a receiver that is not registered.
			try {
				activityContext.unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports the resume to the Umeng analytics agent.
		MobclickAgent.onResume(this);
	}
}
