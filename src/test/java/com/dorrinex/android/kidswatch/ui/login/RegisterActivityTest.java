/*
 * Robolectric tests run the code screen and the password screen with the stub server reset before
 * each test. The phone, action and code travel between the screens as Intent extras.
 * Password-screen results are read from the next screen started, the uid and phone in Prefs, and
 * the latest toast. Alert messages are checked on the code screen. A later login through
 * LoginActivityTest.login proves which password the stub server holds.
 */
package com.dorrinex.android.kidswatch.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.server.bean.getVerifyCodeResponse;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;
import com.dorrinex.android.kidswatch.ui.activity.MipcaActivityCapture;
import com.dorrinex.android.kidswatch.util.PreferenceStore;
import com.dorrinex.android.kidswatch.util.Prefs;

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

/** The code-then-password screens: VerifyCodeInputActivity, then RegisterActivity in its two modes. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Rule
    public final TestRule settled = AppRunner.settledAfterEach();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubClient.reset();
    }

    /**
     * Both password fields are filled before button_register is pressed; the idle then runs posted
     * work, so the toast or next screen is ready when the caller checks.
     */
    private static void setPasswords(Activity screen, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        ((EditText) screen.findViewById(R.id.confirm_password)).setText(confirm);
        screen.findViewById(R.id.button_register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void codeOfSixDigitsLeadsToPasswordReset() {
        StubClient.addUser("13600000005", "oldpass1", "Mum");
        // The code is requested through WatchApi directly, not through a screen; the wait below
        // covers the time until the stub issues it.
        WatchApi.createWatchService().getVerifyCode("13600000005", new AppRunner.Reply<getVerifyCodeResponse>());
        AppRunner.waitUntil(() -> StubClient.verifyCode("13600000005") != null);
        VerifyCodeInputActivity codeScreen = AppRunner.start(new Intent(app, VerifyCodeInputActivity.class)
                .putExtra(PreferenceStore.phoneNumberKey, "13600000005")
                .putExtra(PreferenceStore.actionKey, PreferenceStore.actionFindPwd));
        assertEquals("13600000005", ((TextView) codeScreen.findViewById(R.id.phone_number_tv)).getText().toString());
        EditText code = codeScreen.findViewById(R.id.verify_code_et);
        // Each pair holds an input and the alert message it must produce: empty input asks for a
        // code, and 12345a gives the code-error message.
        String[][] bad = {{"", app.getString(R.string.hint_inout_verify_code)}, {"12345a", app.getString(R.string.verify_code_error)}};
        for (String[] c : bad) {
            code.setText(c[0]);
            codeScreen.findViewById(R.id.title_bar_btn_right).performClick();
            assertEquals(c[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        code.setText(StubClient.verifyCode("13600000005"));
        codeScreen.findViewById(R.id.title_bar_btn_right).performClick();

        // A correct code must open RegisterActivity, which follow returns as the live activity.
        RegisterActivity register = AppRunner.follow();
        setPasswords(register, "newpass1", "newpass2");
        // Passwords that differ must be refused with the Two_input_password toast.
        assertEquals(app.getString(R.string.Two_input_password), ShadowToast.getTextOfLatestToast());
        setPasswords(register, "newpass1", "newpass1");
        assertEquals(LoginActivity.class.getName(), AppRunner.nextScreen());
        // Reset ends on LoginActivity and, unlike registration, leaves the uid at -1, so the login
        // below is needed to reach HomeActivity.
        assertEquals(-1, Prefs.getUid(app));
        LoginActivityTest.login("13600000005", "newpass1");
        assertEquals(HomeActivity.class.getName(), AppRunner.nextScreen());
    }

    @Test
    public void upstreamSmsOpensThePasswordScreenOnce() {
        // The SIM is set ready before the code screen starts, the state this upstream-SMS test
        // runs under.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        // The SMS content 654321 and the upstream number come as extras, so no code is requested
        // from the stub server.
        VerifyCodeInputActivity codeScreen = AppRunner.start(new Intent(app, VerifyCodeInputActivity.class)
                .putExtra(PreferenceStore.phoneNumberKey, "13600000005")
                .putExtra(PreferenceStore.actionKey, PreferenceStore.actionFindPwd)
                .putExtra(PreferenceStore.smsContentKey, "654321")
                .putExtra(PreferenceStore.upStreamSmsPhoneNumberKey, "10690000"));
        codeScreen.findViewById(R.id.error_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The password screen must receive the SMS content as its code under the literal key
        // registeractivity_verifycode.
        assertEquals("654321", AppRunner.nextStarted().getStringExtra("registeractivity_verifycode"));
        AppRunner.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Once the dialog has closed, no second start may follow, so the password screen opens
        // exactly once.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void registerModeSetsThePassword() {
        // Register mode is started directly, with the phone and code under literal keys, skipping
        // the code screen.
        RegisterActivity register = AppRunner.start(new Intent(app, RegisterActivity.class)
                .putExtra("REGISTERACTIVITY_PHONENUMBER", "13600000006")
                .putExtra("registeractivity_verifycode", "123456")
                .putExtra(PreferenceStore.actionKey, PreferenceStore.actionRegister));
        setPasswords(register, "secret1", "secret1");

        // Register mode ends on the QR capture screen with a uid saved and the phone stored,
        // unlike reset mode.
        assertEquals(MipcaActivityCapture.class.getName(), AppRunner.nextScreen());
        assertNotEquals(-1, Prefs.getUid(app));
        assertEquals("13600000006", Prefs.getMobilePhone(app));
        LoginActivityTest.login("13600000006", "secret1");
        assertEquals(HomeActivity.class.getName(), AppRunner.nextScreen());
        AppRunner.settle();
    }
}
