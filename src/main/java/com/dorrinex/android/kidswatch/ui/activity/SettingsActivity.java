/*
 * Hosts the general settings screen. BaseFragmentActivity obtains the fragment from
 * createSettingsFragment, and the fragment then loads its preferences from whatever XML resource
 * the hosting activity's getPreferenceXmlRes returns. The fragment paints its root view with the
 * main title colour. It stays registered on the application event bus from onAttach until
 * onDetach, so registrations are balanced across attach cycles.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.ui.activity.base.BaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.fragment.SupportPreferenceFragment;

public class SettingsActivity extends BaseFragmentActivity {
	
	
	public int getPreferenceXmlRes() {
		return R.xml.settings_general;
	}
	
	@Override
	public Fragment createSettingsFragment() {
		return new GeneralFragment();
	}

	/**
	 * A public static class, so Android can re-create it by class name after a restore; it reads
	 * its xml through the activity.
	 */
	public static class GeneralFragment extends SupportPreferenceFragment {
			
			@Override
			public View onCreateView(LayoutInflater inflater,
					ViewGroup container, Bundle savedInstanceState) {
				View v = super.onCreateView(inflater, container,
						savedInstanceState);
				v.setBackgroundResource(R.color.main_title_color);
				return v;
			}

			@Override
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				// The cast assumes the fragment is hosted by a SettingsActivity; under any other
				// activity it throws ClassCastException.
				addPreferencesFromResource(((SettingsActivity) getActivity()).getPreferenceXmlRes());
			}

			@Override
			public void onAttach(Activity activity) {
				super.onAttach(activity);
				// Paired with unregister in onDetach, so each attach registers exactly once.
				WatchApplication.getBus().register(this);
			}

			@Override
			public void onDetach() {
				super.onDetach();
				WatchApplication.getBus().unregister(this);
			}

	}
	
	
	
}
