/*
 * Checks the balance query screen of watch 1001. The two query buttons each queue a command for
 * the watch on the stub server. A balance report pushed back is listed, and the delete button
 * clears both the list and the stored rows. A second test stores two balance rows directly and
 * checks how a reused list row shows a record that has no time.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.server.database.Balance;
import com.dorrinex.android.kidswatch.server.database.BalanceDao;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubClient;

@RunWith(RobolectricTestRunner.class)
public class QueryCoastActivityTest {

    @Rule
    public final TestRule settled = AppRunner.settledAfterEach();

    @Before
    public void setUp() {
        StubClient.reset();
    }

    @Test
    public void queriesReachTheWatchItsAnswerIsListedAndDeleteClearsIt() {
        AppRunner.signIn("13800138000", "Mum", 1001);
        QueryCoastActivity screen = AppRunner.startForWatch(QueryCoastActivity.class, 1001);
        screen.findViewById(R.id.query_cost_calls).performClick();
        // The first click is confirmed by its toast before the second click, so the commands are
        // recorded in click order.
        AppRunner.waitUntil(() -> screen.getString(R.string.text_get_watch_sms_command_send).equals(ShadowToast.getTextOfLatestToast()));
        screen.findViewById(R.id.query_cost_traffic).performClick();
        AppRunner.waitUntil(() -> StubClient.commands(1001).size() == 2);
        JsonArray commands = StubClient.commands(1001);
        // balanceType 1 comes from the calls button and 2 from the traffic button, matching the
        // click order.
        assertEquals(1, commands.get(0).getAsJsonObject().get("balanceType").getAsInt());
        assertEquals(2, commands.get(1).getAsJsonObject().get("balanceType").getAsInt());

        // The stub records a report of type 1, and the signed-in user's pending messages are
        // handed to the app as a push, which is what must refresh the list.
        StubClient.reportBalance(1001, 1, "话费", "余额12.50元");
        AppRunner.deliver(StubClient.messages(Prefs.getUid(RuntimeEnvironment.getApplication())));
        ListView list = (ListView) screen.findViewById(R.id.cost_list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(AppRunner.texts(list.getAdapter().getView(0, null, list)).contains("余额12.50元"));

        screen.findViewById(R.id.title_bar_iv_right).performClick();
        // Delete asks for confirmation; after the positive button and an idle, both the adapter
        // and the stored balances for the watch are empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(BalanceDao.findAllBalanceByWatchId(1001).isEmpty());
    }

    @Test
    public void aRowReusedForARecordWithoutTimeShowsNoTime() {
        AppRunner.signIn("13800138000", "Mum", 1001);
        // The first record has a time and the second has none; the list shows them at positions 0
        // and 1.
        save("余额12.50元", "20240105083000");
        save("余额8.00元", null);
        QueryCoastActivity screen = AppRunner.startForWatch(QueryCoastActivity.class, 1001);
        ListView list = (ListView) screen.findViewById(R.id.cost_list);
        View row = list.getAdapter().getView(0, null, list);
        // A row for a record with a time shows two texts, the summary and the time.
        assertEquals(2, AppRunner.texts(row).size());
        // Binding position 1 into that same view must drop the old time and leave only the
        // summary.
        list.getAdapter().getView(1, row, list);
        assertEquals("[余额8.00元]", AppRunner.texts(row).toString());
    }

    /**
     * Saves one balance row for watch 1001 straight to the database; a null opTime makes a record
     * without a time.
     */
    private static void save(String summary, String opTime) {
        Balance balance = new Balance();
        balance.setWatchId(1001);
        balance.setSummary(summary);
        balance.setOpTime(opTime);
        balance.save();
    }
}
