package com.dorrinex.android.kidswatch.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.ui.fragment.HomeFragment;
import com.dorrinex.android.kidswatch.ui.fragment.InformationFragment;
import com.dorrinex.android.kidswatch.ui.fragment.SettingsFragment;
import com.dorrinex.android.kidswatch.ui.fragment.WatchManagerFragment;
import com.easemob.chatuidemo.DemoHXSDKHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubClient;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() {
        StubClient.reset();
    }

    @Test
    public void theDrawerShowsTheAccountAndItsEntriesSwitchThePage() {
        HomeActivity home = AppRunner.openHome("13800138000", 1001);
        ((DrawerLayout) home.findViewById(R.id.home_drawer_layout)).openDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Mum, 首页, 手表管理, 消息, 设置]", AppRunner.texts(home.findViewById(R.id.navigation_drawer))
                .toString());
        assertTrue(AppRunner.selectPage(home, 1) instanceof WatchManagerFragment);
        assertTrue(AppRunner.selectPage(home, 2) instanceof InformationFragment);
        assertTrue(AppRunner.selectPage(home, 3) instanceof SettingsFragment);
        assertTrue(AppRunner.selectPage(home, 0) instanceof HomeFragment);
    }

    @Test
    public void aSystemMessagePopsUpUntilNotAgainIsChosen() {
        StubClient.addSysmsg("维护通知", "今晚升级", 1, false);
        WatchApplication.initialized = true;
        HomeActivity home = AppRunner.openHome("13800138000", 1001);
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
