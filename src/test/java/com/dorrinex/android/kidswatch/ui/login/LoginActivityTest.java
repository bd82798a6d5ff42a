/*
 * Robolectric tests for LoginActivity and the protocol page, run against a freshly reset stub
 * server. The login helper starts the activity, fills in the phone and password, taps login and
 * idles the main looper. Tests then read the started intent, prefs, AccountDao, dialogs and
 * toasts. The tests cover a successful login, local validation messages, a server-side error, the
 * keyboard shown on phone focus, and the URL the web view loads.
 */
package com.dorrinex.android.kidswatch.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.server.database.AccountDao;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;
import com.dorrinex.android.kidswatch.util.Md5Util;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubClient;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final TestRule settled = AppRunner.settledAfterEach();

    /**
     * Application context used for prefs and string lookups throughout.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubClient.reset();
    }

    /**
     * Package-visible and static. Idling the main looper runs work posted by the click, such as
     * validation dialogs. A server reply may still be pending, which is why some tests wait
     * afterwards.
     */
    static LoginActivity login(String phone, String password) {
        LoginActivity login = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.phone_number_edit)).setText(phone);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    @Test
    public void passwordLoginSavesAccountAndOpensHome() {
        // The returned JSON carries the userId the stub assigned, used below to look up the stored
        // account.
        JsonObject user = StubClient.addUser("13800000001", "secret1", "Dad");
        // The number is entered with a +86 prefix, yet the stored mobile is expected without it.
        LoginActivity login = login("+8613800000001", "secret1");

        Intent home = AppRunner.nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(login.isFinishing());
        long uid = user.get("userId").getAsLong();
        assertEquals(uid, Prefs.getUid(app));
        // Only the MD5 of the password is stored, not the plain text.
        assertEquals(Md5Util.md5("secret1"), Prefs.getUserPassword(app));
        assertEquals("13800000001", Prefs.getMobilePhone(app));
        assertEquals("Dad", AccountDao.getAccountByUserId(uid).getNickName());
        // The token saved in prefs must be the same as the one in the account row.
        assertEquals(Prefs.getUserToken(app), AccountDao.getAccountByUserId(uid).getToken());
        AppRunner.settle();
    }

    @Test
    public void badInputShowsItsMessageAndSendsNothing() {
        // Each case is {phone, password, expected message}. The cases are an empty phone, a
        // password padded to seven characters that must still count as too short, and a number
        // starting with 2 that is not a valid mobile.
        String[][] cases = {{"", "secret1", app.getString(R.string.phone_number_null)},
                {"13800000001", " 12345 ", app.getString(R.string.pwd_number_not_enough)},
                {"23800000001", "secret1", app.getString(R.string.label_invalid_phonenumber)}};
        for (String[] c : cases) {
            login(c[0], c[1]);
            assertEquals(c[2], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Exactly one dialog per case. Resetting ShadowDialog between cases keeps the count
            // starting from zero.
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            ShadowDialog.reset();
        }
        // No toast appears for any case, since a server reply would show one.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        StubClient.addUser("13800000001", "secret1", "Dad");
        login("13800000001", "secret2");
        // The server reply is asynchronous, so the test waits for a toast before reading it.
        AppRunner.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A failed login starts no activity and leaves the uid at -1.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(-1, Prefs.getUid(app));
    }

    @Test
    public void phoneFieldFocusShowsTheKeyboard() {
        LoginActivity login = AppRunner.start(new Intent(app, LoginActivity.class));
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus moves to the password field and the keyboard is hidden first. The assertion then
        // proves that focusing the phone field itself shows the keyboard again.
        login.findViewById(R.id.password_edit).requestFocus();
        imm.hideSoftInputFromWindow(login.getWindow().getDecorView().getWindowToken(), 0);
        login.findViewById(R.id.phone_number_edit).requestFocus();
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void protocolPageLoadsAnHttpsAddressAsGiven() {
        // The address passed in web_url must be loaded exactly as given.
        AppProtocalViewActivity page = AppRunner.start(new Intent(app, AppProtocalViewActivity.class)
                .putExtra("web_url", "https://example.com/agreement.html"));
        assertEquals("https://example.com/agreement.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
