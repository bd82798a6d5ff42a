package com.hannesdorfmann.swipeback;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Stand-in for the SwipeBack library's SwipeBack: attach(activity, position) puts it on an
 * activity, setContentView(layout) sets the activity's content view and setSwipeBackView(layout)
 * inflates the view that the swipe from the position's edge reveals. The stand-in tracks no swipe
 * gesture.
 */
public class SwipeBack {

    private final Activity activity;
    private final Position position;
    private View swipeBackView;

    private SwipeBack(Activity activity, Position position) {
        this.activity = activity;
        this.position = position;
    }

    public static SwipeBack attach(Activity activity, Position position) {
        return new SwipeBack(activity, position);
    }

    public SwipeBack setContentView(int layoutResId) {
        activity.setContentView(layoutResId);
        return this;
    }

    public SwipeBack setSwipeBackView(int layoutResId) {
        swipeBackView = LayoutInflater.from(activity).inflate(layoutResId, null);
        return this;
    }
}
