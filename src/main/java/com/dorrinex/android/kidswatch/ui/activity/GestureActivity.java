/*
 * Settings screen for the gesture lock. Its switch shows the enabled flag stored in AppSettings,
 * and toggling it opens GestureEditActivity to draw a pattern or VerifyPasswordActivity when it is
 * turned off. The activity stores itself in the static gestureActivity field, which
 * GestureEditActivity uses to finish this screen and start a fresh copy, so the switch and row
 * visibility are read again from AppSettings.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.helper.AppSettings;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.login.VerifyPasswordActivity;
import com.dorrinex.android.kidswatch.ui.view.CheckSwitchButton;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

public class GestureActivity extends xBaseFragmentActivity implements View.OnClickListener{
	private CheckSwitchButton gestureSwitch;
	private Context context;
	/**
	 * Set to the latest instance in onCreate. GestureEditActivity calls finish on it, so a
	 * GestureActivity must have been created before the editor finishes or goes back.
	 */
	public static Activity gestureActivity;
	 RelativeLayout changeGestureLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_settings_layout);
		if (context == null) {
            context = this;
        }
		gestureActivity = this;
		initGestureViews(savedInstanceState);
		initTitle();
	}
	private void initTitle() {
		TitleBarView titleBarView = getTitleBar();
		if (titleBarView != null) {
			titleBarView.setTitle(R.string.settings_gesture_manager);
		}
	}
	private void openGestureEdit(){
		Intent intent = new Intent(this, GestureEditActivity.class);
		startActivity(intent);
	}
	private void openVerifyPassword(){
		Intent intent = new Intent(this, VerifyPasswordActivity.class);
		startActivity(intent);
	}
	public void initGestureViews(Bundle savedInstanceState) {
		gestureSwitch = (CheckSwitchButton) findViewById(R.id.checkswithcbutton_gesture);
		Log.v("dddddd", "SharedPreferencesManager is unchecked"+AppSettings.getInstance(GestureActivity.this).isGestureEnabled());
		// The checked state is set before the listener is attached, so this first setChecked opens
		// neither screen.
		gestureSwitch.setChecked(AppSettings.getInstance(GestureActivity.this).isGestureEnabled());
		gestureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning the switch on leads to drawing a new pattern, and turning it off leads
				// to password verification. The switch shows the new state right away, before
				// either screen has reported back.
				if(isChecked) {
					Log.v("ddddddttt", "read is checked");
					openGestureEdit();
				} else {
					Log.v("dddddd", "read is unchecked");
					openVerifyPassword();
				}
			}

		});
		
		changeGestureLayout = (RelativeLayout)findViewById(R.id.rl_change_gesture);
		changeGestureLayout.setOnClickListener(this);
		// The change-gesture row is shown only while the gesture lock is enabled in AppSettings.
		if(AppSettings.getInstance(this).isGestureEnabled()){
			changeGestureLayout.setVisibility(View.VISIBLE);
		}else{
			changeGestureLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_change_gesture:
			// Tapping the row opens the editor only while the switch is checked; otherwise it only
			// logs.
			if(gestureSwitch.isChecked()){
				openGestureEdit();
			}else{
				Log.v("dddddd", "rl_change_gesture is unchecked");
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
