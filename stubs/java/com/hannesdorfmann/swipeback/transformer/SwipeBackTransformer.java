package com.hannesdorfmann.swipeback.transformer;

import android.app.Activity;
import android.view.View;

import com.hannesdorfmann.swipeback.SwipeBack;

/**
 * Stand-in for the SwipeBack library's SwipeBackTransformer, which the app's
 * DefaultSwipeBackTransformer implements: onSwipeBackViewCreated when the swipe-back view is made,
 * onSwipeBackCompleted when the swipe completes, onSwipeBackReseted when the view is reset, and
 * onSwiping while the swipe moves.
 */
public interface SwipeBackTransformer {

    void onSwipeBackViewCreated(SwipeBack swipeBack, Activity activity, View swipeBackView);

    void onSwipeBackCompleted(SwipeBack swipeBack, Activity activity);

    void onSwipeBackReseted(SwipeBack swipeBack, Activity activity);

    void onSwiping(SwipeBack swipeBack, float positionOffset, int positionOffsetPixels);
}
