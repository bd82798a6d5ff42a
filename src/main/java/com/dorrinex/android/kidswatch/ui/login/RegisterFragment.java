/*
 * First registration step: collects a phone number and enables Done only while the trimmed text
 * passes CommonUtils.isValidChinaPhone. Pressing Done shows a dialog asking the user to confirm
 * the number. Confirming only shows a loading message from this class. The phoneNumber field
 * always holds either the last valid number or null, kept in step with the button state by the
 * text watcher.
 */
package com.dorrinex.android.kidswatch.ui.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.util.CommonUtils;
import com.dorrinex.android.kidswatch.ui.fragment.BaseFragment;

/**
 * 注册页面：输入手机号
 *
 */
public class RegisterFragment extends BaseFragment {
	/** fragment类型：注册 */
	private String type = "REGISTER";
	/** 电话号码 */
	private String phoneNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false; the container attaches the view itself.
		return inflater.inflate(R.layout.fragment_register, container, false);
	}

	@Override
	public void initViews() {
		getTitleBar().setTitle(R.string.register);
	}

	@Override
	public void initData() {
		// Final so the click handler and the text watcher can both reach it.
		final Button doneButton = (Button) findViewById(R.id.done_btn);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDoneClick();
			}
		});

		final EditText phoneEdit = (EditText) findViewById(R.id.phone_number_edit);
		// Shows the keyboard when the field gains focus and hides it when focus leaves; the null
		// check skips both if the service is unavailable.
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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
		phoneEdit.requestFocus();
		phoneEdit.addTextChangedListener(new TextWatcher() {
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
				final String phone = text.toString().trim();
				// phoneNumber is set only for a valid number, so Done is enabled exactly when a
				// confirmable number exists.
				if (CommonUtils.isValidChinaPhone(phone)) {
					phoneNumber = phone;
					doneButton.setEnabled(true);
				} else {
					phoneNumber = null;
					doneButton.setEnabled(false);
				}
			}
		});

		// Setting null text runs afterTextChanged with an empty string, so the screen starts with
		// Done disabled and phoneNumber null.
		phoneEdit.setText(null);
	}

	/**
	 * 点击了确认按钮
	 */
	private void onDoneClick() {
		showPhoneConfirmDialog();
	}

	/**
	 * 显示手机号确认对话框
	 */
	private void showPhoneConfirmDialog() {
		// Done is enabled only for a valid number, so phoneNumber is non-null when this is
		// formatted into the confirmation text.
		String message = String.format(
				getString(R.string.ensure_phone_number_info), phoneNumber);
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.ensure_phone_number)
				.setMessage(message)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only the OK button continues; cancel closes the dialog and
								// leaves the entered number in place.
								requestVerifyCode();
							}
						})
				.setNegativeButton(getString(R.string.cancel), null).show();
	}

	/**
	 * 显示请求验证码的提示
	 */
	private void requestVerifyCode() {
		showLoading(getString(R.string.dlg_msg_requesting_dynamic));
	}
}
