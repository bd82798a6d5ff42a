/*
 * Second login or registration step: shows the phone number, accepts a six-digit code and runs a
 * 180-second countdown on the get-code button. The countdown is driven by what-1 handler messages
 * that each carry the remaining seconds and schedule the next one. The mode from the fragment
 * arguments chooses the submit path, and both paths show a verifying message. Messages 4101 and
 * 4103 save the phone number, show a toast, open WelcomeActivity and close the host activity.
 */
package com.dorrinex.android.kidswatch.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;
import com.dorrinex.android.kidswatch.util.PreferenceStore;
import com.dorrinex.android.kidswatch.main.WelcomeActivity;
import com.dorrinex.android.kidswatch.ui.fragment.BaseFragment;

public class VerifyCodeFragment extends BaseFragment {

	/** 电话号码 */
	private String phoneNumber;
	/** 验证码 */
	private String verifyCode;
	/** 模式 */
	private String mode;
	/** 获取验证码按钮 */
	private TextView getCodeButton;
	/** 最大180s倒计时 */
	private final int countdownSeconds = 180;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments must be non-null, since the bundle is read without a check.
		Bundle bundle = getArguments();
		/** 获取相同页面，不同模式 */
		mode = bundle.getString(PreferenceStore.actionKey);
		/** 获取电话号码 */
		phoneNumber = bundle.getString(PreferenceStore.phoneNumberKey);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_verifycode, container, false);
	}

	@Override
	public void initViews() {
		getTitleBar().setTitle(R.string.input_verify_code);
	}

	@Override
	public void initData() {
		final Button doneButton = (Button) findViewById(R.id.done_btn);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitCode();
			}
		});

		TextView phoneTextView = (TextView) findViewById(R.id.phone_number_tv);
		phoneTextView.setText(phoneNumber);

		final EditText verifyCodeEdit = (EditText) findViewById(R.id.verify_code_et);
		verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					if (hasFocus) {
						imm.showSoftInput(v, 0);
					} else {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					
				}
			}
		});
		verifyCodeEdit.requestFocus();
		verifyCodeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable text) {
				String code = text.toString().trim();
				// The code must be exactly six digits: "123456" enables Done, while "12345" or
				// "12a456" disable it and clear verifyCode.
				if (code.matches("\\d{6}")) {
					verifyCode = code;
					doneButton.setEnabled(true);
				} else {
					verifyCode = null;
					doneButton.setEnabled(false);
				}
			}
		});
		// Setting null text runs the watcher with an empty string, so Done starts disabled.
		verifyCodeEdit.setText(null);

		getCodeButton = (TextView) findViewById(R.id.get_code_btn);
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestCode();
			}
		});

		// The countdown starts as soon as the views are set up, so the get-code button is disabled
		// for the first 180 seconds.
		startCountdown();
	}

	/**
	 * 更新倒计时
	 */
	private void updateCountdown(int seconds) {
		// At zero the button shows the plain get-code label; otherwise the timer format receives
		// the remaining seconds.
		if (seconds == 0) {
			getCodeButton.setText(getString(R.string.get_code));
		} else {
			String countdownTimerText = String.format(getString(R.string.vefity_code_timer), seconds);
			getCodeButton.setText(countdownTimerText);
		}
	}
	
	/**
	 * 开始倒计时
	 */
	private void startCountdown() {
		// what is 1 and arg1 carries the seconds left; this first tick is sent with no delay.
		Message msg = handler.obtainMessage(1,
				countdownSeconds, 0);
		handler.sendMessage(msg);
	}

	/**
	 * 安排下一次倒计时
	 */
	private void scheduleTick(int seconds) {
		Message msg = handler.obtainMessage(1, seconds, 0);
		// Each later tick waits one second, so a full countdown takes about 180 seconds.
		handler.sendMessageDelayed(msg, 1000L);
	}

	/**
	 * 禁用获取按钮并显示请求验证码的提示
	 */
	private void requestCode() {
		// The only place this class re-enables the button is the what-1 branch of onMessage.
		getCodeButton.setEnabled(false);
		showLoading(getString(R.string.dlg_msg_requesting_dynamic));
	}

	/**
	 * 提交验证码
	 */
	private void submitCode() {
		// mode must be non-null here. It is compared with string literals, and any other value
		// makes the click do nothing.
		if (mode.equals("LOGIN")) {
			onLoginVerified();
		} else if (mode.equals("REGISTER")) {
			onRegisterVerified();
		}
	}

	/**
	 * 注册
	 */
	private void onRegisterVerified() {
		showLoading(getString(R.string.dlg_msg_system_verifying));
	}
	
	/**
	 * 登陆
	 */
	private void onLoginVerified() {
		showLoading(getString(R.string.dlg_msg_system_verifying));
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		case 1:
			int seconds = msg.arg1;
			// Example: 180 shows the timer text for 180 and schedules 179, and so on down to 1,
			// which schedules 0. The 0 tick restores the label and enables the button.
			if (seconds > 0) {
				updateCountdown(seconds);
				scheduleTick(seconds - 1);
				getCodeButton.setEnabled(false);
			} else {
				updateCountdown(0);
				getCodeButton.setEnabled(true);
			}
			break;
		// On 4101 the register-success toast is shown; 4103 does the same with the login-success
		// toast.
		case 4101:
			Prefs.saveMobilePhone(context, phoneNumber);
			ToastUtils.showToast(context, R.string.register_success);
			startActivity(new Intent(getActivity(), WelcomeActivity.class));
			// Finishing the host activity after starting WelcomeActivity removes this step from
			// the back stack.
			getActivity().finish();
			break;
		case 4103:
			Prefs.saveMobilePhone(context, phoneNumber);
			ToastUtils.showToast(getActivity(), R.string.login_success);
			startActivity(new Intent(getActivity(), WelcomeActivity.class));
			getActivity().finish();
			break;
		default:
			break;
		}
	}
}
