/*
 * Robolectric tests that drive the add-a-watch flow screen by screen against the stub server. Each
 * test logs a user in, opens HomeActivity, fires its add menu item, feeds a URL through
 * QrCodeScanner.showCode, and moves on to each activity started after that with AppRunner.follow.
 * Results are then checked in WatchDao, in toasts and in the home screen's watch list. scan walks
 * from the home menu to the code screen. answer swaps the saved token to the admin's, delivers her
 * pending message, clicks a dialog button, then swaps back and delivers the reply to the asking
 * user. Every test starts after StubClient.reset and ends under the settled rule.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.server.database.WatchDao;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import capture.QrCodeScanner;
import stubserver.StubClient;

/** Adding a watch: the capture screen, the code screens, the wait screen and the admin's approval. */
@RunWith(RobolectricTestRunner.class)
public class BindWatchTest {

    /**
     * AppRunner's rule is held as a field so JUnit applies it to every test in this class.
     */
    @Rule
    public final TestRule settled = AppRunner.settledAfterEach();

    /**
     * Tests append a digit, so URL + 2 reads ".../SN150002"; the tests that bind through URL + 2
     * and URL + 3 then expect watch ids 1002 and 1003.
     */
    private static final String URL = "http://qr.watch-service.example/w/SN15000";
    /**
     * The application context, used to read string resources for comparison with toasts and button
     * labels.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test starts from a reset stub server and then adds only the users, bindings and
        // failures it needs.
        StubClient.reset();
    }

    @Test
    public void aNewWatchIsBoundFromItsQrCodeAndTheUserIsItsAdmin() {
        // Unlike the approval tests below, no one is bound to this watch before the scan.
        AppRunner.loggedIn("13800138001", "secret1", "Dad");
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
        // scan goes home menu, then capture screen, then code screen.
        WatchCodeVerifyActivityOld code = scan(first.get(), URL + 1);
        ((EditText) code.findViewById(R.id.edit_watch_mobile)).setText("13900001001");
        // The add is pressed with a watch number filled in.
        code.findViewById(R.id.button_settings_add).performClick();
        // The started intent is taken before the old HomeActivity is torn down, so it can be
        // replayed as the new home screen.
        Intent next = AppRunner.nextStarted();
        // The add restarts the home screen, so the old one must already be finishing.
        assertTrue(first.get().isFinishing());
        // The old screen is driven through pause, stop and destroy before the new one starts, as
        // the system would do.
        first.pause().stop().destroy();
        HomeActivity home = AppRunner.start(next);
        // The binding reaches WatchDao asynchronously, so the test waits for it instead of
        // asserting at once.
        AppRunner.waitUntil(() -> WatchDao.findAllWatch().size() == 1);
        // The single stored watch has user type 3.
        assertEquals(3, WatchDao.findAllWatch().get(0).getUserType());
        assertEquals(1, ((ListView) home.findViewById(R.id.watch_avatar_button_list)).getCount());
    }

    @Test
    public void aWatchWithAnAdminIsBoundWhenTheAdminApproves() {
        // Mum is created and bound to watch 1002 first, so Dad's add has to go through her.
        JsonObject mum = StubClient.addUser("13800138002", "secret2", "Mum");
        StubClient.bind("13800138002", 1002);
        // loggedIn returns Dad's JSON; answer reads his token and userId from it.
        JsonObject dad = AppRunner.loggedIn("13800138001", "secret1", "Dad");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        WatchCodeVerifyActivityOld code = scan(home.get(), URL + 2);
        // No watch number is typed here; this add leads to the request screen instead of binding
        // straight away.
        code.findViewById(R.id.button_settings_add).performClick();
        WatchCodeVerifyActivity ask = AppRunner.follow();
        // The request screen names the existing admin as "Mum 13800138002".
        assertTrue(((TextView) ask.findViewById(R.id.add_watch_text)).getText().toString().contains("Mum 13800138002"));
        ask.findViewById(R.id.button_bind_require).performClick();
        BindActivity wait = AppRunner.follow();
        // answer switches to Mum's token, approves in the dialog, then switches back to Dad and
        // delivers her reply.
        answer(mum, dad, AlertDialog.BUTTON_POSITIVE);
        // After approval, the wait screen, the request screen and the code screen all close.
        AppRunner.waitUntil(() -> wait.isFinishing() && ask.isFinishing() && code.isFinishing());
        // Pausing and resuming makes the home screen reload its list.
        home.pause().resume();
        assertEquals(1002, WatchDao.findAllWatch().get(0).getWatchId());
        assertEquals(1, ((ListView) home.get().findViewById(R.id.watch_avatar_button_list)).getCount());
    }

    @Test
    public void aRefusalClosesTheWaitAndLeavesTheListEmpty() {
        JsonObject mum = StubClient.addUser("13800138002", "secret2", "Mum");
        StubClient.bind("13800138002", 1002);
        JsonObject dad = AppRunner.loggedIn("13800138001", "secret1", "Dad");
        WatchCodeVerifyActivityOld code = scan(Robolectric.buildActivity(HomeActivity.class).setup().get(), URL + 2);
        code.findViewById(R.id.button_settings_add).performClick();
        // The request screen is needed only to press its button, so it is not kept.
        AppRunner.<WatchCodeVerifyActivity>follow().findViewById(R.id.button_bind_require).performClick();
        BindActivity wait = AppRunner.follow();
        // Same flow as the approval test, but Mum presses the negative button.
        answer(mum, dad, AlertDialog.BUTTON_NEGATIVE);
        AppRunner.waitUntil(wait::isFinishing);
        // A refusal stores no watch.
        assertTrue(WatchDao.findAllWatch().isEmpty());
    }

    @Test
    public void aWatchIsAddedWithItsNumberAndSmsCodeAndAWrongCodeIsRefused() {
        AppRunner.loggedIn("13800138001", "secret1", "Dad");
        WatchCodeVerifyActivityOld code = scan(Robolectric.buildActivity(HomeActivity.class).setup().get(), URL + 3);
        ((EditText) code.findViewById(R.id.edit_watch_mobile)).setText("13900001003");
        // Save with a number but no code asks the server for a code; the wait ends once the stub
        // holds one for that number.
        code.findViewById(R.id.button_settings_save).performClick();
        AppRunner.waitUntil(() -> StubClient.verifyCode("13900001003") != null);
        ((EditText) code.findViewById(R.id.edit_watch_sms_code)).setText("000000");
        code.findViewById(R.id.button_settings_save).performClick();
        AppRunner.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) code.findViewById(R.id.edit_watch_sms_code)).setText(StubClient.verifyCode("13900001003"));
        code.findViewById(R.id.button_settings_save).performClick();
        // nextScreen gives the class name of the started activity; a correct code returns to
        // HomeActivity.
        assertEquals(HomeActivity.class.getName(), AppRunner.nextScreen());
        assertEquals(1003, WatchDao.findAllWatch().get(0).getWatchId());
    }

    /** A code request that fails stops the countdown, on the add screen and on the number change screen. */
    @Test
    public void aFailedCodeRequestStopsTheCountdown() {
        // Dad is signed in with watch 1001 already his, which the change screen below needs.
        AppRunner.signIn("13800138001", "Dad", 1001);
        // Every code request now fails, on both screens.
        StubClient.fail("/user/getVerifyCode");
        WatchCodeVerifyActivityOld add = scan(Robolectric.buildActivity(HomeActivity.class).setup().get(), URL + 3);
        // The number-change screen is opened directly, with extras that select changing watch
        // 1001's number.
        WatchCodeVerifyActivity change = Robolectric.buildActivity(WatchCodeVerifyActivity.class, new Intent()
                .putExtra("action_modify_watch_mobile", true).putExtra("action_modify_watch_id", 1001L)).setup().get();
        // Both screens go through the same steps.
        for (Activity screen : new Activity[] {add, change}) {
            ((EditText) screen.findViewById(R.id.edit_watch_mobile)).setText("13900001003");
            TextView button = (TextView) screen.findViewById(R.id.button_settings_save);
            button.performClick();
            // The label returns to get_code once the failure comes back.
            AppRunner.waitUntil(() -> button.getText().toString().equals(app.getString(R.string.get_code)));
            // Advancing the main looper by 3 seconds would change the label if a countdown were
            // still running; it still reads get_code.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(app.getString(R.string.get_code), button.getText().toString());
        }
    }

    @Test
    public void anUnknownQrCodeIsRefusedAndTheCameraReadsAgain() {
        AppRunner.loggedIn("13800138001", "secret1", "Dad");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_watch_manager_add);
        MipcaActivityCapture capture = AppRunner.follow();
        // "hello" is not a watch URL, so the capture screen shows its invalid-code toast and stays
        // open.
        QrCodeScanner.showCode("hello");
        AppRunner.waitUntil(() -> app.getString(R.string.capture_watch_url_invalid).equals(ShadowToast.getTextOfLatestToast()));
        // A valid URL on the same capture screen then opens the code screen.
        QrCodeScanner.showCode(URL + 4);
        assertEquals(WatchCodeVerifyActivityOld.class.getName(), AppRunner.nextScreen());
        // The capture screen closes once it has opened the code screen.
        assertTrue(capture.isFinishing());
    }

    @Test
    public void withFourWatchesAddSaysTheLimit() {
        AppRunner.loggedIn("13800138001", "secret1", "Dad");
        // Binds watches 1001 to 1004 inclusive, four in all.
        for (long watchId = 1001; watchId <= 1004; watchId++) {
            StubClient.bind("13800138001", watchId);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home screen must load all four before its add checks the count.
        AppRunner.waitUntil(() -> WatchDao.findAllWatch().size() == 4);
        shadowOf(home).clickMenuItem(R.id.action_watch_manager_add);
        assertEquals(app.getString(R.string.text_watch_bind_limit), ShadowToast.getTextOfLatestToast());
        // At the limit, only a toast appears and no activity is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** The home menu's "add" opens the capture, which reads the watch's QR code and opens the code screen. */
    private WatchCodeVerifyActivityOld scan(HomeActivity home, String watchUrl) {
        // Opens the capture screen from the home menu.
        shadowOf(home).clickMenuItem(R.id.action_watch_manager_add);
        // The capture screen is followed so it starts; its instance is not needed.
        AppRunner.follow();
        QrCodeScanner.showCode(watchUrl);
        // The URL just shown makes the capture screen open the code screen, which is returned.
        return AppRunner.follow();
    }

    /**
     * The admin's phone gets the request as a chat message, she answers in HomeActivity's dialog with the button,
     * and the answer's message reaches the asking phone.
     */
    private void answer(JsonObject admin, JsonObject asking, int button) {
        // Makes the admin the current user, so the messages delivered next are handled as on her
        // phone.
        Prefs.saveUserToken(app, admin.get("token").getAsString(), -1L);
        // Exactly one message waits for her: the request.
        assertEquals(1, AppRunner.deliver(StubClient.messages(admin.get("userId").getAsLong())));
        // The dialog is recognised by a message starting with "Dad", the asking user's name in
        // these tests.
        AppRunner.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog
                .getLatestAlertDialog()).getMessage().toString().startsWith("Dad"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // A one-element array, because the lambda below can only capture effectively final locals;
        // it keeps the messages it fetched.
        JsonArray[] answer = new JsonArray[1];
        AppRunner.waitUntil(() -> (answer[0] = StubClient.messages(asking.get("userId").getAsLong())).size() > 0);
        // Back to the asking user, who receives the admin's single answer.
        Prefs.saveUserToken(app, asking.get("token").getAsString(), -1L);
        assertEquals(1, AppRunner.deliver(answer[0]));
    }
}
