/*
 * A SwipeBackTransformer that finds the arrows and the label in the swipe-back layout and hides
 * the label when the view is created and on each reset. While swiping it sets the label's alpha
 * from the swipe offset. When the swipe completes, it finishes the activity with its own exit
 * animation.
 */
package com.hannesdorfmann.swipeback.transformer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.hannesdorfmann.swipeback.R;
import com.hannesdorfmann.swipeback.SwipeBack;
import com.hannesdorfmann.swipeback.util.MathUtils;

/**
 * Indicator that fades in its label while swiping and finishes the activity with a slide-out animation.
 */
public class DefaultSwipeBackTransformer implements SwipeBackTransformer {

	protected View arrowTop;
	protected View arrowBottom;

	protected TextView textView;

	@Override
	public void onSwipeBackViewCreated(SwipeBack swipeBack, Activity activity, View layout) {
		arrowTop = layout.findViewById(R.id.arrowTop);
		arrowBottom = layout.findViewById(R.id.arrowBottom);
		textView = (TextView) layout.findViewById(R.id.text);

		// Calling the reset here makes the label start invisible before any swipe.
		onSwipeBackReseted(swipeBack, activity);
	}

	@Override
	public void onSwipeBackCompleted(SwipeBack swipeBack, Activity activity) {

		// The overridePendingTransition call below has to come right after finish so its
		// animations replace the default exit.
		activity.finish();

		// Stau effekt und nach rechts rausfliegen
		activity.overridePendingTransition(R.anim.swipeback_stack_to_front, R.anim.swipeback_stack_right_out);

	}

	@Override
	@SuppressLint("NewApi")
	public void onSwipeBackReseted(SwipeBack swipeBack, Activity activity) {
		// View.setAlpha exists only from Honeycomb on; on older versions the label is left as it
		// is.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			textView.setAlpha(0);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onSwiping(SwipeBack swipeBack, float positionOffset,
			int positionOffsetPixels) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The offset and the ranges 0.5 to 1 and 0 to 1 are passed to MathUtils.mapPoint,
			// whose result becomes the label's alpha.
			textView.setAlpha(MathUtils.mapPoint(positionOffset, 0.50f, 1f, 0, 1));
		}

	}

}
