/*
 * Fullscreen strategy driven by system UI visibility flags. The constructor turns the caller's
 * flag bits into three masks: one to show the bars, one to hide them, and one whose bits mean the
 * bars are hidden. enterFullscreen and exitFullscreen only request a visibility. The listener set
 * by install then updates the action bar, the window flag, the change callback and the visible
 * field once the system reports the change, so install must run first or the state never changes.
 */
package com.dorrinex.android.kidswatch.ui.activity.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FullscreenApi11 extends FullscreenApi14 {
    private int showFlags = 0;
    private int hideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
    /**
     * Bits whose presence in a reported visibility counts as hidden. It starts with low profile
     * and gains hide-navigation in the constructor.
     */
    private int systemUiFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;

    protected FullscreenApi11(Activity activity, View contentView, int flags) {
        super(activity, contentView, flags);

        if ((flags & 2) != 0) {
            showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        // Mask 6 tests two bits, so a caller passing 2 alone also gets the navigation flags. For
        // example, flags 2 gives a hideFlags of low profile, both layout flags, fullscreen and
        // hide-navigation.
        if ((flags & 6) != 0) {
            showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            systemUiFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
    }

    /**
     * Changed only by the visibility callback, so isVisible() keeps the old value until the
     * system reports the change.
     */
    private boolean visible = true;

    @Override
    public void install() {
        //设置系统ui可见性变化的监听
        contentView.setOnSystemUiVisibilityChangeListener(systemUiListener);
    }

    @Override
    public void enterFullscreen() {
        //在listener里面设置
        contentView.setSystemUiVisibility(hideFlags);
    }

    @Override
    public void exitFullscreen() {
        //在listener里面设置
        contentView.setSystemUiVisibility(showFlags);
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    private View.OnSystemUiVisibilityChangeListener systemUiListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // Any overlap with systemUiFlags counts as hidden; for example, low profile alone is
            // enough even while navigation is still shown.
            if ((systemUiFlags & visibility) != 0) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {  // in jb or after, we don't hide actionbar
                    activity.getActionBar().hide();
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                listener.onFullscreenChanged(false);
                visible = false;
            } else {
                // Reapplies the show mask so the layout flags stay in place after the system has
                // cleared the hidden bits.
                contentView.setSystemUiVisibility(showFlags);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    activity.getActionBar().show();
                    activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                listener.onFullscreenChanged(true);
                visible = true;
            }
        }
    };
}
