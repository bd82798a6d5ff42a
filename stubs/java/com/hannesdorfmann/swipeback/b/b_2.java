package com.hannesdorfmann.swipeback.b;

import android.app.Activity;
import android.view.View;

import com.hannesdorfmann.swipeback.SwipeBack;

/**
 * Stand-in for the SwipeBack library's transformer interface, under the obfuscated names the app's
 * a_2 implements: a(swipeBack, activity, view) when the swipe-back view is made, a(swipeBack,
 * activity) when the swipe completes, b(swipeBack, activity) when the view is reset, and
 * a(swipeBack, offset, offsetPixels) while the swipe moves.
 */
public interface b_2 {

    void a(SwipeBack swipeBack, Activity activity, View swipeBackView);

    void a(SwipeBack swipeBack, Activity activity);

    void b(SwipeBack swipeBack, Activity activity);

    void a(SwipeBack swipeBack, float positionOffset, int positionOffsetPixels);
}
