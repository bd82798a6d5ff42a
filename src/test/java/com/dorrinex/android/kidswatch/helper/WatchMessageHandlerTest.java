/*
 * Checks how the signed-in app reacts to messages pushed to it, using a stub server that queues
 * messages per user. setUp resets the stub, opens the home screen for one phone number with watch
 * 1001 and reads the signed-in user's id. Tests then fetch that user's queued messages from the
 * stub and deliver them to the app, or hand a command straight to the chat helper. The rule
 * settles the app after each test.
 */
package com.dorrinex.android.kidswatch.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.server.bean.VoidResponse;
import com.dorrinex.android.kidswatch.server.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.fragment.HomeFragment;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubClient;

@RunWith(RobolectricTestRunner.class)
public class WatchMessageHandlerTest {

    @Rule
    public final TestRule settled = AppRunner.settledAfterEach();

    /**
     * Signed-in user's id, the key under which the stub queues the messages this user should
     * receive.
     */
    private long me;

    @Before
    public void setUp() {
        StubClient.reset();
        AppRunner.openHome("13800138000", 1001);
        me = Prefs.getUid(RuntimeEnvironment.getApplication());
    }

    @Test
    public void watchStatusUpdatesTheWatchInTheTable() {
        assertTrue(WatchDao.getWatchByWatchId(1001).getOnline());
        StubClient.watchStatus(1001, false);
        // The status change only exists on the stub until its queued messages are delivered here,
        // so the table is read after delivery.
        AppRunner.deliver(StubClient.messages(me));
        assertFalse(WatchDao.getWatchByWatchId(1001).getOnline());
    }

    @Test
    public void aBindRequestAsksTheAdminAndTheAnswerReachesTheServer() {
        JsonObject dad = StubClient.addUser("13800138001", "secret2", "Dad");
        AppRunner.Reply<VoidResponse> asked = new AppRunner.Reply<>();
        // A second account asks to bind watch 1001 with its own token; the admin is the user
        // signed in by setUp.
        WatchApi.createWatchService().requestBindWatch(dad.get("token").getAsString(), 1001, asked);
        // The reply is read before the admin's messages are fetched, so the stub has taken the
        // request when the queue is read.
        asked.get();
        AppRunner.deliver(StubClient.messages(me));
        // The wait matches the latest dialog only when its message starts with the requester's
        // nickname, so an unrelated dialog does not end it.
        AppRunner.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).startsWith("Dad"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Agreeing must send an answer that lands in the requester's queue on the stub with
        // isAgree true, found by its user id.
        AppRunner.waitUntil(() -> StubClient.messages(dad.get("userId").getAsLong()).toString()
                .contains("\"isAgree\":true"));
    }

    @Test
    public void deleteContactOfChangeSimReloadsTheWatches() {
        // The second watch is bound on the stub only; the local table still holds one watch until
        // a reload fetches the list.
        StubClient.bind("13800138000", 1002);
        // The command comes from sender "1002" and goes straight into the chat helper rather than
        // through the stub's queue.
        EMMessage message = new EMMessage("1002", new CmdMessageBody("deleteContactOfChangeSim"));
        DemoHXSDKHelper.getInstance().deliver(message);
        AppRunner.waitUntil(() -> WatchDao.findAllWatch().size() == 2);
        // watchesLoaded false shows the home fragment was told its list is out of date.
        assertFalse(HomeFragment.watchesLoaded);
    }
}
