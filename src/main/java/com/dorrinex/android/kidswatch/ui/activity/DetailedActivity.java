/*
 * Builds its only screen from createFragment, which returns a web view fragment made from the
 * launching intent's extras.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dorrinex.android.kidswatch.ui.activity.base.BaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.fragment.WebViewFragment;

/**
 * Shows a WebViewFragment built from this intent's extras, passed on unchanged.
 */
public class DetailedActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Fragment createFragment() {

		// When the launching intent has no extras, getExtras returns null, and that null is what
		// newInstance receives.
		return WebViewFragment.newInstance(getIntent().getExtras());
	}
}
