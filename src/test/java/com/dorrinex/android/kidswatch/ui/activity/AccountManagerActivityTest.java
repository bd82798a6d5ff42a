/*
 * Runs the account screens with a user signed in and the stub server reset before each test. One
 * test changes the nickname and avatar and sees them reach the home drawer and the head-image
 * file. Others check that a camera picture that cannot be decoded gives an error toast, and that
 * repeated local avatar loads keep open files bounded. A password change is checked by the screen,
 * then by the server, and finally by logging in with the new password. The last test confirms a
 * family member through its dialog. Media provides the picture Uri for the camera.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.server.database.AccountDao;
import com.dorrinex.android.kidswatch.ui.login.LoginActivity;
import com.dorrinex.android.kidswatch.ui.view.UrlImageView;
import com.dorrinex.android.kidswatch.util.Md5Util;
import com.dorrinex.android.kidswatch.util.Prefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.StubClient;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerActivityTest {

    @Rule
    public final TestRule settled = AppRunner.settledAfterEach();

    @Before
    public void setUp() {
        StubClient.reset();
    }

    @Test
    public void newNicknameAndAvatarShowInTheDrawer() throws Exception {
        // Signed in with watch 1001, so home sets up with a drawer to open the account screen
        // from.
        AppRunner.signIn("13800138000", "Mum", 1001);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.navigation_drawer_avatar).performClick();
        AccountManagerActivity account = AppRunner.follow();
        long uid = Prefs.getUid(account);
        // A picture is supplied to the screen, and the save waits until the account row holds an
        // avatar.
        AppRunner.answerPicture(account);
        AppRunner.waitUntil(() -> AccountDao.getAccountByUserId(uid).getAvatar() != null);
        ((EditText) account.findViewById(R.id.edit_password_new)).setText("Mama");
        account.findViewById(R.id.button_settings_save).performClick();
        // The screen finishes after the save is answered; idling the main looper then lets home
        // refresh its drawer name.
        AppRunner.waitUntil(account::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mama", ((TextView) home.findViewById(R.id.navigation_drawer_username)).getText().toString());
        // The avatar is also written to the per-user head-image path, so the test waits until that
        // file is non-empty.
        File head = new File(WatchApplication.getInstance().getHeadImagePath("" + uid));
        AppRunner.waitUntil(() -> head.length() > 0);
    }

    @Test
    public void aPhotoTheCameraLeftUnreadableIsReportedNotACrash() {
        AppRunner.signIn("13800138000", "Mum");
        AccountManagerActivity account = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        // Storage is marked mounted and the provider is registered under the media authority, so
        // the camera option has somewhere to place its picture.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // As on a device, a file that holds no picture decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        account.findViewById(R.id.child_item_head_icon).performClick();
        // Item 0 of the chooser dialog is the camera, as the captured intent's action shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(account).getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // An OK result with no data and an undecodable picture must end in the image_error toast,
        // not a crash.
        shadowOf(account).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(account.getString(R.string.image_error), ShadowToast.getTextOfLatestToast());
    }

    /** The media store as far as handing the camera a file's picture Uri goes. */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void showingTheAvatarFromItsLocalFileLeavesNoFileOpen() throws Exception {
        AppRunner.signIn("13800138000", "Mum");
        long uid = Prefs.getUid(RuntimeEnvironment.getApplication());
        String head = WatchApplication.getInstance().getHeadImagePath("" + uid);
        // A picture is copied to the head-image path, so the view has a local file to load.
        Files.copy(Paths.get(AppRunner.picture().getPath()), Paths.get(head));
        AccountManagerActivity account = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        UrlImageView icon = (UrlImageView) account.findViewById(R.id.child_item_head_icon);
        // Counts this process's open file descriptors through /proc/self/fd before the loads.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            // Each call passes a null first argument together with the local file path.
            icon.load(null, head, R.drawable.contact_detail_icon, R.drawable.contact_detail_icon, 1);
        }
        // Twenty loads may add fewer than ten descriptors, so keeping one file open per load (20)
        // fails.
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }

    @Test
    public void passwordChangeIsCheckedByTheScreenAndTheServer() {
        AppRunner.signIn("13800138000", "Mum");
        AccountManagerActivity account = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        account.findViewById(R.id.settings_account_manager_change_password).performClick();
        UpdatePasswordActivity update = AppRunner.follow();
        // New password and confirmation differ, so the screen itself rejects the change with
        // pwd_confirm_different.
        change(update, "secret1", "newpass1", "newpass2");
        assertEquals(update.getString(R.string.pwd_confirm_different), ShadowToast.getTextOfLatestToast());
        // The toast is cleared so the next wait ends only on a new one.
        ShadowToast.reset();
        // With the wrong old password the wait ends on the server's toast, and the screen must
        // stay open.
        change(update, "wrong11", "newpass1", "newpass1");
        AppRunner.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(update.isFinishing());
        change(update, "secret1", "newpass1", "newpass1");
        AppRunner.waitUntil(update::isFinishing);
        // The stored password is the MD5 of the new one.
        assertEquals(Md5Util.md5("newpass1"), Prefs.getUserPassword(update));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_number_edit)).setText("13800138000");
        ((EditText) login.findViewById(R.id.password_edit)).setText("newpass1");
        // Logging in with the new password must route to home.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(HomeActivity.class.getName(), AppRunner.nextScreen());
    }

    /**
     * Fills the old, new and confirmation fields, then taps save.
     */
    private static void change(UpdatePasswordActivity update, String old, String password, String confirm) {
        ((EditText) update.findViewById(R.id.edit_password_old)).setText(old);
        ((EditText) update.findViewById(R.id.edit_password_new)).setText(password);
        ((EditText) update.findViewById(R.id.edit_new_password_confirm)).setText(confirm);
        update.findViewById(R.id.button_settings_save).performClick();
    }

    @Test
    public void addFamilyMemberDialogShowsTheNameAndNumberAndCloses() {
        // No sign-in or stub is needed; the screen only shows a confirmation.
        AddFamilyMemberActivity add = Robolectric.buildActivity(AddFamilyMemberActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.name_edittext)).setText("Grandma");
        ((EditText) add.findViewById(R.id.number_edittext)).setText("13800138002");
        // The right title button opens a dialog with the name as title and the number as message;
        // its positive button finishes the screen once the looper idles.
        add.findViewById(R.id.title_bar_btn_right).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Grandma", shadowOf(dialog).getTitle().toString());
        assertEquals("13800138002", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(add.isFinishing());
    }
}
