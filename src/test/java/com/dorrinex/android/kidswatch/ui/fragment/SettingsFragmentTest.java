/*
 * Robolectric tests for the settings page, which is page 3 of the home activity. The setUp method
 * gives every test a freshly reset stub server, a home activity for one number and watch 1001, and
 * that page's view in shared fields. The tests check that each row opens its screen, and that the
 * update check offers a download when the stub advertises a newer version and otherwise reports
 * the latest. They also check that logout confirmed in a dialog clears the session, the tables,
 * the gesture setting and the loaded-watches flag.
 */
package com.dorrinex.android.kidswatch.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.helper.AppSettings;
import com.dorrinex.android.kidswatch.msadd.CWJUpdateService;
import com.dorrinex.android.kidswatch.server.database.Notification;
import com.dorrinex.android.kidswatch.server.database.NotificationDao;
import com.dorrinex.android.kidswatch.server.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.activity.AboutActivity;
import com.dorrinex.android.kidswatch.ui.activity.AccountManagerActivity;
import com.dorrinex.android.kidswatch.ui.activity.GestureActivity;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;
import com.dorrinex.android.kidswatch.ui.activity.InformationActivity;
import com.dorrinex.android.kidswatch.ui.activity.SysmsgActivity;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.easemob.chatuidemo.DemoHXSDKHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubClient;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Rule
    public final TestRule settled = AppRunner.settledAfterEach();

    /**
     * Set anew in setUp for each test, so nothing carries over between tests.
     */
    private HomeActivity home;
    private View page;

    @Before
    public void setUp() {
        // The stub is reset before home opens, so home loads from a clean server state.
        StubClient.reset();
        home = AppRunner.openHome("13800138000", 1001);
        page = AppRunner.selectPage(home, 3).getView();
    }

    @Test
    public void eachRowOpensItsScreen() {
        // Parallel to screens: row i must open screens[i], so both arrays must keep the same
        // length and order.
        int[] rows = {R.id.settings_item_account_manager, R.id.settings_item_information_setting,
                R.id.settings_item_gesture_setting, R.id.settings_item_sysmsg, R.id.settings_item_about};
        Class<?>[] screens = {AccountManagerActivity.class, InformationActivity.class, GestureActivity.class,
                SysmsgActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            page.findViewById(rows[i]).performClick();
            // Each click is checked through the object AppRunner.follow returns, which must be an
            // instance of the matching class.
            assertTrue(screens[i].isInstance(AppRunner.follow()));
        }
    }

    @Test
    public void checkForUpdateOffersANewerVersionAndOtherwiseSaysItIsTheLatest() {
        // The test expects version 2 to count as newer than the installed app, and version 1 later
        // not to.
        StubClient.setVersion(2, "https://api.watch-service.example:60443/kidswatch.apk", "new maps");
        page.findViewById(R.id.settings_item_update).performClick();
        // The null check comes first because the reply is asynchronous and no dialog may exist
        // yet.
        AppRunner.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && "检测到新版本".equals(String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button click, so the service start is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CWJUpdateService.class.getName(), update.getComponent().getClassName());
        // The service must receive the advertised address unchanged in the apkUrl extra.
        assertEquals("https://api.watch-service.example:60443/kidswatch.apk", update.getStringExtra("apkUrl"));

        // Same address, but version 1 and no notes, so no dialog is expected, only the toast.
        StubClient.setVersion(1, "https://api.watch-service.example:60443/kidswatch.apk", "");
        page.findViewById(R.id.settings_item_update).performClick();
        AppRunner.waitUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logoutClearsTheSessionAndTheTablesAndClosesTheScreens() {
        // Seeds state that logout must undo: the gesture lock flag and one notification row with
        // notifId 1.
        AppSettings.getInstance(home).setGestureEnabled(true);
        Notification notification = new Notification();
        notification.setNotifId(1);
        notification.save();
        page.findViewById(R.id.button_settings_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the chat helper to report logged out, which marks the asynchronous logout as
        // finished before the state is checked.
        AppRunner.waitUntil(() -> !DemoHXSDKHelper.getInstance().isLogined());
        assertTrue(home.isFinishing());
        // -1 is the uid value for no signed-in user, also seen in the login tests.
        assertEquals(-1, Prefs.getUid(home));
        assertTrue(WatchDao.findAllWatch().isEmpty());
        assertTrue(NotificationDao.findAllNotification().isEmpty());
        assertFalse(AppSettings.getInstance(home).isGestureEnabled());
        // This static flag must be false after logout.
        assertFalse(HomeFragment.watchesLoaded);
    }
}
