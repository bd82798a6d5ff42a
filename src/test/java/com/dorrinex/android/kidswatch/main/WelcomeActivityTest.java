/*
 * Starts the welcome and protocol screens through AppRunner.start and checks what they show.
 * Welcome normally hosts WelcomeFragment under a visible title bar. While a storage screen is
 * still alive, welcome starts that screen again with the reorder-to-front flag, and once it is
 * destroyed welcome goes back to its fragment. The protocol page shows a back label and its title,
 * loads its web address, and finishes on the back button.
 */
package com.dorrinex.android.kidswatch.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.logintab.slidingtabscolors.WatchPhoneStorageActivity;
import com.dorrinex.android.kidswatch.ui.login.AppProtocalViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Rule
    public final TestRule settled = AppRunner.settledAfterEach();

    @Test
    public void welcomeScreenShowsWelcomeFragment() {
        WelcomeActivity welcome = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        assertTrue(welcome.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof WelcomeFragment);
        assertTrue(welcome.findViewById(R.id.title_bar).isShown());
    }

    @Test
    public void welcomeBringsTheOpenStorageScreenForwardUntilItCloses() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The storage activity is set up and left alive, so it is open when welcome starts.
        org.robolectric.android.controller.ActivityController<WatchPhoneStorageActivity> storage =
                Robolectric.buildActivity(WatchPhoneStorageActivity.class).setup();
        WelcomeActivity welcome = AppRunner.start(new Intent(app, WelcomeActivity.class));
        Intent started = shadowOf(welcome).getNextStartedActivity();
        assertEquals(WatchPhoneStorageActivity.class.getName(), started.getComponent().getClassName());
        // The reorder flag brings the existing storage screen forward instead of stacking a new
        // one.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // With the storage screen destroyed, the next welcome start must show its own fragment
        // again.
        storage.pause().stop().destroy();
        welcome = AppRunner.start(new Intent(app, WelcomeActivity.class));
        assertTrue(welcome.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof WelcomeFragment);
    }

    @Test
    public void protocolPageShowsItsTitleAndPage() {
        AppProtocalViewActivity page = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), AppProtocalViewActivity.class)
                .putExtra("title", "用户协议").putExtra("web_url", "www.example.com/protocol.html"));
        // The decor view's texts in order: the back label, then the title passed in the extra.
        assertEquals("[返回, 用户协议]", AppRunner.texts(page.getWindow().getDecorView()).toString());
        assertEquals("http://www.example.com/protocol.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.findViewById(R.id.title_bar_iv_left).performClick();
        assertTrue(page.isFinishing());
    }
}
