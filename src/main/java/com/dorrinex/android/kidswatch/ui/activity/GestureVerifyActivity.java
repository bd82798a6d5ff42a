/*
 * Shows a gesture lock pad that checks the drawn pattern against the gesture password stored in
 * Prefs. GestureLockView does the drawing and the comparing, and it reports through the listener.
 * On success the stored verify flag is cleared and the screen closes. On failure a red warning is
 * shown and shaken, and the pattern is cleared after a delay so the user can draw again. The view
 * is given its container only after the listener is in place.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.dorrinex.android.kidswatch.widget.GestureLockEvents;
import com.dorrinex.android.kidswatch.widget.GestureLockView;

/**
 * 验证手势密码：HomeActivity在手势锁开启且需要验证(gesture_verify)时打开。
 * 绘制正确则清除gesture_verify并回到应用，错误则提示后重新绘制。
 *
 * @ClassName GestureVerifyActivity
 */
public class GestureVerifyActivity extends Activity {
    private GestureLockView gestureView;
    private TextView tipText;
    private FrameLayout gestureContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_verify);
        initViews();
    }

    private void initViews() {
        tipText = (TextView) findViewById(R.id.text_tip);
        gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        gestureView = new GestureLockView(this, true, Prefs.getGesturePassword(this), new GestureLockEvents.GestureLockListener() {

            // Verification relies only on the success and failure callbacks, so nothing is done
            // per drawing.
            @Override
            public void onPatternDrawn(String pattern) {
            }

            @Override
            public void onVerifySuccess() {
                // 验证通过，回到应用前不再要求验证
                Prefs.saveGestureVerify(GestureVerifyActivity.this, false);
                // Finishing starts nothing new; the user is back on the screen underneath.
                finish();
            }

            @Override
            public void onVerifyFailure() {
                // Html.fromHtml renders the font tag, turning the wrong-pattern text red.
                tipText.setText(Html.fromHtml("<font color='#c70c1e'>"
                        + getString(R.string.gesture_verify_wrong) + "</font>"));
                // 左右移动动画
                Animation shakeAnimation = AnimationUtils.loadAnimation(
                        GestureVerifyActivity.this, R.anim.shake);
                tipText.startAnimation(shakeAnimation);
                // 保持绘制的线，1.3秒后清除，然后可重新绘制
                gestureView.clearPattern(1300);
            }
        });

        gestureView.setParentView(gestureContainer);
    }
}
