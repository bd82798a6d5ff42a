/*
 * Exercises the power saving and super power saving screens of watch 1001 against the stub server.
 * Each test signs in, starts a screen for the watch, waits for its first server answer, changes
 * switches and times, and saves. It then checks the request bodies the stub recorded and what a
 * fresh screen shows. The super power test also checks the stored watch row. For turning that mode
 * off, it checks the text message sent to the watch and fires that message's sent result.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import static com.dorrinex.android.kidswatch.AppRunner.answered;
import static com.dorrinex.android.kidswatch.AppRunner.forWatch;
import static com.dorrinex.android.kidswatch.AppRunner.sent;
import static com.dorrinex.android.kidswatch.AppRunner.startForWatch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.CheckBox;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.AppRunner.Reply;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.server.bean.VoidResponse;
import com.dorrinex.android.kidswatch.server.bean.setOpenWatchTimerResponse;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.dorrinex.android.kidswatch.server.database.WatchDao;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Arrays;
import java.util.List;

import stubserver.StubClient;

/** Power saving and super power saving of watch 1001. */
@RunWith(RobolectricTestRunner.class)
public class PowerSavingActivityTest {

    @Rule
    public final TestRule settled = AppRunner.settledAfterEach();

    @Before
    public void setUp() {
        StubClient.reset();
    }

    @Test
    public void adminSavesTheSavingWindowAndTheTimerAndSeesThemAgain() {
        AppRunner.signIn("13800138000", "Mum", 1001);
        PowerSavingActivity screen = startForWatch(PowerSavingActivity.class, 1001);
        // Edits are made only after the timer answer has arrived, so they apply on top of what the
        // screen loaded.
        AppRunner.waitUntil(answered("/watch/getOpenWatchTimer"));
        screen.findViewById(R.id.checkswithcbutton_power_saving).performClick();
        // The start is picked as 7:05 and reaches the request as 0705; the end stays at 1800 in
        // the expected body.
        AppRunner.pickTime(screen, R.id.action_item_power_saving_time_start, 7, 5);
        screen.findViewById(R.id.checkswithcbutton_power_savingonoff).performClick();
        // The power-on time of 6:30 belongs to the timer setting, and the next screen shows it as
        // 06:30.
        AppRunner.pickTime(screen, R.id.action_item_power_on_time, 6, 30);
        screen.findViewById(R.id.button_settings_save).performClick();
        AppRunner.waitUntil(screen::isFinishing);
        // Only the first recorded setSavingPower body is read; its fields carry the mode, start
        // and end.
        assertTrue(sent("/watch/setSavingPower").get(0).contains("savingMode=OPEN&openTimeStart=0705&openTimeEnd=1800"));

        PowerSavingActivity again = startForWatch(PowerSavingActivity.class, 1001);
        // Waits for the second timer fetch, the one made by the new screen, and for the latest
        // dialog to close before reading controls.
        AppRunner.waitUntil(() -> sent("/watch/getOpenWatchTimer").size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((CheckBox) again.findViewById(R.id.checkswithcbutton_power_saving)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.checkswithcbutton_power_savingonoff)).isChecked());
        List<String> texts = AppRunner.texts(again.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("07:05", "18:00", "06:30")));
    }

    @Test
    public void theServersIntervalIsSavedBackAndATimerWithoutSettingsShowsTheDefaults() {
        AppRunner.signIn("13800138000", "Mum", 1001);
        String token = Prefs.getUserToken(RuntimeEnvironment.getApplication());
        Reply<VoidResponse> saving = new Reply<>();
        // The settings are written straight through the API first, with an interval of 30 and an
        // empty timer list, so the screen starts from server data it did not create.
        WatchApi.createWatchService().setSavingPower(token, 1001, "OPEN", "0800", "1800", 30, saving);
        // Both writes are awaited before the screen starts, so it loads them.
        saving.get();
        Reply<setOpenWatchTimerResponse> timer = new Reply<>();
        WatchApi.createWatchService().setOpenWatchTimer(token, 1001, true, "[]", timer);
        timer.get();

        PowerSavingActivity screen = startForWatch(PowerSavingActivity.class, 1001);
        AppRunner.waitUntil(answered("/watch/getOpenWatchTimer"));
        List<String> texts = AppRunner.texts(screen.getWindow().getDecorView());
        // 08:00 and 18:00 come from the saved window; 12:00 is what the screen is expected to show
        // for a timer list with no entries.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("08:00", "12:00", "18:00")));
        screen.findViewById(R.id.button_settings_save).performClick();
        AppRunner.waitUntil(screen::isFinishing);
        // Index 1 is the save from the screen, after the direct write at index 0; it must carry
        // back the interval of 30 that the screen never showed.
        assertTrue(sent("/watch/setSavingPower").get(1).contains("intervalTime=30"));
    }

    @Test
    public void aUserWhoIsNotTheAdminHasNoSaveButton() {
        // With another account bound to the watch first, the signed-in account is not its admin,
        // and neither screen shows a save button.
        StubClient.addUser("13800138001", "secret1", "Dad");
        StubClient.bind("13800138001", 1001);
        AppRunner.signIn("13800138000", "Mum", 1001);
        assertFalse(startForWatch(PowerSavingActivity.class, 1001).findViewById(R.id.button_settings_save).isShown());
        assertFalse(startForWatch(SuperPowerSavingActivity.class, 1001).findViewById(R.id.button_settings_save).isShown());
    }

    @Test
    public void superPowerSavingOnIsSavedAndOffTextsTheWatchFirst() {
        AppRunner.signIn("13800138000", "Mum", 1001);
        // The controller is kept so the first screen can be fully destroyed before the second one
        // starts.
        ActivityController<SuperPowerSavingActivity> first =
                Robolectric.buildActivity(SuperPowerSavingActivity.class, forWatch(SuperPowerSavingActivity.class, 1001)).setup();
        SuperPowerSavingActivity screen = first.get();
        AppRunner.waitUntil(answered("/watch/getSuperSavingPowerInfo"));
        screen.findViewById(R.id.checkswithcbutton_power_saving).performClick();
        screen.findViewById(R.id.button_settings_save).performClick();
        AppRunner.waitUntil(screen::isFinishing);
        // Turning the mode on is sent as deepMode=1 and also written to the local watch row.
        assertTrue(sent("/watch/updateSuperPowerModeResponse").get(0).contains("deepMode=1"));
        assertEquals(1, WatchDao.getWatchByWatchId(1001).getDeepMode());
        first.pause().stop().destroy();

        SuperPowerSavingActivity again = startForWatch(SuperPowerSavingActivity.class, 1001);
        CheckBox on = (CheckBox) again.findViewById(R.id.checkswithcbutton_power_saving);
        AppRunner.waitUntil(on::isChecked);
        on.performClick();
        again.findViewById(R.id.button_settings_save).performClick();
        // Turning it off asks for confirmation; the positive button sends a text message to the
        // watch's number before any server update.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13900001001", sms.getDestinationAddress());
        assertEquals("DEEPPW:CLOSE", sms.getText());
        try {
            // Fires the message's sent intent with RESULT_OK, standing in for the radio's report;
            // the screen must see it before it updates the server.
            sms.getSentIntent().send(again, Activity.RESULT_OK, null);
        } catch (Exception e) {
            // PendingIntent.send throws a checked exception, which is rewrapped so the test method
            // needs no throws clause.
            throw new RuntimeException(e);
        }
        AppRunner.waitUntil(again::isFinishing);
        // Index 1 is the off update, and the stored row is back to 0.
        assertTrue(sent("/watch/updateSuperPowerModeResponse").get(1).contains("deepMode=0"));
        assertEquals(0, WatchDao.getWatchByWatchId(1001).getDeepMode());
    }
}
