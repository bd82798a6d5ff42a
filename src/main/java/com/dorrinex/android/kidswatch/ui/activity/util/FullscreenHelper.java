/*
 * Abstract base for toggling fullscreen. create picks a concrete strategy by SDK level, subclasses
 * implement the four abstract operations, and toggle switches between entering and exiting. The
 * activity, content view and flag bits are stored once here for all subclasses. Callers create a
 * helper, may call setListener, and then call install before toggling.
 */
package com.dorrinex.android.kidswatch.ui.activity.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public abstract class FullscreenHelper {
    public static FullscreenHelper create(Activity activity, View contentView, int flags) {
        // Devices at HONEYCOMB or later get FullscreenApi11; older ones get FullscreenApi14.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new FullscreenApi11(activity, contentView, flags);
        } else {
            return new FullscreenApi14(activity, contentView, flags);
        }
    }

    protected Activity activity;
    protected View contentView;
    protected int flags;

    protected FullscreenHelper(Activity activity, View contentView, int flags) {
        this.activity = activity;
        this.contentView = contentView;
        this.flags = flags;
    }

    /**
     * isVisible() starts true and enterFullscreen clears it, so toggle() hides the bars while
     * it is true and shows them otherwise.
     */
    public void toggle() {
        if (isVisible()) {
            enterFullscreen();
        } else {
            exitFullscreen();
        }
    }

    // override me
    public abstract void install();

    // override me
    public abstract boolean isVisible();

    // override me
    public abstract void enterFullscreen();

    // override me
    public abstract void exitFullscreen();

    /**
     * Never null: it starts as noopListener and setListener maps null back to it, so subclasses
     * call it without a check.
     */
    protected OnFullscreenChangeListener listener = noopListener;

    public void setListener(OnFullscreenChangeListener listener) {
        this.listener = listener != null ? listener : noopListener;
    }

    public interface OnFullscreenChangeListener {
        void onFullscreenChanged(boolean visible);
    }

    /**
     * One shared instance for every helper, and it ignores each callback.
     */
    private static OnFullscreenChangeListener noopListener = new OnFullscreenChangeListener() {
        @Override
        public void onFullscreenChanged(boolean visible) {
        }
    };
}
