/*
 * Shows one image, loaded with Picasso from the URL in the intent, in a zoomable PhotoView, with a
 * strip of controls shown and hidden by a FullscreenHelper. Whenever the helper reports the strip
 * visible, the listener slides it in (or just shows it on older versions) and schedules a hide
 * three seconds later. All hides go through a single Handler runnable that calls enterFullscreen;
 * touches on the button, the post-create call and the listener each restart it, and onDestroy
 * removes it.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.activity.util.FullscreenHelper;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewActivity extends Activity  {

    private String fullSizeUrl;
    private String previousSizeUrl;

    @InjectView(R.id.iv_photo_view) PhotoView mIvPhotoView;
    @InjectView(R.id.dummy_button) Button mDummyButton;
    @InjectView(R.id.fullscreen_content_controls) LinearLayout mFullscreenContentControls;

    private FullscreenHelper controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        ButterKnife.inject(this);
        /**
         * Obtain the url from intent.
         */
        Intent intent = this.getIntent();
        // getStringExtra gives null when the extra is absent.
        fullSizeUrl =intent.getStringExtra("full_size");
        previousSizeUrl =intent.getStringExtra("previous_size");

        /**
         * Use Square picasso to show the picture in the zoomable photo view.
         */
        Picasso.with(this)
                .load(fullSizeUrl)
                .into(mIvPhotoView);

        controller =
                FullscreenHelper.create(this, mFullscreenContentControls, 6);
        controller.install();
        controller.setListener(new FullscreenHelper.OnFullscreenChangeListener() {

            int contentHeight;
            int animDuration;

            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
            @Override
            public void onFullscreenChanged(boolean visible) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    // A zero value means not yet read; getHeight is zero before layout, so the
                    // height is read again on each call until it is non-zero.
                    if (contentHeight == 0) {
                        contentHeight = mFullscreenContentControls.getHeight();
                    }
                    if (animDuration == 0) {
                        animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
                    }
                    // While visible the strip sits at its own position (0). Otherwise it is pushed
                    // down by its own height.
                    mFullscreenContentControls.animate().translationY(visible ? 0 : contentHeight).setDuration(animDuration);
                } else {
                    mFullscreenContentControls.setVisibility(visible ? View.VISIBLE : View.GONE);
                }

                // schedule auto-hide while the controls are shown
                if (visible) {
                    scheduleHide(3000);
                }
            }
        });
        mFullscreenContentControls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the strip flips it between shown and hidden.
                controller.toggle();
            }
        });
        // touching the button postpones the auto-hide
        findViewById(R.id.dummy_button).setOnTouchListener(touchListener);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A short first delay hides the controls right after the screen appears.
        scheduleHide(100);
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            scheduleHide(3000);
            // Returning false leaves the touch unconsumed, so the button still handles it
            // normally.
            return false;
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so the hide runs on the UI
     * thread.
     */
    Handler handler = new Handler();
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            controller.enterFullscreen();
        }
    };

    private void scheduleHide(final int delayMillis) {
        // Removing first keeps at most one hide pending, so each call restarts the countdown: a
        // touch 2.5 s into a 3000 ms wait moves the hide to 3 s after the touch.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, delayMillis);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending hide so enterFullscreen does not run after the activity is destroyed.
        handler.removeCallbacks(hideRunnable);
        super.onDestroy();
    }

}
