package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics' MobclickAgent (the channel is the manifest's UMENG_CHANNEL): told
 * when a screen resumes and pauses. Nothing is collected or sent.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
