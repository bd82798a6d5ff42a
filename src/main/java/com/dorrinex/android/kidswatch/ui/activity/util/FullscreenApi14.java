/*
 * Fullscreen strategy based on window flags. install lets content lay out over the whole screen
 * unless bit 1 of flags is set. Entering or exiting fullscreen toggles FLAG_FULLSCREEN only when
 * bit 2 is set, and the visible state and the change callback update at once, with no system round
 * trip.
 */
package com.dorrinex.android.kidswatch.ui.activity.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class FullscreenApi14 extends FullscreenHelper {
    protected FullscreenApi14(Activity activity, View contentView, int flags) {
        super(activity, contentView, flags);
    }

    /**
     * This class's own copy of the state; FullscreenApi11 declares a separate field and reads only
     * that one.
     */
    private boolean visible = true;


    @Override
    public void install() {
        if ((flags & 1) == 0) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void enterFullscreen() {
        if ((flags & 2) != 0) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The listener is told false on enter and true on exit, matching the value isVisible()
        // returns afterwards.
        listener.onFullscreenChanged(false);
        visible = false;
    }

    @Override
    public void exitFullscreen() {
        if ((flags & 2) != 0) {
            activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        listener.onFullscreenChanged(true);
        visible = true;
    }
}
