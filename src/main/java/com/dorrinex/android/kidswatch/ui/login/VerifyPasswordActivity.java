/*
 * Asks the signed-in user to re-enter their account password and logs in again for the phone
 * number stored in Prefs. On success it replaces the stored account data and returns to
 * GestureActivity with the gesture setting turned off. The password field's Done key and the login
 * button both go through login, validatePassword and requestLogin, whose Retrofit callback saves
 * the account and token. While open, the activity is registered with WatchApplication and listens
 * for connectivity changes, re-running NoOpInitializer when no device token is stored. Going back
 * finishes the current GestureActivity instance and starts a new one.
 */
package com.dorrinex.android.kidswatch.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.helper.AppSettings;
import com.dorrinex.android.kidswatch.helper.TokenErrorHandler;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.dorrinex.android.kidswatch.util.NoOpInitializer;
import com.dorrinex.android.kidswatch.util.DialogUtil;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;
import com.dorrinex.android.kidswatch.util.PreferenceStore;
import com.dorrinex.android.kidswatch.server.bean.LoginResponse;
import com.dorrinex.android.kidswatch.server.database.Account;
import com.dorrinex.android.kidswatch.server.database.AccountDao;
import com.dorrinex.android.kidswatch.ui.activity.GestureActivity;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 *  登录密码验证界面
 */
public class VerifyPasswordActivity extends xBaseFragmentActivity {
	private EditText passwordEt;
	String password;
	/**
	 * Read from the launching intent and replaced by onNewIntent. finishWithResult starts it only
	 * when the intent action is actionStartApp.
	 */
	private String nextAction; // 密码验证后的下个动作
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		nextAction = getIntent().getStringExtra(PreferenceStore.mainUiActionKey);
		setContentView(R.layout.activity_verifypassword);
		setupViews();

		((WatchApplication) getApplication()).addActivity(this);
		// 注册网络监听类
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		initTitle();
	}
	
	private void initTitle() {
		TitleBarView tv = getTitleBar();
		if (tv != null) {
			tv.setTitle(R.string.settings_information_gesture);
		}
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		
		// The field only gets focus when a phone number is stored, since that number is the
		// account being verified.
		if (getAccountName() != null) {
			passwordEt.requestFocus();
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Dereferences the static GestureActivity instance, so that screen must have been created
		// before this one.
		GestureActivity.gestureActivity.finish();
		startActivity(new Intent(context, GestureActivity.class).putExtra("msg", "hello"));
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
		super.finish();
		// Every finish, including the one after a successful login, plays the right-in and
		// left-out animation.
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		String action = intent.getStringExtra(PreferenceStore.actionKey);
		nextAction = intent.getStringExtra(PreferenceStore.mainUiActionKey);
		
		// A redirected intent carrying actionFinish, such as the one sent after SMS login
		// succeeds, closes this screen with RESULT_OK.
		if (action != null && action.equals(PreferenceStore.actionFinish)) {
			finishWithResult();
		}
	}
	
	private void setupViews() {
		passwordEt = (EditText) findViewById(R.id.password_edit);
		passwordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the Done action triggers login; other editor actions fall through to the
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// 登录验证(登录键)					
					login();
					handled = true;
				}
				return handled;
			}
	    });

		findViewById(R.id.login_verify).setOnClickListener(loginClickListener);
	}
	
	private View.OnClickListener loginClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {	
				case R.id.login_verify:
					// 登录验证-登录键
					login();
					break;
				default:
			}
		}
	};
	

	
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (context == null || intent == null) {
				return;
			}

			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();
				// Runs only when a network is active and available.
				if (info != null && info.isAvailable()) {
					if(Prefs.getDeviceToken(VerifyPasswordActivity.this) == null) {
						// 网络恢复且没有设备令牌时重新初始化
						NoOpInitializer.init(VerifyPasswordActivity.this);
					}
				}
			}
		}
		
	};
	
	private void openGestureScreen(LoginResponse loginResponse) {
		GestureActivity.gestureActivity.finish();
		startActivity(new Intent(context, GestureActivity.class).putExtra("msg", "hello"));
	}

	/**
	 * True only when the launching intent's action extra equals actionStartApp; a missing extra
	 * counts as false.
	 */
	private boolean isRedirectIntent() {
		boolean result = false;
		String action = getIntent().getStringExtra(PreferenceStore.actionKey);
		if (action == null) {
			result = false;
		} else {
			result = action.equals(PreferenceStore.actionStartApp);
		}
		return result;
	}
	
	/**
	 * 获取用户名
	 * @return
	 */
	private String getAccountName() {
		// The stored phone number serves as the account name; requestLogin sends it as the login
		// identity.
		return Prefs.getMobilePhone(this);
	}

	/**
	 * 密码登录验证<br>
	 * 1.验证密码格式<br>
	 * 2.登录认证<br>	  
	 */
	private void login() {
		// 隐藏键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// 登录验证
		validatePassword();
	}

	/**
	 * 登录验证
	 * @return
	 */
	private boolean validatePassword() {
		password = passwordEt.getText().toString();
		
		// Passwords shorter than six characters after trimming are rejected with a dialog, and no
		// network request is made. The untrimmed text is what gets sent.
		if (password.trim().length() < 6) {
			showMessage(getString(R.string.pwd_number_not_enough));
			return false; // 密码位数太短
		}
	
		// 验证密码
		requestLogin(getAccountName(), password);
		return true;
	}

	/**
	 * 密码认证
	 * @param phoneNumber
	 * @param password
	 */
	private void requestLogin(final String phoneNumber, final String password) {
			
		// 显示等待提示
		showLoading(getString(R.string.dlg_msg_requesting_network));
		
		// The Retrofit callbacks run on the main thread, so they can update views and start
		// activities directly.
		WatchApi.createWatchService().login(phoneNumber, password, new Callback<LoginResponse>() {
			@Override
			public void success(LoginResponse loginResponse, Response response) {
				// 隐藏等待提示
				hideLoading();
				
				// On success the order matters: old account rows are cleared before the new
				// Account is saved, so the database keeps a single account.
				if (loginResponse.isFunctionOK()) {
					// 清除已有的账号数据
					clearAccountData();
					
					// 本地保存用户名/uid/token
					saveAccount(loginResponse, password);
					Prefs.saveMobilePhone(context, phoneNumber);

					// 切换Gesture状态为false
					AppSettings.getInstance(context).setGestureEnabled(false);
					// 提示验证成功
					ToastUtils.showToast(context, R.string.verify_password_success);
					// 重新打开手势界面
					openGestureScreen(loginResponse);
					// 退出登陆验证界面。
					finish();
				} else {
					// 处理错误码
					TokenErrorHandler.handleErrorCode(VerifyPasswordActivity.this, loginResponse.getResultCode());
					// The error handler runs first for token-related result codes, and then the
					// server's message is shown.
					ToastUtils.showToast(context, loginResponse.getResultMsg());
				}
				
			}

			@Override
			public void failure(RetrofitError error) {
				// 隐藏等待提示
				hideLoading();

				RetrofitError.Kind kind = error.getKind();

				// Shows the ordinal of the RetrofitError kind, e.g. 0 for the first constant,
				// appended to the default server error text.
				ToastUtils.showToast(context, getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());
			}
		});
	}

	private void clearAccountData() {
		AccountDao.clearData();
	}
	
	/**
	 * Copies the response fields into a new Account row. It then stores the uid, the token (with
	 * -1 passed as its third argument) and the entered password in Prefs.
	 */
	private void saveAccount(LoginResponse loginResponse, String password) {
		
		Account account = new Account();
		
		account.setUserId(loginResponse.getUserId());
		
		account.setNickName(loginResponse.getNickName());
		
		account.setToken(loginResponse.getToken());
	
		account.setWatchNum(loginResponse.getWatchNum());
		
		account.setAvatar(loginResponse.getAvatar());
	
		account.setEmail(loginResponse.getEmail());
		
		account.setAddress(loginResponse.getAddress());
	
		// 保存数据
		account.save();
		
		Prefs.saveUid(this, loginResponse.getUserId());
		
		// 保存token
		Prefs.saveUserToken(this, loginResponse.getToken(), -1);
		// 保存密码到本地
		Prefs.saveUserPassword(this , password);

	}

	/**
	 * 结束界面并返回结果
	 */
	private void finishWithResult() {
		// The next action is started only for app-start intents with a non-empty nextAction; the
		// result is set to RESULT_OK either way.
		if (isRedirectIntent() && !TextUtils.isEmpty(nextAction)) {
			Intent intent = new Intent(nextAction);
			startActivity(intent);
		}
		
		setResult(RESULT_OK);
		finish();
	}
	
	private void showMessage(String message) {
		DialogUtil.showAlertDialog(this, null
				, message
				, null);
	}

}
