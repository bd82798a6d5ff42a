/*
 * Robolectric tests of CallLimitActivity against the stub server. Each test signs in with watch
 * 1001, opens the screen with startForWatch and waits until the server has answered getCallLimit.
 * It then clicks the switch and checks the switch, the hint text shown, and the update requests
 * that sent records.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import static com.dorrinex.android.kidswatch.AppRunner.answered;
import static com.dorrinex.android.kidswatch.AppRunner.sent;
import static com.dorrinex.android.kidswatch.AppRunner.startForWatch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.server.database.WatchDao;
import com.dorrinex.android.kidswatch.util.Prefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubClient;

@RunWith(RobolectricTestRunner.class)
public class CallLimitActivityTest {

    @Rule
    public final TestRule settled = AppRunner.settledAfterEach();

    @Before
    public void setUp() {
        // Each test starts from a reset stub server.
        StubClient.reset();
    }

    /** Switching sends the limit; loading a limit that is on shows it and sends nothing. */
    @Test
    public void switchingSendsTheLimitAndLoadingSendsNothing() {
        AppRunner.signIn("13800138000", "Mum", 1001);
        CallLimitActivity screen = startForWatch(CallLimitActivity.class, 1001);
        // The switch is read only after the fetch is answered, so it shows the loaded limit.
        AppRunner.waitUntil(answered("/watch/getCallLimit"));
        CheckBox limit = (CheckBox) screen.findViewById(R.id.checkswithcbutton_call_saving);
        // With no limit saved, the switch is off and the "closed" hint is shown.
        assertFalse(limit.isChecked());
        assertTrue(screen.findViewById(R.id.tv_super_call_closeshow).isShown());
        limit.performClick();
        AppRunner.waitUntil(answered("/watch/updateCallLimit"));

        // A second screen loads the limit saved by the first click.
        CallLimitActivity again = startForWatch(CallLimitActivity.class, 1001);
        CheckBox shown = (CheckBox) again.findViewById(R.id.checkswithcbutton_call_saving);
        // Loading checks the switch; the wait ends once the loaded state shows.
        AppRunner.waitUntil(shown::isChecked);
        assertTrue(again.findViewById(R.id.tv_super_call_openshow).isShown());
        shown.performClick();
        // The wait is for at least two updates; the exact count of two then shows that loading the
        // "on" limit sent nothing.
        AppRunner.waitUntil(() -> sent("/watch/updateCallLimit").size() >= 2);
        List<String> updates = sent("/watch/updateCallLimit");
        assertEquals(2, updates.size());
        // The first update turned the limit on with config=1, the second turned it off with
        // config=0.
        assertTrue(updates.get(0).contains("config=1"));
        assertTrue(updates.get(1).contains("config=0"));
    }

    /** A save the server refuses is told, and the switch goes back to the limit that holds. */
    @Test
    public void aRefusedSaveIsToldAndTheSwitchGoesBack() {
        AppRunner.signIn("13800138000", "Mum", 1001);
        CallLimitActivity screen = startForWatch(CallLimitActivity.class, 1001);
        AppRunner.waitUntil(answered("/watch/getCallLimit"));
        // After the load, the user leaves watch 1001 on the server, so the next update is refused.
        AppRunner.leave(Prefs.getUserToken(screen), WatchDao.getWatchByWatchId(1001).getKeyId());
        CheckBox limit = (CheckBox) screen.findViewById(R.id.checkswithcbutton_call_saving);
        limit.performClick();
        AppRunner.waitUntil(answered("/watch/updateCallLimit"));
        // The toast shows the server's refusal message.
        assertEquals("您没有绑定该手表", ShadowToast.getTextOfLatestToast());
        // The switch goes back to off, the state the server still holds, and the "closed" hint
        // shows again.
        assertFalse(limit.isChecked());
        assertTrue(screen.findViewById(R.id.tv_super_call_closeshow).isShown());
        // Only the single refused update was sent; rolling the switch back does not send another.
        assertEquals(1, sent("/watch/updateCallLimit").size());
    }
}
