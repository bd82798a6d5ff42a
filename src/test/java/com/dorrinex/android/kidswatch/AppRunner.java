package com.dorrinex.android.kidswatch;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.server.bean.VoidResponse;
import com.dorrinex.android.kidswatch.server.bean.getMyWatchesResponse;
import com.dorrinex.android.kidswatch.server.database.Account;
import com.dorrinex.android.kidswatch.server.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;
import com.dorrinex.android.kidswatch.ui.fragment.HomeFragment;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubserver.StubClient;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Test support: runs the app's screens as the system would, waiting for the stand-in server's answers. */
public final class AppRunner {

    private AppRunner() {
    }

    /** Runs the main looper (its clock moving on) until the condition holds, for at most 15 s of real time. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    public static Intent nextStarted() {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication())
                .peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The class name of the next activity the app starts. */
    public static String nextScreen() {
        return nextStarted().getComponent().getClassName();
    }

    /** Creates, starts and resumes the activity that the intent names, and waits for what it asked the server. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T screen = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the next activity the app asks for. */
    public static <T extends Activity> T follow() {
        return start(nextStarted());
    }

    /** The texts of the visible TextViews under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Registers a user on the stand-in server and leaves the app logged in as that user, with the prefs that a
     * password login writes; the home screen then opens as in a fresh process (see freshHome). Returns the
     * server's answer ({userId, token}).
     */
    public static JsonObject loggedIn(String mobile, String password, String nickName) {
        freshHome();
        JsonObject user = StubClient.addUser(mobile, password, nickName);
        android.content.Context app = RuntimeEnvironment.getApplication();
        Prefs.saveMobilePhone(app, mobile);
        Prefs.saveUid(app, user.get("userId").getAsLong());
        Prefs.saveUserToken(app, user.get("token").getAsString(), -1L);
        Prefs.saveUserPassword(app, password);
        return user;
    }

    /**
     * Logs in as a password login does (its prefs and t_account row), binds the watches to the user on the
     * stand-in server and loads them into t_child from /watch/getMyWatches, as the home page does.
     */
    public static void signIn(String mobile, String nickName, long... watchIds) {
        JsonObject user = loggedIn(mobile, "secret1", nickName);
        Account account = new Account();
        account.setUserId(user.get("userId").getAsLong());
        account.setNickName(nickName);
        account.setToken(user.get("token").getAsString());
        account.save();
        for (long id : watchIds) {
            StubClient.bind(mobile, id);
        }
        Reply<getMyWatchesResponse> watches = new Reply<>();
        WatchApi.createWatchService().getMyWatches(user.get("token").getAsString(), watches);
        WatchDao.clearData();
        WatchDao.doSaveWatchList(watches.get());
    }

    /** Signs "Mum" in with the watches, opens the home screen anew and waits for it to load the watches. */
    public static HomeActivity openHome(String mobile, long... watchIds) {
        signIn(mobile, "Mum", watchIds);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> HomeFragment.watchesLoaded);
        settle();
        return home;
    }

    /** Back to a fresh process's home: the map page (a singleton) is made anew, on the first page, unloaded. */
    private static void freshHome() {
        try {
            Field instance = HomeFragment.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        HomeFragment.watchesLoaded = false;
        HomeActivity.currentPosition = 0;
    }

    /** Taps the drawer's entry and answers the page the home screen then shows. */
    public static Fragment selectPage(HomeActivity home, int position) {
        ((DrawerLayout) home.findViewById(R.id.home_drawer_layout)).openDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) home.findViewById(R.id.navigation_drawer_list_main)).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.base_fragment_container && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /**
     * Hands the server's pending chat messages ({to, from, action, attributes}, from StubClient.messages) to the
     * chat service, as it delivers them, and idles the main looper. Answers how many there were.
     */
    public static int deliver(JsonArray messages) {
        for (JsonElement each : messages) {
            JsonObject m = each.getAsJsonObject();
            EMMessage message = new EMMessage(m.get("from").getAsString(), new CmdMessageBody(m.get("action").getAsString()));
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
        return messages.size();
    }

    /** The requests the app sent to a server path, as Retrofit logs them ("---> HTTP POST url"). */
    public static List<String> sent(String path) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Retrofit")) {
            if (item.msg.startsWith("---> HTTP") && item.msg.contains(path + "?")) {
                out.add(item.msg);
            }
        }
        return out;
    }

    /** The path was called and no loading dialog waits for its answer. */
    public static Callable<Boolean> answered(String path) {
        return () -> !sent(path).isEmpty() && !ShadowDialog.getLatestDialog().isShowing();
    }

    /**
     * Waits until the server has answered every request the app sent (Retrofit logs "---> HTTP" for each and
     * "<--- HTTP" or "---- ERROR" for its end), no request runs on Retrofit's threads and the app has taken the
     * answers from the main looper, so none reaches a later step or the next test.
     */
    public static void settle() {
        int[] calm = {0};
        waitUntil(() -> (unanswered() == 0 && !requestRunning() && shadowOf(Looper.getMainLooper()).isIdle()
                ? ++calm[0] : (calm[0] = 0)) > 4);
    }

    /** Settles (see settle) after each test of the class, also a failed one, so no answer lands in the next. */
    public static TestRule settledAfterEach() {
        return new ExternalResource() {
            @Override
            protected void after() {
                settle();
            }
        };
    }

    /** A thread of Retrofit's pool is at work: it is not waiting in the pool for its next task. */
    private static boolean requestRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey().getName().startsWith("Retrofit-") && Arrays.stream(thread.getValue())
                    .noneMatch(frame -> frame.getMethodName().equals("getTask"))) {
                return true;
            }
        }
        return false;
    }

    private static int unanswered() {
        int open = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Retrofit")) {
            open += item.msg.startsWith("---> HTTP") ? 1 : item.msg.matches("<--- HTTP.*|---- ERROR.*") ? -1 : 0;
        }
        return open;
    }

    /** The intent that opens a screen of the watch (extra "intent_watch_id"), as the watch detail screen does. */
    public static Intent forWatch(Class<? extends Activity> screen, long watchId) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("intent_watch_id", watchId);
    }

    /** Opens a screen of the watch, as the watch detail screen does. */
    public static <T extends Activity> T startForWatch(Class<T> screen, long watchId) {
        return start(forWatch(screen, watchId));
    }

    /** Sets the time in the picker that the view opens and confirms it. */
    public static void pickTime(Activity screen, int view, int hour, int minute) {
        screen.findViewById(view).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture as a gallery would give it: a small PNG file. */
    public static Uri picture() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(picture);
    }

    /** Picks a gallery picture (one the test made) on the screen's avatar and answers the crop as CropImage does. */
    public static void answerPicture(Activity screen) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen.findViewById(R.id.child_item_head_icon).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture()));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        Activity cropScreen = start(crop);
        shadowOf(screen).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
    }

    /** Ends the binding (its key id) on the server, as an unbind does; the server refuses that user's next change. */
    public static void leave(String token, long keyId) {
        Reply<VoidResponse> left = new Reply<>();
        WatchApi.createWatchService().unbindWatch(token, keyId, 0, left);
        left.get();
    }

    /** A private field's value, read by reflection. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** A Retrofit callback whose get() runs the main looper until the server's answer is in (a failure throws). */
    public static class Reply<T> implements Callback<T> {
        private T value;
        private RetrofitError error;

        @Override
        public void success(T value, Response response) {
            this.value = value;
        }

        @Override
        public void failure(RetrofitError error) {
            this.error = error;
        }

        public T get() {
            waitUntil(() -> value != null || error != null);
            if (error != null) {
                throw error;
            }
            return value;
        }
    }
}
