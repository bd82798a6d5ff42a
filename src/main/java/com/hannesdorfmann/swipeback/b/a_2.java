package com.hannesdorfmann.swipeback.b;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.hannesdorfmann.swipeback.R;
import com.hannesdorfmann.swipeback.SwipeBack;

/**
 * Indicator that fades in its label while swiping and finishes the activity with a slide-out animation.
 */
public class a_2 implements b_2 {

	protected View a;
	protected View b;

	protected TextView c;

	@Override
	public void a(SwipeBack swipeBack, Activity activity, View layout) {
		a = layout.findViewById(R.id.arrowTop);
		b = layout.findViewById(R.id.arrowBottom);
		c = (TextView) layout.findViewById(R.id.text);

		b(swipeBack, activity);
	}

	@Override
	public void a(SwipeBack swipeBack, Activity activity) {

		activity.finish();

		// Stau effekt und nach rechts rausfliegen
		activity.overridePendingTransition(R.anim.swipeback_stack_to_front, R.anim.swipeback_stack_right_out);

	}

	@Override
	@SuppressLint("NewApi")
	public void b(SwipeBack swipeBack, Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			c.setAlpha(0);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void a(SwipeBack swipeBack, float positionOffset,
			int positionOffsetPixels) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			c.setAlpha(com.hannesdorfmann.swipeback.c.a_2.a(positionOffset, 0.50f, 1f, 0, 1));
		}

	}

}
