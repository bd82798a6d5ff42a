package com.dorrinex.android.kidswatch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;

import com.dorrinex.android.kidswatch.util.Prefs;
import com.google.gson.JsonObject;

import stubserver.StubClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Test support: runs the app's screens as the system would, waiting for the stand-in server's answers. */
public final class AppRunner {

    private AppRunner() {
    }

    /** Runs the main looper (its clock moving on) until the condition holds, for at most 15 s of real time. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    public static Intent nextStarted() {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication())
                .peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the next activity the app asks for. */
    public static <T extends Activity> T follow() {
        return start(nextStarted());
    }

    /** The texts of the visible TextViews under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Registers a user on the stand-in server and leaves the app logged in as that user, with the prefs that a
     * password login writes. Returns the server's answer ({userId, token}).
     */
    public static JsonObject loggedIn(String mobile, String password, String nickName) {
        JsonObject user = StubClient.addUser(mobile, password, nickName);
        android.content.Context app = RuntimeEnvironment.getApplication();
        Prefs.saveMobilePhone(app, mobile);
        Prefs.saveUid(app, user.get("userId").getAsLong());
        Prefs.saveUserToken(app, user.get("token").getAsString(), -1L);
        Prefs.saveUserPassword(app, password);
        return user;
    }
}
