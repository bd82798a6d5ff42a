/*
 * Shows a watch's call-limit flag as an on/off switch and sends each change made by the user to
 * the watch service. onCreate binds the views, reads the watch id and loads the current flag. The
 * load handler sets the switch with showingLoaded raised, so the switch listener updates the texts
 * but sends nothing. A user toggle updates limitState and the two texts, then saves limitState. If
 * the server refuses the save, the switch is set back, again with the flag raised.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.server.bean.CallLimitResponse;
import com.dorrinex.android.kidswatch.server.bean.VoidResponse;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.CheckSwitchButton;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.RetrofitError.Kind;
import retrofit.client.Response;

/**
 * 
 * 类描述 : 通话限制<br/>
 */
public class CallLimitActivity extends xBaseFragmentActivity {




	// 开关
	private CheckSwitchButton callSavingSwitch;
	// 开启时显示
	private TextView openShow;
	// 关闭时显示
	private TextView closeShow;

	// 话费开关
	private int limitState = 0;

	private long watchId;

	// True while the load handler sets the switch: showing the loaded state sends nothing.
	private boolean showingLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_limit);

		bindViews();
	
		// Runs after bindViews because loadCallLimit's response handler writes to
		// callSavingSwitch, openShow and closeShow.
		initWatchId();
		
		
	}
	private void initWatchId() {
		 // The watch id comes from the "intent_watch_id" extra and is 0 when the extra is missing;
		 // both service calls send it as a decimal string.
		 watchId = getIntent().getLongExtra(
				"intent_watch_id", 0);
		 loadCallLimit();
    }



	private void bindViews() {
		// 话费开关
		callSavingSwitch = (CheckSwitchButton) findViewById(R.id.checkswithcbutton_call_saving);
		callSavingSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The texts and limitState are updated before the save, so saveCallLimit
						// sends the state the user just chose.
						updateSwitchViews(isChecked);
						if (!showingLoaded) saveCallLimit();
					}
				});
		openShow = (TextView) findViewById(R.id.tv_super_call_openshow);
		closeShow = (TextView) findViewById(R.id.tv_super_call_closeshow);
		
		super.getTitleBar().setTitle(R.string.text_call_limit);
	
	}

	private void loadCallLimit()
	{
		// Each callback path calls hideLoading, so the progress dialog opened here closes on
		// success, on refusal and on failure.
		showLoading(getResources().getString(R.string.dlg_msg_requesting_network));
		String token = Prefs.getUserToken(context);
		WatchApi.createWatchService().getCallLimit(watchId+"", token, new Callback<CallLimitResponse>() {

			@Override
			public void success(CallLimitResponse result, Response response) {
				handleLoadResponse(result,response);
			}

			private void handleLoadResponse(CallLimitResponse result,
					Response response) {
				hideLoading();
				// A refused load shows the server's message and leaves the switch and limitState
				// as they were; a success with null data also changes nothing.
				if(result.isFunctionOK())
				{
					if(result.getData()!=null)
					{
						showingLoaded = true;
						// Any confInfo other than "0" counts as on. For example, "0" gives switch
						// off, limitState 0 and closeShow visible, while "1" gives switch on,
						// limitState 1 and openShow visible. updateSwitchViews is called directly
						// so that limitState and the texts match whether or not setChecked runs
						// the listener.
						if(result.getData().getConfInfo().equals("0"))
						{
							callSavingSwitch.setChecked(false);
							updateSwitchViews(false);
						}
						else
						{
							callSavingSwitch.setChecked(true);
							updateSwitchViews(true);
						}
						showingLoaded = false;
					}
				}
				else{
					//失败
					ToastUtils.showToast(context, result.getResultMsg());
					
				}
			}

			@Override
			public void failure(RetrofitError error) {
				hideLoading();
				// The toast shows the default server error text followed by the ordinal of the
				// Retrofit error kind.
				Kind kind = error.getKind();
				ToastUtils.showToast(context,
						context.getString(R.string.server_error_DEFAULT)
								+ "error code:" + kind.ordinal());
				
			}
		});

		
	}
	
	/**
	 * Exactly one of openShow and closeShow is visible afterwards; INVISIBLE rather than GONE
	 * keeps the hidden text's space in the layout.
	 */
	private void updateSwitchViews(boolean open) {
		if (open) {
			limitState = 1;
			closeShow.setVisibility(View.INVISIBLE);
			openShow.setVisibility(View.VISIBLE);
		} else {
			limitState = 0;
			closeShow.setVisibility(View.VISIBLE);
			openShow.setVisibility(View.INVISIBLE);
		}
	}

	private void saveCallLimit()
	{
		showLoading(getResources().getString(R.string.dlg_msg_requesting_network));
		String token = Prefs.getUserToken(context);
		WatchApi.createWatchService().setUpdateCallLimit(watchId+"", token, limitState,new Callback<VoidResponse> (){

			@Override
			public void success(VoidResponse result, Response response) {
				 handleSaveResponse(result,response);
				
				
			}

			private void handleSaveResponse(VoidResponse result, Response response) {
				hideLoading();
				// A successful save changes nothing further on screen; a refused save is told
				// and the switch goes back to the state it had.
				if(result.isFunctionOK())
				{
				
				}
				else{
					ToastUtils.showToast(context, result.getResultMsg());
					showingLoaded = true;
					// limitState still holds the refused value, so checking its opposite restores
					// the old state. For example, a refused turn-on (limitState 1) calls
					// setChecked(false); the listener resets limitState to 0 and, with the flag
					// raised, sends nothing.
					callSavingSwitch.setChecked(limitState == 0);
					showingLoaded = false;
				}
				
			}

			@Override
			public void failure(RetrofitError error) {
				hideLoading();
				Kind kind = error.getKind();
				ToastUtils.showToast(context,
						context.getString(R.string.server_error_DEFAULT)
								+ "error code:" + kind.ordinal());
				
			}
			
		});
		
		
	}
	
	
}
