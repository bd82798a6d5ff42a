package com.dorrinex.android.kidswatch.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.server.database.Account;
import com.dorrinex.android.kidswatch.server.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.fragment.HomeFragment;
import com.dorrinex.android.kidswatch.ui.fragment.InformationFragment;
import com.dorrinex.android.kidswatch.ui.fragment.SettingsFragment;
import com.dorrinex.android.kidswatch.ui.fragment.WatchManagerFragment;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.easemob.chatuidemo.DemoHXSDKHelper;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubClient;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() {
        StubClient.reset();
    }

    /** Logs in "Mum" as a login does (prefs and t_account), binds the watches, opens home and waits for them. */
    public static HomeActivity openHome(String mobile, final long... watchIds) throws Exception {
        AppRunner.loggedIn(mobile, "secret1", "Mum");
        Account account = new Account();
        account.setUserId(Prefs.getUid(RuntimeEnvironment.getApplication()));
        account.setNickName("Mum");
        account.save();
        for (long watchId : watchIds) {
            StubClient.bind(mobile, watchId);
        }
        // The map page is a singleton; the last test's one still sits in that test's screen.
        Field instance = HomeFragment.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        HomeFragment.watchesLoaded = false;
        HomeActivity.currentPosition = 0;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppRunner.waitUntil(() -> WatchDao.findAllWatch().size() == watchIds.length);
        return home;
    }

    /** Taps the drawer's entry and answers the page the home screen then shows. */
    public static Fragment selectPage(HomeActivity home, int position) {
        ((DrawerLayout) home.findViewById(R.id.home_drawer_layout)).openDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        ListView entries = (ListView) home.findViewById(R.id.navigation_drawer_list_main);
        shadowOf(entries).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.base_fragment_container && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void theDrawerShowsTheAccountAndItsEntriesSwitchThePage() throws Exception {
        HomeActivity home = openHome("13800138000", 1001);
        ((DrawerLayout) home.findViewById(R.id.home_drawer_layout)).openDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Mum, 首页, 手表管理, 消息, 设置]", AppRunner.texts(home.findViewById(R.id.navigation_drawer))
                .toString());
        assertTrue(selectPage(home, 1) instanceof WatchManagerFragment);
        assertTrue(selectPage(home, 2) instanceof InformationFragment);
        assertTrue(selectPage(home, 3) instanceof SettingsFragment);
        assertTrue(selectPage(home, 0) instanceof HomeFragment);
    }

    @Test
    public void aSystemMessagePopsUpUntilNotAgainIsChosen() throws Exception {
        StubClient.addSysmsg("维护通知", "今晚升级", 1, false);
        WatchApplication.initialized = true;
        HomeActivity home = openHome("13800138000", 1001);
        assertTrue(DemoHXSDKHelper.getInstance().isLogined());
        AppRunner.waitUntil(() -> sysmsgDialogs() == 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        home.finish();
        WatchApplication.initialized = true;
        Robolectric.buildActivity(HomeActivity.class).setup();
        AppRunner.waitUntil(() -> !WatchApplication.initialized);
        assertEquals(1, sysmsgDialogs());
    }

    private static int sysmsgDialogs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += "维护通知".equals(String.valueOf(shadowOf(d).getTitle())) ? 1 : 0;
        }
        return n;
    }
}
