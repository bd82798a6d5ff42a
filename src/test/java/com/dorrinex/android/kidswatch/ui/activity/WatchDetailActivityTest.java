/*
 * Exercises WatchDetailActivity for a signed-in account on StubClient: the fields it shows, the
 * screens its buttons open, renaming, setting an avatar, unbinding, and handing the watch over to
 * another family member. open builds the start intent from the watch id and the key id stored by
 * WatchDao, so the watch must already be stored. unbindDialog presses unbind and returns the
 * dialog once its buttons exist. Several tests make a server call fail, with StubClient.fail or
 * AppRunner.leave, and check that the waiting dialog still closes. The last tests check
 * ImagePicker and the hand-over list on their own.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.server.database.ContactsDao;
import com.dorrinex.android.kidswatch.server.database.Watch;
import com.dorrinex.android.kidswatch.server.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.fragment.HomeFragment;
import com.dorrinex.android.kidswatch.util.ImagePicker;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.google.gson.JsonObject;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubClient;

@RunWith(RobolectricTestRunner.class)
public class WatchDetailActivityTest {

    @Rule
    public final TestRule settled = AppRunner.settledAfterEach();

    @Before
    public void setUp() {
        StubClient.reset();
    }

    /**
     * Package-visible so other tests can open the screen. The key id comes from the stored Watch,
     * so getKeyId throws a NullPointerException if the watch was never stored.
     */
    static WatchDetailActivity open(long watchId) {
        Watch watch = WatchDao.getWatchByWatchId(watchId);
        return AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), WatchDetailActivity.class)
                .putExtra("intent_watch_id", watchId).putExtra("intent_watch_key_id", watch.getKeyId()));
    }

    /** Signs Mum in with watch 1001, names the watch in t_child and opens its detail screen. */
    private static WatchDetailActivity openNamed(String name) {
        AppRunner.signIn("13800138000", "Mum", 1001);
        Watch watch = WatchDao.getWatchByWatchId(1001);
        watch.setWatchName(name);
        watch.save();
        return open(1001);
    }

    @Test
    public void detailShowsTheWatchAndOpensItsSettings() {
        WatchDetailActivity detail = openNamed("Tom");
        // The name shows in edit_password_new and the watch's number in edit_account_mobile. This
        // test sets neither value in the number field.
        assertEquals("Tom", ((EditText) detail.findViewById(R.id.edit_password_new)).getText().toString());
        assertEquals("13900001001", ((EditText) detail.findViewById(R.id.edit_account_mobile)).getText().toString());
        int[] buttons = {R.id.watch_contact, R.id.watch_disturb, R.id.watch_callhistory, R.id.watch_super_power,
                R.id.watch_power, R.id.watch_qr};
        Class<?>[] screens = {ContactsActivity.class, SilencePeriodActivity.class, CommunicationHistoryActivity.class,
                CallLimitActivity.class, PowerSavingActivity.class, MaxCardActivity.class};
        // Each button must start the screen at the same index. The intent must carry watch id
        // 1001, or the serial SN150001 under pajk_watchinfo_watch_sn.
        for (int i = 0; i < buttons.length; i++) {
            detail.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(detail).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertTrue(next.getLongExtra("intent_watch_id", 0) == 1001
                    || "SN150001".equals(next.getStringExtra("pajk_watchinfo_watch_sn")));
        }
    }

    @Test
    public void renameFromTheWatchListShowsTheNewNameThere() {
        AppRunner.signIn("13800138000", "Mum", 1001);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Waits for HomeFragment to load the watches. onItemSelected(1) then switches to the page
        // that holds list_watch_manager.
        AppRunner.waitUntil(() -> HomeFragment.watchesLoaded);
        AppRunner.settle();
        home.get().onItemSelected(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) home.get().findViewById(R.id.list_watch_manager);
        shadowOf(list).performItemClick(0);
        WatchDetailActivity detail = AppRunner.follow();
        detail.findViewById(R.id.watch_nick_modify).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.number)).setText("Tommy");
        input.findViewById(R.id.positiveButton).performClick();
        AppRunner.waitUntil(detail::isFinishing);
        assertEquals("Tomm", WatchDao.getWatchByWatchId(1001).getWatchName());
        // Resuming home must bring the new name onto its watch list.
        home.pause().resume();
        AppRunner.waitUntil(() -> AppRunner.texts(home.get().getWindow().getDecorView()).contains("Tomm"));
    }

    @Test
    public void pickedAndCroppedPictureBecomesTheWatchAvatar() throws Exception {
        AppRunner.signIn("13800138000", "Mum", 1001);
        WatchDetailActivity detail = open(1001);
        // answerPicture drives the picture choice on this screen. The screen finishing marks the
        // end before the stored avatar key is read.
        AppRunner.answerPicture(detail);
        AppRunner.waitUntil(detail::isFinishing);
        String key = WatchDao.getWatchByWatchId(1001).getAvatar();
        assertTrue(key.length() > 0);
        File cached = new File(WatchApplication.getInstance().getHeadImagePath("1001"));
        // Deleting the cached head image and reopening makes the screen fetch the avatar again
        // from its stored key. The image must then show as a bitmap.
        assertTrue(cached.delete());
        WatchDetailActivity again = open(1001);
        AppRunner.waitUntil(() -> cached.length() > 0);
        assertTrue(((ImageView) again.findViewById(R.id.child_item_head_icon)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void unbindingLeavesTheListAndAfterTheLastOffersToAddAWatch() {
        AppRunner.signIn("13800138000", "Mum", 1001, 1002);
        // Set by hand so the test can see the unbind reset it to false.
        HomeFragment.watchesLoaded = true;
        WatchDetailActivity detail = open(1001);
        Dialog unbind = unbindDialog(detail);
        // With no other family member, the hand-over button in the dialog (button_settings_unbind)
        // is disabled. button_settings_unbind1 unbinds the watch alone.
        assertFalse(unbind.findViewById(R.id.button_settings_unbind).isEnabled());
        unbind.findViewById(R.id.button_settings_unbind1).performClick();
        AppRunner.waitUntil(detail::isFinishing);
        assertNull(WatchDao.getWatchByWatchId(1001));
        // Unbinding clears HomeFragment.watchesLoaded so home loads its watches again.
        assertFalse(HomeFragment.watchesLoaded);
        WatchDetailActivity last = open(1002);
        unbindDialog(last).findViewById(R.id.button_settings_unbind1).performClick();
        AppRunner.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Unbinding the last watch leaves WatchDao empty. The alert's positive button then opens
        // the scanner, MipcaActivityCapture.
        assertTrue(WatchDao.findAllWatch().isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MipcaActivityCapture.class.getName(), AppRunner.nextScreen());
    }

    @Test
    public void adminWithAFamilyMemberHandsTheWatchOver() {
        StubClient.addUser("13800138001", "secret1", "Dad");
        AppRunner.signIn("13800138000", "Mum", 1001);
        StubClient.bind("13800138001", 1001);
        WatchDetailActivity detail = open(1001);
        Dialog unbind = unbindDialog(detail);
        // With Dad bound too, unbinding alone is disabled. The hand-over button opens
        // AdminActivity, which lists the one other member.
        assertFalse(unbind.findViewById(R.id.button_settings_unbind1).isEnabled());
        unbind.findViewById(R.id.button_settings_unbind).performClick();
        AdminActivity admin = AppRunner.follow();
        ListView family = (ListView) admin.findViewById(R.id.children_list);
        AppRunner.waitUntil(() -> family.getAdapter().getCount() == 1);
        shadowOf(family).performItemClick(0);
        // Picking Dad finishes both screens and removes the watch from local storage.
        AppRunner.waitUntil(() -> admin.isFinishing() && detail.isFinishing());
        assertNull(WatchDao.getWatchByWatchId(1001));
    }

    /** A hand-over, an unbind or a family count that fails on the network ends the wait. */
    @Test
    public void failuresOnTheNetworkEndTheWait() {
        StubClient.addUser("13800138001", "secret1", "Dad");
        AppRunner.signIn("13800138000", "Mum", 1001, 1002);
        StubClient.bind("13800138001", 1001);
        unbindDialog(open(1001)).findViewById(R.id.button_settings_unbind).performClick();
        AdminActivity admin = AppRunner.follow();
        ListView family = (ListView) admin.findViewById(R.id.children_list);
        AppRunner.waitUntil(() -> family.getAdapter().getCount() == 1);
        // With /watch/unbindWatch failing, the hand-over fails. The test only requires the wait
        // dialog to close.
        StubClient.fail("/watch/unbindWatch");
        shadowOf(family).performItemClick(0);
        AppRunner.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        WatchDetailActivity detail = open(1002);
        unbindDialog(detail).findViewById(R.id.button_settings_unbind1).performClick();
        AppRunner.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // After watch 1002 is unbound, the family count behind the unbind button is made to fail,
        // and the wait dialog must still close.
        StubClient.fail("/watch/contact/getContacts");
        detail.findViewById(R.id.button_settings_unbind).performClick();
        AppRunner.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    static Dialog unbindDialog(WatchDetailActivity detail) {
        detail.findViewById(R.id.button_settings_unbind).performClick();
        // The wait ends on the dialog holding button_settings_unbind1, since the loading dialog
        // shown before it has no such button.
        AppRunner.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.button_settings_unbind1) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void imagePickerHandsTheListenerTheWrittenFileOnce() throws Exception {
        // External storage is reported as mounted before the picker runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImagePicker picker = new ImagePicker(Robolectric.buildActivity(Activity.class).setup().get());
        picker.pickFromGallery();
        picker.handleGalleryResult(new Intent().setData(AppRunner.picture()));
        List<Long> sizes = new ArrayList<>();
        picker.process(path -> sizes.add(new File(path).length()));
        AppRunner.waitUntil(() -> !sizes.isEmpty());
        assertTrue(sizes.get(0) > 0);
        // One more second of clock must bring no second call, so the listener gets the written
        // file only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, sizes.size());
    }

    @Test
    public void renamingAWatchWithALongNameStartsFromItsFirstFourLetters() {
        WatchDetailActivity detail = openNamed("Tommy");
        detail.findViewById(R.id.watch_nick_modify).performClick();
        // Tommy has five letters, and the rename dialog starts with the first four, Tomm.
        assertEquals("Tomm", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.number)).getText().toString());
    }

    /** Unbinding counts the family afresh each time, and a refused count ends the wait. */
    @Test
    public void unbindAsksForTheFamilyAfreshAndARefusalEndsTheWait() {
        JsonObject dad = StubClient.addUser("13800138001", "secret1", "Dad");
        AppRunner.signIn("13800138000", "Mum", 1001);
        long dadKey = StubClient.bind("13800138001", 1001);
        WatchDetailActivity detail = open(1001);
        Dialog unbind = unbindDialog(detail);
        // The first count finds Dad, so unbinding alone is off. After cancel and Dad leaving,
        // reopening must count again and enable it, so the count is not reused.
        assertFalse(unbind.findViewById(R.id.button_settings_unbind1).isEnabled());
        unbind.findViewById(R.id.button_id_cancel).performClick();
        AppRunner.leave(dad.get("token").getAsString(), dadKey);
        assertTrue(unbindDialog(detail).findViewById(R.id.button_settings_unbind1).isEnabled());

        // Once Mum has left too, the server refuses the count. The wait dialog closes and the
        // toast says she has not bound this watch.
        AppRunner.leave(Prefs.getUserToken(detail), WatchDao.getWatchByWatchId(1001).getKeyId());
        detail.findViewById(R.id.button_settings_unbind).performClick();
        AppRunner.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("您没有绑定该手表", ShadowToast.getTextOfLatestToast());
    }

    /** The hand-over list holds this watch's family only, not the contacts last stored for another watch. */
    @Test
    public void handOverListsOnlyThisWatchsFamily() {
        StubClient.addUser("13800138001", "secret1", "Dad");
        AppRunner.signIn("13800138000", "Mum", 1001, 1002);
        StubClient.bind("13800138001", 1002);
        AppRunner.startForWatch(ContactsActivity.class, 1002);
        // Opening ContactsActivity for 1002 stores its two contacts. AdminActivity for 1001 must
        // still list nobody, because 1001 has no other member.
        AppRunner.waitUntil(() -> ContactsDao.findAllContacts().size() == 2);
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class, new Intent()
                .putExtra("intent_watch_id", 1001L).putExtra("intent_watch_key_id", WatchDao.getWatchByWatchId(1001).getKeyId()))
                .create().get();
        assertEquals(0, ((ListView) admin.findViewById(R.id.children_list)).getAdapter().getCount());
    }
}
