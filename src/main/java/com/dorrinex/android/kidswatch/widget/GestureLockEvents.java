package com.dorrinex.android.kidswatch.widget;

/**
 * 手势密码控件的回调
 */
public class GestureLockEvents {

    /**
     * GestureLockView calls one of these when the finger leaves the screen after passing at least
     * one point.
     */
    public interface GestureLockListener {
        /**
         * 设置模式下，手指离开屏幕后回调
         *
         * @param pattern 经过的点的序号（1-9）连成的字符串
         */
        void onPatternDrawn(String pattern);

        /**
         * 验证模式下，绘制的手势与密码不一致
         */
        void onVerifyFailure();

        /**
         * 验证模式下，绘制的手势与密码一致
         */
        void onVerifySuccess();
    }
}
