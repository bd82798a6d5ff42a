/*
 * Settings screen with two switches for message alerts, one for sound and one for vibration. Each
 * switch starts from the value AppSettings holds, and every change is written straight back to
 * AppSettings, so the screen has no save step.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.helper.AppSettings;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.CheckSwitchButton;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

/**
 * 消息设置：消息提醒的声音与振动两个开关，显示并保存AppSettings中的设置。
 */
public class InformationActivity extends xBaseFragmentActivity {
	private CheckSwitchButton voiceSwitch;
	private CheckSwitchButton vibrateSwitch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inform_settings);
		initSwitches();
		initTitle();
	}

	private void initTitle() {
		TitleBarView titleBarView = getTitleBar();
		// getTitleBar may return null. The title is then skipped rather than failing.
		if (titleBarView != null) {
			titleBarView.setTitle(R.string.settings_information_setting);
		}
	}

	private void initSwitches() {
		// Final so the two anonymous listeners can capture it.
		final AppSettings settings = AppSettings.getInstance(this);
		voiceSwitch = (CheckSwitchButton) findViewById(R.id.checkswitch_inform_voice);
		vibrateSwitch = (CheckSwitchButton) findViewById(R.id.checkswitch_inform_vibrate);
		// Set before the listeners are attached, so showing the stored state writes nothing.
		voiceSwitch.setChecked(settings.isVoiceInformEnabled());
		vibrateSwitch.setChecked(settings.isVibrateInformEnabled());
		voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stored on every toggle, so leaving the screen by any route keeps the last state.
				settings.setVoiceInformEnabled(isChecked);
			}
		});
		vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Vibration is stored independently of sound, so each combination of the two
				// switches is kept as set.
				settings.setVibrateInformEnabled(isChecked);
			}
		});
	}
}
