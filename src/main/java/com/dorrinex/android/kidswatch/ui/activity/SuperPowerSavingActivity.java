/*
 * Shows and changes a watch's deep power-saving mode. The current state is fetched from the server
 * when the screen opens and is shown on a switch and two text views. Saving with the switch on
 * uploads the state at once. Saving with it off first asks for consent, sends the watch an SMS,
 * and uploads only after the platform reports the SMS as sent. A confirmed upload is also written
 * to the local watch table before the screen closes.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.helper.TokenErrorHandler;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;
import com.dorrinex.android.kidswatch.server.bean.getSuperSavingPowerInfoResponse;
import com.dorrinex.android.kidswatch.server.bean.updateSuperPowerModeResponse;
import com.dorrinex.android.kidswatch.server.database.Watch;
import com.dorrinex.android.kidswatch.server.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.CheckSwitchButton;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SuperPowerSavingActivity extends xBaseFragmentActivity implements View.OnClickListener{
	
	private Context context;
	private TextView openShowView, closeShowView;
	private long watchId = 0;
	private CheckSwitchButton powerSwitch;//定义按钮对象
	/**
	 * Receives the delivery report for the closing SMS and only logs it.
	 */
	private BroadcastReceiver deliveredReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("-------------------表示对方成功收到短信---------");
			
		}
		 
	};
	
	/**
	 * Receives the send result of the closing SMS. RESULT_OK continues the close by uploading the
	 * switch state. Any other code ends the flow with a toast, and nothing is uploaded.
	 */
	private BroadcastReceiver sentReceiver = new BroadcastReceiver() {
		 
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        switch (getResultCode()) {
	        case Activity.RESULT_OK:
	        	System.out.println("-------------------发送成功---------");
	        	
	        	saveDeepMode();
	        	
	            break;
	        default:
	        	Toast.makeText(SuperPowerSavingActivity.this.context, "发送失败,请确认短信权限", Toast.LENGTH_LONG).show();
	        	System.out.println("-------------------发送失败---------");
	            break;
	        }
	    }
	};
	
	/**
	 * Action strings shared by the PendingIntents in sendCloseSms and the IntentFilters in
	 * onCreate. Both sides must use the same values for the results to reach the receivers.
	 */
	String sentSmsAction = "SENT_SMS_ACTION";
	String deliveredSmsAction = "DELIVERED_SMS_ACTION";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_super_power);
        if (context==null) {
        	context = this;
		}
        bindViews();
        watchId = getIntent().getLongExtra("intent_watch_id", -1);
        // The request is asynchronous, and Retrofit hands its result to the main thread after
        // onCreate returns. By then setupSwitch has assigned powerSwitch, which updateStateViews
        // needs.
        loadPowerMode(watchId);
        initTitle();
        setupSwitch();
        
        // Both receivers are registered for the whole life of the activity and released in
        // onDestroy.
        registerReceiver(sentReceiver, new IntentFilter(sentSmsAction));
        registerReceiver(deliveredReceiver, new IntentFilter(deliveredSmsAction));

	}
	
	private void bindViews() {
        closeShowView = (TextView) findViewById(R.id.tv_superpower_closeshow);
        openShowView = (TextView) findViewById(R.id.tv_superpower_openshow);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(deliveredReceiver);
        unregisterReceiver(sentReceiver);
	}
	
	private void initTitle(){
    	TitleBarView titleBarView = getTitleBar();
    	if(titleBarView!=null){
    		titleBarView.setTitle(R.string.power_saving_setting_admin);
    	}
    }

	private void loadPowerMode(long watchId) {
		
		showLoading(getString(R.string.dlg_msg_requesting_network));
		String token = Prefs.getUserToken(context);
        WatchApi.createWatchService().getSuperSavingPowerInfo(token,watchId, new Callback<getSuperSavingPowerInfoResponse>() {
            @Override
            public void success(getSuperSavingPowerInfoResponse response, Response responseBody) {
                handleLoaded(response, responseBody);
            }

            public void handleLoaded(getSuperSavingPowerInfoResponse response, Response responseBody) {
                hideLoading();
                if (response.isFunctionOK()) {
                    updateStateViews(response.getDeepMode()); 	
                } else { //not ok 
                    ToastUtils.showToast(context, response.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoading();
                RetrofitError.Kind kind = error.getKind();
                ToastUtils.showToast(context, getString(R.string.server_error_DEFAULT)+"error code:"+kind.ordinal());
            }
        });
    }
	
	/**
	 * Sets the switch and both text views together: on shows only the open text, and off shows
	 * only the close text.
	 */
	private void updateStateViews(boolean checked) {
		powerSwitch.setChecked(checked);
		if (checked) {
			closeShowView.setVisibility(View.INVISIBLE);
			openShowView.setVisibility(View.VISIBLE);
		} else {
			closeShowView.setVisibility(View.VISIBLE);
			openShowView.setVisibility(View.INVISIBLE);
		}
	}
	 
	private void setupSwitch() {
		powerSwitch = (CheckSwitchButton) findViewById(R.id.checkswithcbutton_power_saving);
		// Keeps the two text views in step when the user flips the switch. Nothing is uploaded
		// until save is pressed.
		powerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			//侦听选择状态的变化
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					//设置文本框不可见
					closeShowView.setVisibility(View.INVISIBLE);
					//设置文本框可见
					openShowView.setVisibility(View.VISIBLE);	
				}else{
					closeShowView.setVisibility(View.VISIBLE);
					openShowView.setVisibility(View.INVISIBLE);				
				}
				
			}
		});
		
		
		Button saveButton = (Button)findViewById(R.id.button_settings_save);
		saveButton.setOnClickListener(this);
		
		 // The save button is made visible only for user type 3. For other types its visibility is
		 // left as the layout sets it.
		 Watch watch = WatchDao.getWatchByWatchId(watchId);
        int type = watch.getUserType();
        if (type==3) {
        	saveButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_settings_save:
			// Turning the mode on needs only the server call. Turning it off goes through the
			// dialog and the SMS first.
			if (powerSwitch.isChecked()) {
				saveDeepMode();
			} else {
				showCloseConfirmDialog();
			}
			break;

		default:
			break;
		}
	}

	private void saveDeepMode() {
	    showLoading(getString(R.string.dlg_msg_requesting_network));

	    String token = Prefs.getUserToken(context);
	    // The switch is read when the request is made: checked sends 1 and unchecked sends 0.
	    int deepOpen = powerSwitch.isChecked() ? 1 : 0;
	    WatchApi.createWatchService().updateSuperPowerModeResponse(token, watchId, deepOpen, new Callback<updateSuperPowerModeResponse>() {

	        @Override
	        public void success(updateSuperPowerModeResponse response, Response responseBody) {
	            handleSaved(response, responseBody);
	        }

	        public void handleSaved(updateSuperPowerModeResponse response, Response responseBody) {
	            hideLoading();
	            if (response.isFunctionOK()) {
	                System.out.println("--------------watchId--------------" + watchId);
	                ToastUtils.showToast(context, getString(R.string.save_success));
	                // The switch is read again when the response arrives, and that value is what
	                // the local table stores.
	                int deep = powerSwitch.isChecked() ? 1 : 0;
	                WatchDao.updateDeepModeByWatchId(watchId, deep);
	                finish();
	            } else { //not ok
	                TokenErrorHandler.handleErrorCode(SuperPowerSavingActivity.this, response.getResultCode());
	                ToastUtils.showToast(context, response.getResultMsg());
	            }
	        }

	        @Override
	        public void failure(RetrofitError error) {
	            hideLoading();
	            RetrofitError.Kind kind = error.getKind();
	            ToastUtils.showToast(context, getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());
	        }
	    });
	}
	
	private void sendCloseSms(long watchId) {
		Watch watch = WatchDao.getWatchByWatchId(watchId);
		
		SmsManager smsManager = SmsManager.getDefault();
		Intent sentIntent = new Intent(sentSmsAction);
		Intent deliveredIntent = new Intent(deliveredSmsAction);
		// Both PendingIntents use request code 0 and no flags. They differ only in their action,
		// which routes each one to its own receiver.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, sentIntent, 0);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, deliveredIntent, 0);
        
        String mobile = watch.getMobile();
        // A fixed command text, sent as a plain SMS to the mobile number stored for this watch in
        // the local table.
        String msgStr = "DEEPPW:CLOSE";
		
		System.out.println("----------------getMobile------------"+watch.getMobile());
		smsManager.sendTextMessage(mobile, null, msgStr, sentPI, deliveredPI);
		System.out.println("--------------sendUpdateSuperSaveMessage--------------");
	
	}
	
	private void showCloseConfirmDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle("温馨提醒");
		builder.setMessage("关闭此功能，本机将发一条普通短信通知手表，不会产生正常短信费之外的其它费用，请放心使用。是否同意？");
		builder.setPositiveButton("是",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//发送通知关闭超级省电的短信
				sendCloseSms(watchId);
			}
		});
		
		// Declining closes the dialog without sending an SMS or uploading anything, and the switch
		// stays off.
		builder.setNegativeButton("否", null);
		builder.show();
	}
}
