/*
 * Hosts the "more" settings screen. It is built the same way as SettingsActivity: the fragment
 * comes from createSettingsFragment and reads its preference XML through the hosting activity. The
 * difference is that the background comes from ThemeSettings each time the view is created, and
 * nothing is registered on the event bus.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.settings.ThemeSettings;
import com.dorrinex.android.kidswatch.ui.activity.base.BaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.fragment.SupportPreferenceFragment;

public class SettingsMoreActivity extends BaseFragmentActivity {
	
	public int getPreferenceXmlRes() {
		return R.xml.settings_more;
	}
	
	@Override
	public Fragment createSettingsFragment() {
		return new MoreFragment();
	}

	/**
	 * A public static class, so Android can re-create it by class name after a restore; it reads
	 * its xml through the activity.
	 */
	public static class MoreFragment extends SupportPreferenceFragment {
			@Override
			public View onCreateView(LayoutInflater inflater,
					ViewGroup container, Bundle savedInstanceState) {
				View v = super.onCreateView(inflater, container,
						savedInstanceState);
				// The theme is looked up on every view creation, so a theme change shows when the
				// view is next created.
				v.setBackgroundResource(ThemeSettings.getTitleColor(getActivity()));
				return v;
			}

			@Override
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				// Requires a SettingsMoreActivity host; any other activity makes this cast fail.
				addPreferencesFromResource(((SettingsMoreActivity) getActivity()).getPreferenceXmlRes());
			}

	}
}
