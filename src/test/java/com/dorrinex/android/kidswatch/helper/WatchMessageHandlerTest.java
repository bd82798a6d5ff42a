package com.dorrinex.android.kidswatch.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.server.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivityTest;
import com.dorrinex.android.kidswatch.ui.fragment.HomeFragment;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubserver.StubClient;

@RunWith(RobolectricTestRunner.class)
public class WatchMessageHandlerTest {

    private long me;

    @Before
    public void setUp() throws Exception {
        StubClient.reset();
        HomeActivityTest.openHome("13800138000", 1001);
        me = Prefs.getUid(RuntimeEnvironment.getApplication());
    }

    /** Hands the chat service's pending messages for the user to the app. */
    private static void deliverMessages(long userId) {
        for (JsonElement each : StubClient.messages(userId)) {
            JsonObject m = each.getAsJsonObject();
            EMMessage message = new EMMessage(m.get("from").getAsString(),
                    new CmdMessageBody(m.get("action").getAsString()));
            for (Map.Entry<String, JsonElement> a : m.getAsJsonObject("attributes").entrySet()) {
                JsonPrimitive v = a.getValue().getAsJsonPrimitive();
                if (v.isBoolean()) {
                    message.setAttribute(a.getKey(), v.getAsBoolean());
                } else if (v.isNumber()) {
                    message.setAttribute(a.getKey(), v.getAsInt());
                } else {
                    message.setAttribute(a.getKey(), v.getAsString());
                }
            }
            DemoHXSDKHelper.getInstance().deliver(message);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void watchStatusUpdatesTheWatchInTheTable() {
        assertTrue(WatchDao.getWatchByWatchId(1001).getOnline());
        StubClient.watchStatus(1001, false);
        deliverMessages(me);
        assertFalse(WatchDao.getWatchByWatchId(1001).getOnline());
    }

    @Test
    public void aBindRequestAsksTheAdminAndTheAnswerReachesTheServer() {
        JsonObject dad = StubClient.addUser("13800138001", "secret2", "Dad");
        final boolean[] asked = {false};
        WatchApi.createWatchService().requestBindWatch(dad.get("token").getAsString(), 1001, new Callback() {
            @Override
            public void success(Object o, Response response) {
                asked[0] = true;
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        AppRunner.waitUntil(() -> asked[0]);
        deliverMessages(me);
        AppRunner.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).startsWith("Dad"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitUntil(() -> StubClient.messages(dad.get("userId").getAsLong()).toString()
                .contains("\"isAgree\":true"));
    }

    @Test
    public void deleteContactOfChangeSimReloadsTheWatches() {
        StubClient.bind("13800138000", 1002);
        EMMessage message = new EMMessage("1002", new CmdMessageBody("deleteContactOfChangeSim"));
        DemoHXSDKHelper.getInstance().deliver(message);
        AppRunner.waitUntil(() -> WatchDao.findAllWatch().size() == 2);
        assertFalse(HomeFragment.watchesLoaded);
    }
}
