/*
 * Screen where the user enters a six-digit SMS verification code for the phone number passed in
 * the launching intent. Depending on the mode extra, a valid code logs the user in, opens
 * RegisterActivity, or leads to an already-registered dialog. onCreate reads the intent extras,
 * builds the title bar and views, starts a 180-second countdown on the get-code button and
 * registers SmsReciver to fill the code field from incoming SMS. Timed and background work reports
 * back through ActivityHandler, which holds the activity weakly and forwards messages to
 * dispatchMessage on the main thread. The fields smsSent, responseReceived and polling are shared
 * between the polling thread in resendSms and dispatchMessage to track an uplink SMS sent by the
 * user.
 */
package com.dorrinex.android.kidswatch.ui.login;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.dorrinex.android.kidswatch.util.SimUtil;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;
import com.dorrinex.android.kidswatch.util.PreferenceStore;

import java.lang.ref.WeakReference;

/**
 * 输入验证码Activity
 */
public class VerifyCodeInputActivity extends LoginBaseActivity
{
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only fills the code field while
     * this screen exists.
     */
    public SmsReciver smsReceiver;
    IntentFilter smsFilter;
	private Context context;
	/**
	 * Starting value of the countdown. startCountdown shows it, and each handler tick lowers it by
	 * one, so the get-code button re-enables after 180 ticks of about one second.
	 */
	private final int timeoutSeconds = 180; //验证码倒计时时间（秒）
	private EditText verifyCodeEt;
	private Button getCodeBtn;
	private String phoneNumber;
	/**
	 * Only assigned here, so the positive button of the already-registered dialog calls doLogin.
	 */
	private boolean loginNow = true; //该帐号已注册后是立即登录
	/**
	 * Compared with the PreferenceStore action constants in initTitleBar and proceedNext. A null
	 * or unmatched value leaves the submit button text empty and makes proceedNext do nothing.
	 */
	private String mode; // 界面模式：短信密码登录、注册或找回密码
	private String redirectAction;  // 注册/登录成功后跳转界面
	private String smsContent = null; // 上行短信内容，未输入验证码时作为验证码提交
	private String smsDestination = null; // 上行短信号码
	/**
	 * Set by resendSms and cleared on timeout. While it is true, dispatchMessage keeps the
	 * progress dialog up, and doLogin and proceedNext take the code from smsContent instead of the
	 * text field.
	 */
	private boolean smsSent = false;
	/**
	 * responseReceived and polling are read as loop conditions by the thread started in resendSms,
	 * so changing either from the main thread makes that thread leave its loop.
	 */
	private boolean responseReceived = true;
	private boolean polling = false;
	private ActivityHandler handler;
	boolean codeRequested = false;
	/**
	 * Seconds elapsed in the polling loop. resendSms resets it to 0 and the background thread
	 * increments it.
	 */
	int waitSeconds = 0;
	String verifyCode;
	/**
	 * Parses an SMS_RECEIVED broadcast. When the sender matches a fixed number, it stops the
	 * broadcast, extracts the code, fills the field and submits at once.
	 */
	private BroadcastReceiver autoFillReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					Object[] pdus = (Object[]) bundle.get("pdus");
					SmsMessage[] messages  = new SmsMessage[pdus.length];
					for (int i = 0; i < pdus.length; i++) {
						messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					}
					String destination = null;
					String smsBody = null;
					// Each pass overwrites the previous values, so for a multi-part message only
					// the last part's sender and body are checked.
					for (SmsMessage message : messages) {
						destination = message.getDisplayOriginatingAddress();
						smsBody = message.getMessageBody();
					}
					// 如果短信来源正确，获取Body中的6位验证码
					if ("1069026931143".equals(destination)) {
						// 终止广播
						abortBroadcast();
						// 返回验证码
						String verifyCode = extractCode(smsBody);
						// extractCode returns null when the body is too short to hold six
						// characters at the computed position, and in that case nothing is filled
						// or submitted.
						if (verifyCode != null) {
							verifyCodeEt.setText(verifyCode);
							
							// 在接收时就提交验证码
							submitCode();
						}
					}
				}
			}
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        // The handler must exist before initViews runs, because startCountdown posts its first
        // tick through it.
        handler = new ActivityHandler(this);
        setContentView(R.layout.activity_verify_code_input);

		// The extras choose the flow (mode), the uplink SMS text and number used by resendSms, and
		// the action started after registration or login succeeds.
		Intent it = getIntent();
		if (it != null) {
			mode = it.getStringExtra(PreferenceStore.actionKey);
			smsContent = it.getStringExtra(PreferenceStore.smsContentKey);
			smsDestination = it.getStringExtra(PreferenceStore.upStreamSmsPhoneNumberKey);
			redirectAction = it.getStringExtra(PreferenceStore.mainUiActionKey);
		}

		// mode must already be read at this point, because initTitleBar picks the submit button
		// text from it.
		initTitleBar();
		initViews();
        
        smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        smsReceiver = new SmsReciver();
        registerReceiver(smsReceiver, smsFilter);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(smsReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 截取短信内容中的验证码
	 * @param smsBody
	 * @return
	 */
	private String extractCode(String smsBody) 
	{
		if (smsBody == null) {
			return null;
		} else {
			// The start is six characters past the beginning of the marker string. For example, a
			// marker at index 4 gives startIndex 10 and endIndex 16, and a 15-character body then
			// returns null instead of throwing.
			int startIndex = smsBody.indexOf("\u77ed\u4fe1\u9a8c\u8bc1\u7801") + 6;
			int endIndex = startIndex + 6;
			return endIndex > smsBody.length() ? null : smsBody.substring(startIndex, endIndex);
		}

	}

	private void initTitleBar()
	{
		setLeftIconListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
				finish();
			}
		});
		setTitle(R.string.input_verify_code);

		// 提交按钮文字
		String rightBtnTxt = "";
		// Picks the submit button label from mode. A null mode or an unmatched mode leaves the
		// label empty but still wires the button to submitCode.
		if (!TextUtils.isEmpty(mode)) {
			if (mode.equals(PreferenceStore.actionLoginBySmsPwd)) {
				rightBtnTxt = getString(R.string.login);
			} else if (mode.equals(PreferenceStore.actionRegister)) {
				rightBtnTxt = getString(R.string.register);
			} else if (mode.equals(PreferenceStore.actionFindPwd)) {
				rightBtnTxt = getString(R.string.next_step);
			}
		}
		setRightButton(rightBtnTxt, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitCode();
			}

		});

	}

	/**
	 * 提交验证码
	 */
	private void submitCode() {
		// Input that is empty or only whitespace shows a prompt. Otherwise isCodeValid checks the
		// untrimmed text, so '12345' and ' 123456' (leading space) are both rejected and only an
		// exact six-digit string reaches proceedNext.
		if (verifyCodeEt.getText().toString().trim().length() < 1) {
			showHint(getString(R.string.hint_inout_verify_code));
			return;
		}

		if (isCodeValid()) {
			proceedNext();
		} else {
			showHint(getString(R.string.verify_code_error));
		}		
	}

	private void initViews()
	{
		// Read again from the intent here and used both for display and for the extras passed to
		// RegisterActivity.
		phoneNumber = getIntent().getStringExtra(PreferenceStore.phoneNumberKey);
		TextView tv = (TextView) findViewById(R.id.phone_number_tv);
		tv.setText(phoneNumber);
		
		verifyCodeEt = (EditText) findViewById(R.id.verify_code_et);
		verifyCodeEt.setFocusable(true);
		verifyCodeEt.setFocusableInTouchMode(true);
		
		verifyCodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				
				// Runs on both gaining and losing focus, because hasFocus is not checked; each
				// call asks to show the soft keyboard.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				final InputMethodManager imm = (InputMethodManager) verifyCodeEt.getContext().getSystemService(
					    INPUT_METHOD_SERVICE);
				imm.showSoftInput(verifyCodeEt, InputMethodManager.SHOW_FORCED);
				
			}
		});
		verifyCodeEt.requestFocus();
		
		verifyCodeEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Done, Send and Go keys on the soft keyboard all submit the code, the same way as
				// the title bar button.
				if (actionId == EditorInfo.IME_ACTION_DONE || 
						actionId == EditorInfo.IME_ACTION_SEND ||
						actionId == EditorInfo.IME_ACTION_GO) {
					// 检查验证码是否正确
					submitCode();					
					handled = true;
				}
				return handled;
			}
		});

		getCodeBtn = (Button) findViewById(R.id.get_code_btn);
		getCodeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onResendClicked();
			}
		});
		
        // 初始化倒计时
        startCountdown();
		
		Button errorBtn = (Button) findViewById(R.id.error_btn);
		errorBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Offering to send the uplink SMS needs a ready SIM, because resendSms sends
				// through SmsManager.
				if(SimUtil.isSimCardReady(VerifyCodeInputActivity.this)) {
					showNoReceiveDialog();
				} else {
					ToastUtils.showToast(VerifyCodeInputActivity.this, R.string.toast_please_insert_sim_card_first);
				}
			}
		});
		
	}
	
	/** 
	 * 启动获取验证码计时器 
	 */
	private void startCountdown() {
		// The button stays disabled until the countdown's final tick re-enables it in
		// dispatchMessage.
		getCodeBtn.setEnabled(false);
		updateCountdownText(timeoutSeconds);
		sendCountdownTick(timeoutSeconds);
	}

	/**
	 * Zero shows the plain get-code label; any other value is formatted into the timer string.
	 */
	private void updateCountdownText(int seconds) {
		if(seconds == 0) {
			getCodeBtn.setText(getString(R.string.get_code));
		} else {
			String strTimer = String.format(getString(R.string.vefity_code_timer), seconds);
			getCodeBtn.setText(strTimer);
		}
	}

	private void sendCountdownTick(int seconds) {
		// The remaining seconds travel in arg1. dispatchMessage decrements the value and reposts
		// it, so the chain 180, 179, …, 0 runs about once per second.
		Message msg = handler.obtainMessage(ActivityHandler.MSG_UPDATE_LOGIN_BUTTON_TIMER, seconds, 0);
		handler.sendMessageDelayed(msg, 1000);
	}

	/**
	 * 获取验证码后发送到handler处理
	 */
	private void prepareSubmit() {		
		// 获取验证码
		verifyCode = verifyCodeEt.getText().toString().trim();
		// If the field is empty, the uplink SMS content is used in place of a typed code.
		if (verifyCode.length() < 1) {
			verifyCode = smsContent;
		}
		// dispatchMessage answers MSG_VERIFY_CODE by showing the already-registered dialog.
		handler.sendEmptyMessage(ActivityHandler.MSG_VERIFY_CODE);
	}

	/**
	 * 重发验证码
	 */
	private void onResendClicked()
	{
	}

	/**
	 * Routes by mode. Find-password opens registration with the code, SMS-login calls doLogin, and
	 * register or an unknown mode does nothing.
	 */
	private void proceedNext() {
		if (mode != null) {
			if (mode.equals(PreferenceStore.actionFindPwd)) {
				// 打开注册界面
				verifyCode = smsSent ? smsContent : verifyCodeEt.getText().toString();
				openRegister(verifyCode);
				// Stops the polling loop of resendSms, because the flow has moved on to
				// registration.
				polling = false;
			} else if (mode.equals(PreferenceStore.actionRegister)) {
				
			} else if (mode.equals(PreferenceStore.actionLoginBySmsPwd)) {
				// 直接进行登录
				doLogin();
			}
		}
	}

	/**
	 * 打开注册界面，并传递验证码
	 */
	private void openRegister(String verifyCode) {
		Intent it = new Intent(VerifyCodeInputActivity.this, RegisterActivity.class);
		// Passes the phone number, code and mode so RegisterActivity knows which flow it serves.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra("REGISTERACTIVITY_PHONENUMBER", phoneNumber);
		it.putExtra("registeractivity_verifycode", verifyCode);
		it.putExtra(PreferenceStore.actionKey, mode);
		startActivity(it);
	}

	/**
	 * The progress text depends on whether an uplink SMS was sent. The chosen code is stored in
	 * verifyCode for later use.
	 */
	private void doLogin() {
		if (smsSent) {
			showProgress(getString(R.string.dlg_msg_system_verifying));
		} else {
			showProgress(getString(R.string.dlg_msg_logining));
		}
		
		verifyCode = smsSent ? smsContent : verifyCodeEt.getText().toString();
	}
    
	private boolean isCodeValid() {
		boolean result = false;
		// 验证码为6位数字
		result = verifyCodeEt.getText().toString().matches("\\d{6}");
		
		return result;
	}

	private void showHint(String hint)
	{
		new AlertDialog.Builder(this)
		.setTitle(R.string.hint)
		.setMessage(hint)
		.setPositiveButton(getString(R.string.label_btn_ok), null)
		.show();
	}	
	
	/**
	 * 未收到短信
	 */
	private void showNoReceiveDialog() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.no_receive_msg)
		.setMessage(getString(R.string.no_receive_msg_content))
		.setPositiveButton(getString(R.string.user_center_send_msg), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				resendSms();
			}
		})
		.setNegativeButton(getString(R.string.label_btn_cancel), null)
		.show();
	}
	
	/**
	 * Clears the field and counter, sends the uplink SMS, then starts a thread that waits for a
	 * server response and reports through the handler.
	 */
	private void resendSms() {
		waitSeconds = 0;
		verifyCodeEt.setText("");
		
		SmsManager sm = SmsManager.getDefault();
		// No sent or delivery intents are passed, so the outcome is judged only from the flags
		// that change later.
		sm.sendTextMessage(smsDestination, null, smsContent, null, null);
		smsSent = true;
		responseReceived = false;
		polling = true;
		showProgress(getString(R.string.dlg_msg_waiting_server_response));
		// 开启线程，看一定时间后服务器能否返回验证码，否则提示失败	
		new Thread()
		{
			@Override
			public void run()
			{
				try {
					// Polls once per second for at most 120 seconds. At waitSeconds 0, 10, …, 110
					// it posts MSG_WAITING_SMS_LOGIN, which calls proceedNext, giving 12 attempts
					// before the timeout.
					while (waitSeconds < 120
							&& !responseReceived
							&& polling) {
						if (waitSeconds % 10 == 0) {
							Message.obtain(handler
									, ActivityHandler.MSG_WAITING_SMS_LOGIN
									).sendToTarget();					
						}
						Thread.sleep(1000L);
						waitSeconds++;
					}
					// Reaching here with no response while still polling means the 120 seconds ran
					// out. Otherwise the loop was ended from outside and only the progress dialog
					// is reset.
					if (!responseReceived
							&& polling) {
						// 超时未收到响应
						Message.obtain(handler
								, ActivityHandler.MSG_QUERY_SMS_TIMEOUT
								).sendToTarget();
					} else {
						// 已经收到响应
						Message.obtain(handler
								, ActivityHandler.MSG_RESET_PROGRESS).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.run();
			}
			
		}.start();		
		
	}

	/**
	 * 手机号码已注册
	 */
	private void showAlreadyRegisteredDialog() {
		new AlertDialog.Builder(this)
		.setMessage(getString(R.string.already_register))
		.setPositiveButton(getString(R.string.login_now), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// loginNow is true here, so this button proceeds to doLogin.
				if (loginNow) {
					doLogin();
				} else {
					finish();
				}
			}
		})
		.setNegativeButton(getString(R.string.label_btn_cancel), null)
		.show();
	}

    /**
     * Fills the code field from any incoming SMS that starts with the configured head text,
     * without checking the sender and without submitting.
     */
    public class SmsReciver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if(extras!=null){
                Object[] pduses = (Object[]) extras.get("pdus");
                for(Object pdus:pduses)
                {
                    byte[] pdusmessage = (byte[]) pdus;
                    SmsMessage sms = SmsMessage.createFromPdu(pdusmessage);
                    String content = sms.getMessageBody();
                    String head = context.getResources().getString(R.string.verify_code_sms_head);
                    // The body must start with the head and carry six more characters. For
                    // example, a 4-character head needs a body of at least 10 characters, and
                    // characters 4 to 9 become the code.
                    if(content.startsWith(head) && content.length() >= head.length() + 6){                            
                        String code = content.substring(head.length(),
                                head.length()+6);
                        verifyCodeEt.setText(code);
                    }
                }
            }
        }
    }

    /**
     * 业务代码处理Handler
     */
    private static class ActivityHandler extends Handler
    {
		/**
		 * A weak reference keeps queued or delayed messages, such as the countdown ticks, from
		 * holding a destroyed activity.
		 */
		private WeakReference<VerifyCodeInputActivity> activityRef;
    	
		public static final int MSG_UPDATE_LOGIN_BUTTON_TIMER = 1; // 更新验证码获取计时器显示
		public static final int MSG_SHOW_HINT = 0x1001; // 显示提示
		public static final int MSG_PREPARE_SUBMIT = 0x1002; // 读取验证码并提交
		public static final int MSG_QUERY_SMS_TIMEOUT = 0x1003; // 查询是否收到服务器发送的验证码超时
		public static final int MSG_WAITING_SMS_LOGIN = 0x1004; // 等待服务器发送验证码
		public static final int MSG_REGISTERED = 0x1005; // 注册成功
		public static final int MSG_VERIFY_CODE = 0x1006; // 验证码提交后提示已注册
    	public static final int MSG_LOGIN_SUCCESS = 0x1007;
    	public static final int MSG_LOGIN_FAIL = 0x1008;
    	public static final int MSG_RESET_PROGRESS = 0x10031;

		/**
		 * 业务代码Handler构造函数
		 * 
		 * @param activity
		 *            对应业务代码运行的Activity
		 */
		public ActivityHandler(VerifyCodeInputActivity activity)
		{
			activityRef = new WeakReference<VerifyCodeInputActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			VerifyCodeInputActivity activity = activityRef.get();
			if (activity != null)
			{
				// Messages that arrive after finish(), for example pending countdown ticks, are
				// dropped.
				if (!activity.isFinishing())
				{
					activity.dispatchMessage(msg);
				}
			}

		}
    }

	/**
	 * 消息处理
	 * 
	 * @param msg
	 *            消息内容
	 */

	private void dispatchMessage(Message msg)
	{
		// While an uplink SMS is pending, every message leaves the progress dialog up. Otherwise
		// any message, including countdown ticks, hides it.
		if (!smsSent) {
			hideProgress();
		}
		switch (msg.what)
		{
			case ActivityHandler.MSG_SHOW_HINT: {
				ToastUtils.showToast(this, (String) msg.obj);
				break;				
			}
			case ActivityHandler.MSG_PREPARE_SUBMIT: {
				prepareSubmit();
				break;
			}
			// Each poll tick from resendSms retries proceedNext with the uplink SMS content as the
			// code.
			case ActivityHandler.MSG_WAITING_SMS_LOGIN: {
				proceedNext();
				break;				
			}
			// Timeout resets all three flags so a later resendSms starts cleanly, then drops the
			// progress dialog.
			case ActivityHandler.MSG_QUERY_SMS_TIMEOUT: {
				smsSent = false;
				responseReceived = true;
				polling = false;
				hideProgress();
				ToastUtils.showToast(this, R.string.toast_query_sms_failed);
				break;				
			}
			case ActivityHandler.MSG_RESET_PROGRESS: {
				hideProgress();
				break;
			}
			case ActivityHandler.MSG_VERIFY_CODE: {
				showAlreadyRegisteredDialog();
				break;
			}
			
			// Saves the phone number and closes every tracked activity. It then starts the
			// redirect action, if one was given, marked as coming from registration.
			case ActivityHandler.MSG_REGISTERED:
				Prefs.saveMobilePhone(context,phoneNumber);
				ToastUtils.showToast(context, R.string.register_success);
				((WatchApplication) getApplication()).finishAllActivities();
				if (!TextUtils.isEmpty(redirectAction)) {
					Intent intent = new Intent(redirectAction);
					intent.putExtra("from","register");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);					
				}
				finish();
				break;
			case ActivityHandler.MSG_LOGIN_FAIL: {
				ToastUtils.showToast(this, R.string.login_failed);
				break;
			}
			case ActivityHandler.MSG_LOGIN_SUCCESS: {
				Prefs.saveMobilePhone(context,phoneNumber);

				ToastUtils.showToast(this, R.string.login_success);
				((WatchApplication) getApplication()).finishAllActivities();
				// The redirect target receives actionFinish so it can close itself;
				// VerifyPasswordActivity.onNewIntent reacts to that value.
				if (!TextUtils.isEmpty(redirectAction)) {
					Intent intent = new Intent(redirectAction);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra(PreferenceStore.actionKey, PreferenceStore.actionFinish);
					startActivity(intent);					
				}

				finish();
				
				break;	
			}
			case ActivityHandler.MSG_UPDATE_LOGIN_BUTTON_TIMER: {
				// A positive arg1 shows the next value and posts another tick. At zero the chain
				// ends and the button is re-enabled with its normal colour.
				if (msg.arg1 > 0) {
					updateCountdownText(msg.arg1 - 1);
					sendCountdownTick(msg.arg1 - 1);
					getCodeBtn.setEnabled(false);
					getCodeBtn.setTextColor(Color.GRAY);
				} else {
					// 计时结束
					updateCountdownText(0);
					getCodeBtn.setEnabled(true);
					getCodeBtn.setTextColor(getResources().getColor(R.color.config_color_m2));
				}
				break;
			}
		}

	}

}
