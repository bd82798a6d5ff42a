package com.stats.agent;

import android.content.Context;

/**
 * Stand-in for an analytics service's agent: told when a screen resumes and pauses. Nothing is
 * collected or sent.
 */
public class AnalyticsAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
