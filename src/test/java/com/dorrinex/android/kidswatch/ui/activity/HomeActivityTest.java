/*
 * Opens the home screen against the stub server and checks four things. The navigation drawer
 * shows the account and entries that each select a page. A system message dialog stops reappearing
 * after its negative button. The unread marker in the drawer list follows a static flag. A bind
 * broadcast from another package produces no approval dialog. Each test starts from a reset stub
 * server.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.ui.adapter.NavigationAdapter;
import com.dorrinex.android.kidswatch.ui.fragment.HomeFragment;
import com.dorrinex.android.kidswatch.ui.fragment.InformationFragment;
import com.dorrinex.android.kidswatch.ui.fragment.SettingsFragment;
import com.dorrinex.android.kidswatch.ui.fragment.WatchManagerFragment;
import com.easemob.chatuidemo.DemoHXSDKHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubClient;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public final TestRule settled = AppRunner.settledAfterEach();

    @Before
    public void setUp() {
        StubClient.reset();
    }

    @Test
    public void theDrawerShowsTheAccountAndItsEntriesSwitchThePage() {
        HomeActivity home = AppRunner.openHome("13800138000", 1001);
        ((DrawerLayout) home.findViewById(R.id.home_drawer_layout)).openDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The drawer texts start with the account's display name, then the four entries in list
        // order, which selectPage indexes from 0.
        assertEquals("[Mum, 首页, 手表管理, 消息, 设置]", AppRunner.texts(home.findViewById(R.id.navigation_drawer))
                .toString());
        assertTrue(AppRunner.selectPage(home, 1) instanceof WatchManagerFragment);
        assertTrue(AppRunner.selectPage(home, 2) instanceof InformationFragment);
        assertTrue(AppRunner.selectPage(home, 3) instanceof SettingsFragment);
        assertTrue(AppRunner.selectPage(home, 0) instanceof HomeFragment);
    }

    @Test
    public void aSystemMessagePopsUpUntilNotAgainIsChosen() {
        // One system message is queued on the stub before the home screen starts, so it can be
        // fetched at startup.
        StubClient.addSysmsg("维护通知", "今晚升级", 1, false);
        WatchApplication.initialized = true;
        HomeActivity home = AppRunner.openHome("13800138000", 1001);
        assertTrue(DemoHXSDKHelper.getInstance().isLogined());
        AppRunner.waitUntil(() -> sysmsgDialogs() == 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing the negative button should stop this message from showing again, so the second
        // start below must not raise the count above 1.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        home.finish();
        WatchApplication.initialized = true;
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The flag is set again before the second start and awaited until the screen clears it, so
        // its startup has run before dialogs are counted.
        AppRunner.waitUntil(() -> !WatchApplication.initialized);
        assertEquals(1, sysmsgDialogs());
    }

    @Test
    public void theWatchManagerMarkerGoesWhenItsFlagDrops() {
        HomeActivity home = AppRunner.openHome("13800138000", 1001);
        ListView list = (ListView) home.findViewById(R.id.navigation_drawer_list_main);
        // The adapter reads this static flag; notifyDataSetChanged rebinds the rows so row 1 picks
        // it up.
        NavigationAdapter.watchUnreadFlag = 1;
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        AppRunner.waitUntil(() -> marker(list, 1) == View.VISIBLE);
        NavigationAdapter.watchUnreadFlag = 0;
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        // Idling a second lets any delayed redraw run before the marker is checked to be hidden
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, marker(list, 1));
    }

    /**
     * Reads the unread marker's visibility in the drawer row at the given child position; the row
     * must already be laid out, or getChildAt returns null.
     */
    private static int marker(ListView list, int row) {
        return list.getChildAt(row).findViewById(R.id.navigation_item_information).getVisibility();
    }

    @Test
    public void aBindRequestFromAnotherAppShowsNoApproval() throws Exception {
        AppRunner.openHome("13800138000", 1001);
        Context app = RuntimeEnvironment.getApplication();
        // Installing a second package lets the broadcast be sent from a context belonging to that
        // package instead of the app.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        app.createPackageContext("com.example.other", 0).sendBroadcast(new Intent("android.intent.action.MY_RECEIVER")
                .putExtra("require", 1).putExtra("requestId", "42").putExtra("watchId", 1001).putExtra("user", "Eve"));
        // Three seconds of idle time give any dialog the receiver would post time to appear before
        // every shown dialog is checked for the bind request title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("绑定申请".equals(String.valueOf(shadowOf(d).getTitle())));
        }
    }

    /**
     * Counts the shown dialogs whose title matches the queued system message, so a repeated pop-up
     * shows up as a count above 1.
     */
    private static int sysmsgDialogs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += "维护通知".equals(String.valueOf(shadowOf(d).getTitle())) ? 1 : 0;
        }
        return n;
    }
}
