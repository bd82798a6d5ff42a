/*
 * Drives HomeFragment, the map page of HomeActivity, for one signed-in account whose watches are
 * bound and positioned on StubClient. open binds the watches, reports a position for each, then
 * waits for the address text. field reads private HomeFragment fields by name so tests can check
 * markers, the fence circle and the footprint line. Reported positions pass through
 * CoordTransform.wgs84ToGcj02 before they reach the map, so expected points go through onMap too.
 * StubClient.messages fetches pushes for the user, and AppRunner.deliver hands them to the screen.
 * commands lists the command types the app sent to a watch.
 */
package com.dorrinex.android.kidswatch.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Polyline;
import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.amap.support.settings.FenceSettings;
import com.dorrinex.android.kidswatch.server.bean.VoidResponse;
import com.dorrinex.android.kidswatch.server.database.Watch;
import com.dorrinex.android.kidswatch.server.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;
import com.dorrinex.android.kidswatch.ui.activity.MipcaActivityCapture;
import com.dorrinex.android.kidswatch.util.CoordTransform;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.google.gson.JsonElement;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.StubClient;

/** The map page: the watches bound to the account on the stand-in server, as a user works them. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Rule
    public final TestRule settled = AppRunner.settledAfterEach();

    private static final String MOBILE = "13800000014";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The userId returned by loggedIn, which StubClient.messages takes to fetch this user's
     * pushes.
     */
    private long userId;
    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;

    @Before
    public void setUp() {
        StubClient.reset();
        userId = AppRunner.loggedIn(MOBILE, "pw123456", "Dad").get("userId").getAsLong();
    }

    /** Binds the watches, each at a reported position, and opens the home screen on the map page. */
    private void open(long... watchIds) {
        for (long id : watchIds) {
            StubClient.bind(MOBILE, id);
            // Longitude is 121.4 plus the id's last digit over 100, so watch 1001 sits at 121.41
            // and 1004 at 121.44. All watches share latitude 31.2.
            StubClient.reportPosition(id, 121.4 + id % 10 / 100.0, 31.2, "SATELLITE", System.currentTimeMillis());
        }
        // The result is dropped, so messages queued by the binds and reports are taken here and
        // never delivered.
        StubClient.messages(userId);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        // A non-empty address text means the chosen watch's position has reached the page.
        AppRunner.waitUntil(() -> text(R.id.textview_address_detail).length() > 0);
        AppRunner.settle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T field(String name) throws Exception {
        // T is whatever the caller assigns, unchecked, so a wrong type fails only where the value
        // is used.
        return AppRunner.field(HomeFragment.getInstance(), name);
    }

    private static LatLng onMap(double lat, double lng) {
        double[] out = new double[2];
        // The out array holds latitude then longitude, which is how new LatLng(out[0], out[1])
        // reads it.
        CoordTransform.wgs84ToGcj02(lat, lng, out);
        return new LatLng(out[0], out[1]);
    }

    private static void assertAt(LatLng expected, LatLng actual) {
        // A tolerance of 1e-5 degrees, about a metre, allows for rounding in the transform.
        assertEquals(expected.latitude, actual.latitude, 1e-5);
        assertEquals(expected.longitude, actual.longitude, 1e-5);
    }

    private static List<String> commands(long watchId) {
        List<String> types = new ArrayList<>();
        for (JsonElement c : StubClient.commands(watchId)) {
            types.add(c.getAsJsonObject().get("type").getAsString());
        }
        return types;
    }

    @Test
    public void watchesShowOnTheMapAndTheChosenOneShowsItsAddress() throws Exception {
        open(1001, 1004);
        List<Watch> watches = field("watches");
        // Index 0 is watch 1004 at 121.44 and index 1 is 1001 at 121.41, so the later bind comes
        // first.
        assertAt(onMap(31.2, 121.44), watches.get(0).getWatchMarker().getPosition());
        assertAt(onMap(31.2, 121.41), watches.get(1).getWatchMarker().getPosition());
        ListView list = (ListView) activity.findViewById(R.id.watch_avatar_button_list);
        assertEquals("[95, 80]", AppRunner.texts(list).toString());
        String first = text(R.id.textview_address_detail);

        list.performItemClick(list.getChildAt(1), 1, 1);
        AppRunner.waitUntil(() -> !text(R.id.textview_address_detail).equals(first));
        // Picking row 1 switches to watch 1001. Its address text must hold the shown longitude at
        // six decimals.
        assertTrue(text(R.id.textview_address_detail).contains(String.format("%.6f", onMap(31.2, 121.41).longitude)));
        assertTrue(text(R.id.textview_address_update_time).startsWith("更新时间："));
        // A position reported as SATELLITE shows the gps_type_gps icon.
        assertEquals(R.drawable.gps_type_gps, shadowOf(((ImageView) activity.findViewById(R.id.imageview_address_gps_type))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void locateAsksTheWatchAndItsPositionMovesTheMarker() throws Exception {
        open(1001);
        Button locate = (Button) activity.findViewById(R.id.marker_locate);
        click(R.id.marker_locate);
        AppRunner.waitUntil(() -> commands(1001).contains("locate"));
        // After locate is sent, the button stays disabled with its waiting text until a position
        // comes in.
        assertFalse(locate.isEnabled());
        assertEquals("定位中…", locate.getText().toString());

        StubClient.reportPosition(1001, 121.6, 31.3, "LBS", System.currentTimeMillis());
        // Delivering the new LBS position re-enables the button and moves the marker to the
        // transformed 31.3, 121.6.
        AppRunner.deliver(StubClient.messages(userId));
        assertTrue(locate.isEnabled());
        assertAt(onMap(31.3, 121.6), ((List<Watch>) field("watches")).get(0).getWatchMarker().getPosition());

        StubClient.watchStatus(1001, false);
        AppRunner.deliver(StubClient.messages(userId));
        click(R.id.marker_locate);
        // Once the watch is reported offline, locate only shows a toast and sends nothing, so the
        // command count stays at 1.
        assertEquals("手表不在线", ShadowToast.getTextOfLatestToast());
        assertEquals(1, commands(1001).size());
    }

    @Test
    public void leavingTheScreenBeforeTheLocateTimeoutDoesNotCrash() {
        open(1001);
        click(R.id.marker_locate);
        AppRunner.waitUntil(() -> commands(1001).contains("locate"));
        controller.pause().stop().destroy();
        // The screen is destroyed with locate still pending, then the clock runs 31 seconds so the
        // timeout fires afterwards. The test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
    }

    @Test
    public void leavingTheScreenBeforeAFailedLocateIsAnsweredDoesNotCrash() {
        open(1001);
        // With the last-address call failing, its answer arrives after destroy, and settle runs
        // it.
        StubClient.fail("/watch/getWatchLastAddress");
        activity.findViewById(R.id.marker_locate).performClick();
        controller.pause().stop().destroy();
        AppRunner.settle();
    }

    @Test
    public void monitorAndFindSendTheirCommands() {
        open(1001);
        click(R.id.marker_telephone_monitoring_btn);
        AppRunner.waitUntil(() -> "监听指令已发送，请留意来电".equals(ShadowToast.getTextOfLatestToast()));
        click(R.id.marker_find_watch_btn);
        AppRunner.waitUntil(() -> "找手表指令已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Commands are recorded in send order: monitor, then find.
        assertEquals("[monitor, find]", commands(1001).toString());
    }

    @Test
    public void fenceIsSavedWithItsRadiusWarnsOutsideAndIsRemoved() throws Exception {
        open(1001);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        click(R.id.marker_fence_btn);
        AppRunner.waitUntil(() -> field("fenceCircle") != null);
        ((SeekBar) activity.findViewById(R.id.fence_set_radius_seek_bar)).setProgress(50);
        // Seek bar progress 50 gives the circle a radius of 1550.
        assertEquals(1550, ((Circle) field("fenceCircle")).getRadius(), 0);
        click(R.id.fence_set_save_button);
        AppRunner.waitUntil(() -> "关闭围栏".equals(text(R.id.marker_fence_btn)));
        assertTrue(FenceSettings.getInstance(app).isFenceOn(1001));

        // Clearing local watches and refreshing from the server shows that the fence radius and
        // centre were saved on the server.
        WatchDao.clearData();
        HomeFragment.getInstance().refreshWatches();
        AppRunner.waitUntil(() -> WatchDao.getWatchByWatchId(1001) != null);
        assertEquals(1550, WatchDao.getWatchByWatchId(1001).getSafeareaRadius(), 0);
        assertEquals(31.2, WatchDao.getWatchByWatchId(1001).getSafeareaLatitude(), 1e-4);

        // 31.205 is about 556 m north of the centre at 31.2, 121.41, inside 1550, so no
        // notification appears. 121.5 is about 8.6 km east, outside, so one notification appears.
        StubClient.reportPosition(1001, 121.41, 31.205, "LBS", System.currentTimeMillis());
        AppRunner.deliver(StubClient.messages(userId));
        assertEquals(0, shadowOf(notifications).size());
        StubClient.reportPosition(1001, 121.5, 31.2, "LBS", System.currentTimeMillis());
        AppRunner.deliver(StubClient.messages(userId));
        assertEquals(1, shadowOf(notifications).size());

        // Pressing the button again turns the fence off and clears the stored safe area.
        click(R.id.marker_fence_btn);
        AppRunner.waitUntil(() -> "开启围栏".equals(text(R.id.marker_fence_btn)));
        assertFalse(FenceSettings.getInstance(app).isFenceOn(1001));
        assertNull(WatchDao.getWatchByWatchId(1001).getSafearea());
    }

    @Test
    public void aPositionArrivingWhileTheFenceIsEditedKeepsItAndSaveStillSaves() throws Exception {
        open(1001);
        click(R.id.marker_fence_btn);
        AppRunner.waitUntil(() -> field("fenceCircle") != null);
        StubClient.reportPosition(1001, 121.42, 31.21, "LBS", System.currentTimeMillis());
        AppRunner.deliver(StubClient.messages(userId));
        // A position arriving during the edit must leave both the circle and the marker in place.
        assertTrue(field("fenceCircle") != null && field("fenceMarker") != null);
        click(R.id.fence_set_save_button);
        AppRunner.waitUntil(() -> "关闭围栏".equals(text(R.id.marker_fence_btn)));
    }

    @Test
    public void theMapPageDrawsOnItsNewMapWhenItsViewIsMadeAgain() throws Exception {
        open(1001);
        HomeFragment page = HomeFragment.getInstance();
        // Detach then attach rebuilds the fragment's view with a new MapView. aMap must then be
        // that new map's, not the old one's.
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        assertTrue(field("aMap") == ((MapView) field("mapView")).getMap());
    }

    @Test
    public void footprintsShowTheDaysPositionsAndTheDatePickerLoadsAnother() throws Exception {
        long now = System.currentTimeMillis();
        StubClient.bind(MOBILE, 1001);
        // One position is a day old and two are from the last seconds, so today's footprint has
        // the two recent points in time order.
        StubClient.reportPosition(1001, 121.40, 31.20, "LBS", now - 86400000L);
        StubClient.reportPosition(1001, 121.41, 31.21, "LBS", now - 2000);
        StubClient.reportPosition(1001, 121.42, 31.22, "LBS", now - 1000);
        // No ids means no more binds or reports. open only opens the screen and waits for the
        // address.
        open();
        click(R.id.marker_footprint_btn);
        AppRunner.waitUntil(() -> ((List<?>) field("footprintMarkers")).size() == 2);
        List<LatLng> line = ((Polyline) field("footprintPolyline")).getPoints();
        assertAt(onMap(31.21, 121.41), line.get(0));
        assertAt(onMap(31.22, 121.42), line.get(1));
        assertEquals("足迹", text(R.id.floating_title_bar_name));

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        pickDay(day);
        // Yesterday holds the one older point. Two days back holds none, which shows the
        // no-footprint toast.
        AppRunner.waitUntil(() -> ((List<?>) field("footprintMarkers")).size() == 1);
        day.add(Calendar.DAY_OF_MONTH, -1);
        pickDay(day);
        AppRunner.waitUntil(() -> "暂无足迹记录".equals(ShadowToast.getTextOfLatestToast()));
    }

    private void pickDay(Calendar day) {
        // Opens the date picker from the title bar's right button, sets the day and confirms.
        // Idling lets the load start.
        click(R.id.floating_title_bar_iv_right);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callDialsTheWatchAndChatOpensItsConversation() {
        open(1001);
        // CALL_PHONE is in the manifest, granted at install for the app's target SDK.
        click(R.id.marker_call_btn);
        Intent call = AppRunner.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes to the watch's own number.
        assertEquals("tel:13900001001", call.getDataString());
        click(R.id.marker_chat_btn);
        Intent chat = AppRunner.nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Chat is opened with the watch id as a string plus the watch's number.
        assertEquals("1001", chat.getStringExtra("userId"));
        assertEquals("13900001001", chat.getStringExtra("mobile"));
    }

    @Test
    public void aWatchButtonRowReusedForAnotherWatchShowsThatWatchsAvatar() throws Exception {
        StubClient.bind(MOBILE, 1001);
        StubClient.bind(MOBILE, 1004);
        AppRunner.Reply<VoidResponse> saved = new AppRunner.Reply<>();
        // Only 1004 gets a name and an avatar, and its head image file is copied into the cache.
        // 1001 has neither.
        WatchApi.createWatchService().updateWatchInfo(Prefs.getUserToken(app), 1004, 0, "Tom", "tom.png", saved);
        saved.get();
        Files.copy(Paths.get(AppRunner.picture().getPath()), Paths.get(WatchApplication.getInstance().getHeadImagePath("1004")));
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppRunner.waitUntil(() -> HomeFragment.watchesLoaded);
        AppRunner.settle();
        List<Watch> watches = field("watches");
        // tom is the position of 1004 in the loaded list, found rather than assumed.
        int tom = watches.get(0).getWatchId() == 1004 ? 0 : 1;
        ListView list = (ListView) activity.findViewById(R.id.watch_avatar_button_list);
        View row = list.getAdapter().getView(1 - tom, null, list);
        // The row built for the other watch is passed back as the recycled view for Tom's
        // position. Its image must then come from a bitmap, shown by a resource id of -1.
        list.getAdapter().getView(tom, row, list);
        ImageView avatar = (ImageView) row.findViewById(R.id.button_foreground);
        assertEquals(-1, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void noWatchAsksToAddOneAndOkOpensTheScanner() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        // With no watch bound, home shows an alert titled 添加手表. Its positive button opens the
        // scanner.
        AppRunner.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "添加手表".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MipcaActivityCapture.class.getName(), AppRunner.nextScreen());
    }
}
