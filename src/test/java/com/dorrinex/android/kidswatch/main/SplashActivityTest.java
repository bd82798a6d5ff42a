/*
 * Walks the splash screen's start-up path against the stub server. Each test resets the stub and
 * starts SplashActivity, then checks the screen it routes to, a dialog it shows, or a service it
 * starts. With no account the route is the guide and after it login; once signed in it is home. A
 * failed check still routes on, and a pause and resume during the checks routes once. A system
 * message in force blocks the route. A newer version asks first, then either goes on, starts the
 * download service, or shows a toast when the address is not an apk.
 */
package com.dorrinex.android.kidswatch.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.msadd.CWJUpdateService;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;
import com.dorrinex.android.kidswatch.ui.login.LoginActivity;
import com.dorrinex.android.kidswatch.userguide.Guide;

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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubClient;

/** The start: Splash asks the server for a system message and a newer version, then routes. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public final TestRule settled = AppRunner.settledAfterEach();

    /**
     * Application context, used to reach the DownloadManager that the update service queues its
     * request in.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubClient.reset();
    }

    /**
     * Dialogs appear only after the server checks answer, so this waits until any alert dialog
     * exists and returns the latest one.
     */
    private static AlertDialog dialogShown() {
        AppRunner.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void firstStartShowsGuideThenLoginThenHomeOnceLoggedIn() {
        Robolectric.setupActivity(SplashActivity.class);
        // The activity started by Splash is taken up as the guide; its start button then leads to
        // login.
        Guide guide = AppRunner.follow();
        guide.findViewById(com.dorrinex.android.kidswatch.R.id.button_guide_start).performClick();
        assertEquals(LoginActivity.class.getName(), AppRunner.nextScreen());

        // A second start after the guide has been seen goes straight to login.
        Robolectric.setupActivity(SplashActivity.class);
        assertEquals(LoginActivity.class.getName(), AppRunner.nextScreen());

        // Once an account is stored as logged in, the same start routes to home, and home must not
        // finish itself.
        AppRunner.loggedIn("13800000001", "secret1", "Mum");
        Robolectric.setupActivity(SplashActivity.class);
        HomeActivity home = AppRunner.follow();
        assertFalse(home.isFinishing());
    }

    @Test
    public void failedSysmsgOrUpdateCheckStillGoesOn() {
        // Only the system-message request fails in the first round and only the update check in
        // the second, with a reset between them; both rounds must still reach the guide.
        StubClient.fail("/user/checkSysmsg");
        Robolectric.setupActivity(SplashActivity.class);
        assertEquals(Guide.class.getName(), AppRunner.nextScreen());

        StubClient.reset();
        StubClient.fail("/user/checkupdate");
        Robolectric.setupActivity(SplashActivity.class);
        assertEquals(Guide.class.getName(), AppRunner.nextScreen());
    }

    @Test
    public void comingBackDuringTheChecksRoutesOnce() throws InterruptedException {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Pausing and resuming while the checks are pending must not route twice: after the first
        // route, the loop runs 30 rounds of 100 ms of looper time (3 s) with short real sleeps, so
        // late answers can land.
        splash.pause().resume();
        assertEquals(Guide.class.getName(), AppRunner.nextScreen());
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // nextScreen already took the first start, so any second start would show up here.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void sysmsgInForceBlocksWithItsTitleAndContent() {
        // With a system message held by the stub, Splash shows its title and content in a dialog
        // and starts no activity.
        StubClient.addSysmsg("停机维护", "今晚系统升级", 1, true);
        Robolectric.setupActivity(SplashActivity.class);
        AlertDialog dialog = dialogShown();
        assertEquals("停机维护", shadowOf(dialog).getTitle().toString());
        assertEquals("今晚系统升级", shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void newerVersionAsksNoGoesOnYesStartsTheDownload() {
        String url = "https://api.watch-service.example:60443/files/app-2.apk";
        StubClient.setVersion(2, url, "修复问题");
        Robolectric.setupActivity(SplashActivity.class);
        AlertDialog dialog = dialogShown();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("修复问题"));
        // Declining the update lets the start-up continue to the guide.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(Guide.class.getName(), AppRunner.nextScreen());

        Robolectric.setupActivity(SplashActivity.class);
        // The second start raises a new dialog; the wait skips the one already declined.
        AppRunner.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the accepted update start its service, which is then read back with the apk
        // address as its extra.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CWJUpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals(url, service.getStringExtra("apkUrl"));

        // The captured intent is run through the service by hand; the first download request must
        // carry the same URL.
        Robolectric.buildService(CWJUpdateService.class, service).create().startCommand(0, 1);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(url, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    @Test
    public void updateWithoutApkAddressToastsAndGoesOn() {
        // This address does not end in .apk, so accepting must toast the parse error, route on,
        // and start no service.
        StubClient.setVersion(2, "https://api.watch-service.example:60443/files/app-2", "修复问题");
        Robolectric.setupActivity(SplashActivity.class);
        dialogShown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Guide.class.getName(), AppRunner.nextScreen());
        assertEquals("apk地址解析错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
