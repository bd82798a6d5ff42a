/*
 * Lets the user set a gesture password by drawing the same pattern twice on a GestureLockView. The
 * first valid drawing is kept in confirmedPattern and shown on the LockIndicator. The next drawing
 * is compared with it, and a match turns the gesture flag on in AppSettings, saves the pattern
 * through Prefs and returns to a fresh GestureActivity. isFirstDraw decides which step a drawing
 * belongs to, and the reset text puts it back to the first step.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.helper.AppSettings;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.dorrinex.android.kidswatch.widget.GestureLockEvents;
import com.dorrinex.android.kidswatch.widget.GestureLockView;
import com.dorrinex.android.kidswatch.widget.LockIndicator;

/**
 * 创建手势密码
 *
 * @ClassName GestureEditActivity
 */
public class GestureEditActivity extends Activity implements View.OnClickListener {
    private GestureLockView gestureView;
    private TextView tipText, resetText, cancelText, titleText;
    private LockIndicator lockIndicator;
    private FrameLayout gestureContainer;
    // 第一次绘制手势的标志
    private boolean isFirstDraw = true;
    private String firstPattern = null, confirmedPattern = null, lastPattern = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_edit);
        initViews();
        setListeners();
    }


    private void initViews() {
        titleText = (TextView) findViewById(R.id.text_title);
        cancelText = (TextView) findViewById(R.id.text_cancel);
        resetText = (TextView) findViewById(R.id.text_reset);
        resetText.setClickable(false);
        lockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
        tipText = (TextView) findViewById(R.id.text_tip);
        gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        // The lock view is built in code and placed into gestureContainer by setParentView. Each
        // finished drawing arrives as a string in onPatternDrawn.
        gestureView = new GestureLockView(this, false, "", new GestureLockEvents.GestureLockListener() {

            @Override
            public void onPatternDrawn(String pattern) {
                // Patterns that fail isValidPattern are rejected before the step check. The early
                // return leaves isFirstDraw unchanged, so the user repeats the same step.
                if (!isValidPattern(pattern)) {
                    tipText.setText(Html
                            .fromHtml("<font color='#c70c1e'>最少链接4个点，请重新输入</font>"));
                    gestureView.clearPattern(0);
                    return;
                }
                // After any valid drawing in either branch, isFirstDraw becomes false, so every
                // later drawing goes to the comparison branch until reset is tapped.
                if (isFirstDraw) {
                    // The first drawing becomes the reference and stays on the indicator. The
                    // reset text becomes clickable only now, because until now there is nothing to
                    // reset.
                    confirmedPattern = pattern;
                    // 手指离开屏幕后，显示用户刚才绘制的手势
                    showPattern(pattern);
                    gestureView.clearPattern(0);
                    resetText.setClickable(true);
                    resetText.setText(getString(R.string.reset_gesture_code));
                } else {
                    // A match is the only path that stores the password. It enables the flag,
                    // saves confirmedPattern, then leaves this screen.
                    if (pattern.equals(confirmedPattern)) {
                        // 手势密码设置成功
                        AppSettings.getInstance(
                                        GestureEditActivity.this)
                                .setGestureEnabled(true);
                        // 用户成功设置手势密码
                        Prefs.saveGesturePassword(GestureEditActivity.this, confirmedPattern);
                        Toast.makeText(GestureEditActivity.this, "设置成功", Toast.LENGTH_SHORT)
                                .show();
                        gestureView.clearPattern(0);
                        finish();
                        // Depends on GestureActivity.gestureActivity having been set. That screen
                        // is finished and a new one is started, so its switch reads the updated
                        // enabled flag.
                        GestureActivity.gestureActivity.finish();
                        startActivity(new Intent(GestureEditActivity.this, GestureActivity.class)
                                .putExtra("msg", "hello"));
                    } else {
                        tipText.setText(Html
                                .fromHtml("<font color='#c70c1e'>与上次绘制不一致，请重新绘制</font>"));
                        // 左右移动动画
                        Animation shakeAnimation = AnimationUtils.loadAnimation(
                                GestureEditActivity.this, R.anim.shake);
                        // The mismatched drawing stays visible for 1300 ms. confirmedPattern is
                        // kept, so the next drawing is compared against the same reference.
                        tipText.startAnimation(shakeAnimation);
                        // 保持绘制的线，1.3秒后清除
                        gestureView.clearPattern(1300);
                    }
                }
                // 已完成第一次绘制
                isFirstDraw = false;
            }

            @Override
            public void onVerifyFailure() {
            }

            @Override
            public void onVerifySuccess() {
            }
        });

        gestureView.setParentView(gestureContainer);
        // Starts with an empty indicator, since nothing has been drawn yet.
        showPattern("");
    }

    private void setListeners() {
        cancelText.setOnClickListener(this);
        resetText.setOnClickListener(this);
    }

    /**
     * 显示用户当前绘制的手势点
     *
     * @param pattern 手势password
     */
    private void showPattern(String pattern) {
        lockIndicator.setPath(pattern);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_cancel: // 取消
                onBackPressed();
                break;
            case R.id.text_reset: // 重新设置
                // Reset only returns to the first step and clears the indicator. confirmedPattern
                // keeps its old value until the next valid drawing overwrites it.
                isFirstDraw = true;
                showPattern("");
                tipText.setText(getString(R.string.set_gesture_pattern));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving without a match also replaces GestureActivity with a fresh instance, under the
        // same requirement that gestureActivity has been set. The new screen then reads the flag
        // again.
        GestureActivity.gestureActivity.finish();
        startActivity(new Intent(GestureEditActivity.this, GestureActivity.class).putExtra("msg", "hello"));
    }

    /**
     * A pattern counts as valid when it is non-empty and at least four characters long; for
     * example, "123" is rejected and "1234" is accepted.
     */
    private boolean isValidPattern(String pattern) {
        // 至少连接4个点
        return !TextUtils.isEmpty(pattern) && pattern.length() >= 4;
    }

}
