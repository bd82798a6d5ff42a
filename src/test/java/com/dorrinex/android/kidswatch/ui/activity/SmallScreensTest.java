/*
 * Opens several simple screens one at a time through AppRunner.start and checks what each shows
 * once launched: the about version, the monitor log spinner, a full-size photo, the settings
 * preferences and a web page. open points the given intent at the screen class, so extras can be
 * put on it before the call. texts idles the main looper so that queued UI work has run before the
 * view tree is read. The last test ends the photo screen right away and runs the clock forward to
 * check that no delayed work touches its controls.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    @Rule
    public final TestRule settled = AppRunner.settledAfterEach();

    private static <T extends Activity> T open(Class<T> screen, Intent extras) {
        return AppRunner.start(extras.setClass(RuntimeEnvironment.getApplication(), screen));
    }

    private static List<String> texts(Activity screen) {
        // Idling the main Looper first runs posted tasks, so text set by a post is already in the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return AppRunner.texts(screen.getWindow().getDecorView());
    }

    @Test
    public void aboutShowsTheVersion() {
        List<String> texts = texts(open(AboutActivity.class, new Intent()));
        assertTrue(texts.toString(), texts.contains("1.0"));
    }

    @Test
    public void monitorLogShowsItsSpinnerAndGoesBack() {
        MonitorLogActivity screen = open(MonitorLogActivity.class, new Intent());
        // The toolbar spinner must hold four entries, and the screen must also show 确定.
        assertEquals(4, ((Spinner) screen.findViewById(R.id.toolbar_spinner)).getCount());
        assertTrue(texts(screen).contains("确定"));
        screen.findViewById(R.id.title_bar_iv_left).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void photoViewShowsTheFullSizePicture() throws Exception {
        // The full_size extra holds the picture's URI as a string. The image appears later, hence
        // the wait on the drawable.
        PhotoViewActivity screen = open(PhotoViewActivity.class, new Intent().putExtra("full_size", AppRunner.picture().toString()));
        ImageView photo = (ImageView) screen.findViewById(R.id.iv_photo_view);
        AppRunner.waitUntil(() -> photo.getDrawable() != null);
    }

    @Test
    public void settingsScreensShowTheirPreferences() {
        assertTrue(texts(open(SettingsActivity.class, new Intent())).contains("字体大小"));
        assertTrue(texts(open(SettingsMoreActivity.class, new Intent())).contains("夜间模式"));
    }

    @Test
    public void detailShowsTheGivenPage() {
        DetailedActivity screen = open(DetailedActivity.class, new Intent().putExtra("web_url", "https://watch-service.example/terms"));
        // The page is the first child of fragment_container. The shadow WebView records the URL it
        // was last told to load.
        WebView page = (WebView) ((android.view.ViewGroup) screen.findViewById(R.id.fragment_container)).getChildAt(0);
        assertNotNull(page);
        assertEquals("https://watch-service.example/terms", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void photoViewLeftAtOnceHidesNothingAfterwards() throws Exception {
        ActivityController<PhotoViewActivity> screen = Robolectric.buildActivity(PhotoViewActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), PhotoViewActivity.class).putExtra("full_size", AppRunner.picture().toString())).setup();
        View controls = screen.get().findViewById(R.id.fullscreen_content_controls);
        // The screen is destroyed right after setup, then the clock moves 4 seconds so any delayed
        // work it posted runs. A system UI visibility of 0 means no flags were set on the controls
        // afterwards.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, controls.getSystemUiVisibility());
    }
}
