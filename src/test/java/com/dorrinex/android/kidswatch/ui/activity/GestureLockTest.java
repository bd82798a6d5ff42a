/*
 * Covers the gesture lock from the settings switch along three paths: setting a pattern in the
 * editor, verifying it when the home screen starts with the lock on, and turning it off with the
 * account password. Each test resets the stub server and signs a user in first. The lock state
 * lives in AppSettings and Prefs, which the tests both seed and check. The draw helper turns a
 * digit string into touch events on the grid, so every pattern goes through the real view.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.helper.AppSettings;
import com.dorrinex.android.kidswatch.ui.login.VerifyPasswordActivity;
import com.dorrinex.android.kidswatch.ui.view.CheckSwitchButton;
import com.dorrinex.android.kidswatch.util.Prefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubClient;

/** The gesture lock: set it, verify it when the app comes back, turn it off with the login password. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    @Rule
    public final TestRule settled = AppRunner.settledAfterEach();

    /**
     * Application context shared by the preference reads and writes in every test.
     */
    private final android.content.Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubClient.reset();
        // A signed-in account with a known password is needed by the third test, which submits
        // that password to turn the lock off.
        AppRunner.loggedIn("13700137000", "secret1", "Dad");
    }

    @Test
    public void turningTheLockOnNeedsTheSamePatternOfFourPointsTwice() {
        GestureActivity settings = Robolectric.buildActivity(GestureActivity.class).setup().get();
        ((CheckSwitchButton) settings.findViewById(R.id.checkswithcbutton_gesture)).performClick();
        Activity edit = AppRunner.follow();
        assertEquals(GestureEditActivity.class, edit.getClass());
        TextView tip = (TextView) edit.findViewById(R.id.text_tip);

        // A three-point pattern is refused with the minimum-points tip, and nothing is stored.
        draw(edit, "123");
        assertTrue(tip.getText().toString().contains("最少链接4个点"));
        // The first valid pattern is held for confirmation; a different second one brings the
        // mismatch tip and leaves the lock off.
        draw(edit, "1236");
        draw(edit, "1239");
        assertTrue(tip.getText().toString().contains("不一致"));
        assertFalse(AppSettings.getInstance(app).isGestureEnabled());
        // Repeating the first pattern confirms it: it is saved, the lock is enabled and the editor
        // finishes. The settings screen started afterwards shows the switch on.
        draw(edit, "1236");

        assertEquals("1236", Prefs.getGesturePassword(app));
        assertTrue(AppSettings.getInstance(app).isGestureEnabled());
        assertTrue(edit.isFinishing());
        Activity restarted = AppRunner.follow();
        assertTrue(((CheckSwitchButton) restarted.findViewById(R.id.checkswithcbutton_gesture)).isChecked());
    }

    @Test
    public void comingBackAsksForThePatternAndOnlyTheRightOneLetsTheUserIn() {
        // Lock enabled, pattern stored and the verify flag set: the home screen is expected to
        // react to this state by starting the verify screen.
        AppSettings.getInstance(app).setGestureEnabled(true);
        Prefs.saveGesturePassword(app, "1478");
        Prefs.saveGestureVerify(app, true);
        Robolectric.buildActivity(HomeActivity.class).setup();
        Intent started = AppRunner.nextStarted();
        // Home starts other screens too, so started intents are skipped until the verify screen's
        // intent comes up.
        while (!GestureVerifyActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = AppRunner.nextStarted();
        }
        Activity verify = AppRunner.start(started);

        // A wrong pattern keeps the screen open and the flag set; only the stored pattern finishes
        // it and clears the flag.
        draw(verify, "1236");
        assertFalse(verify.isFinishing());
        assertTrue(Prefs.isGestureVerified(app));
        draw(verify, "1478");
        assertTrue(verify.isFinishing());
        assertFalse(Prefs.isGestureVerified(app));
    }

    @Test
    public void theLoginPasswordTurnsTheLockOffAndAWrongOneKeepsIt() {
        AppSettings.getInstance(app).setGestureEnabled(true);
        Prefs.saveGesturePassword(app, "1478");
        GestureActivity settings = Robolectric.buildActivity(GestureActivity.class).setup().get();
        ((CheckSwitchButton) settings.findViewById(R.id.checkswithcbutton_gesture)).performClick();
        VerifyPasswordActivity verify = AppRunner.follow();

        submit(verify, "wrong-password");
        // The reply arrives asynchronously, so the test waits for the toast with the screen still
        // open before checking that the lock stayed on.
        AppRunner.waitUntil(() -> !verify.isFinishing() && org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertTrue(AppSettings.getInstance(app).isGestureEnabled());
        submit(verify, "secret1");
        AppRunner.waitUntil(verify::isFinishing);
        assertFalse(AppSettings.getInstance(app).isGestureEnabled());
    }

    /**
     * Types the password and presses the verify button; callers wait afterwards because the answer
     * is not immediate.
     */
    private static void submit(Activity screen, String password) {
        ((EditText) screen.findViewById(R.id.password_edit)).setText(password);
        screen.findViewById(R.id.login_verify).performClick();
    }

    /** Draws a pattern (points 1 to 9, row by row) on the screen's gesture grid and lifts the finger. */
    private static void draw(Activity screen, String pattern) {
        // The container's first child is the grid, and its width is split into three equal cells.
        View grid = ((ViewGroup) screen.findViewById(R.id.gesture_container)).getChildAt(0);
        float cell = grid.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        int action = MotionEvent.ACTION_DOWN;
        float x = 0, y = 0;
        // Digits map to cell centres: for '6', n is 5, giving column 2 and row 1, so x is 2.5
        // cells and y is 1.5 cells.
        for (char c : pattern.toCharArray()) {
            int n = c - '1';
            x = (n % 3 + .5f) * cell;
            y = (n / 3 + .5f) * cell;
            // The first point is sent as a press and each later one as a move, all stamped with
            // the same time.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            action = MotionEvent.ACTION_MOVE;
        }
        // The lift is sent at the last point drawn; an empty pattern would send only a lift at
        // 0,0.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // a refused pattern stays on the grid for 1.3 s
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
    }

    @Test
    public void cancellingTheEditorShowsTheLockStillOff() {
        GestureActivity settings = Robolectric.buildActivity(GestureActivity.class).setup().get();
        ((CheckSwitchButton) settings.findViewById(R.id.checkswithcbutton_gesture)).performClick();
        Activity edit = AppRunner.follow();
        // Cancelling finishes both the editor and the settings screen, and the settings screen
        // started after that still shows the switch off.
        edit.findViewById(R.id.text_cancel).performClick();
        assertTrue(edit.isFinishing());
        assertTrue(settings.isFinishing());
        Activity restarted = AppRunner.follow();
        assertFalse(((CheckSwitchButton) restarted.findViewById(R.id.checkswithcbutton_gesture)).isChecked());
    }
}
