/*
 * Robolectric tests drive the phone-number screen through its register, password-reset and
 * no-action flows against a stub server whose users and issued codes StubClient clears before each
 * test. The register and reset flows reach the screen the way a user does: through a LoginActivity
 * button whose started Intent must carry the expected action. The tests then type the phone, the
 * code the stub issued and a password, and press submit. Results are read from the next screen
 * started, the uid and phone kept in Prefs, the latest toast, and a later login through
 * LoginActivityTest.login.
 */
package com.dorrinex.android.kidswatch.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import stubserver.StubClient;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberInputActivityTest {

    @Rule
    public final TestRule settled = AppRunner.settledAfterEach();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clearing the stub server matters because 13900000002 is used by three tests, and one
        // test needs a code to be issued for it again, which a leftover registration could stop.
        StubClient.reset();
    }

    /** Opens the code screen from the login screen's button, as the user does. */
    private static PhoneNumberInputActivity open(int loginButton, String action) {
        // The code screen is started from the Intent that LoginActivity fired, not built by hand,
        // so the extras the login screen sets are part of what is tested.
        LoginActivity login = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(loginButton).performClick();
        Intent next = AppRunner.nextStarted();
        // Fails early if a button leads to the wrong mode; for example, forget_password must give
        // actionFindPwd.
        assertEquals(action, next.getStringExtra(PreferenceStore.actionKey));
        return AppRunner.start(next);
    }

    /** Asks for a code for the phone and enters the code (or the given wrong one) and a password. */
    private static void submit(PhoneNumberInputActivity screen, String phone, String wrongCode, String password) {
        ((EditText) screen.findViewById(R.id.phone_number_edit)).setText(phone);
        screen.findViewById(R.id.get_verify_code_btn).performClick();
        // The code request completes later, and StubClient.verifyCode gives null until a code is
        // issued, so without this wait the next line could type null.
        AppRunner.waitUntil(() -> StubClient.verifyCode(phone) != null);
        // When wrongCode is null, the issued code is typed; otherwise the given wrong one is
        // typed, such as 1234567 in wrongCodeShowsServerMessage.
        String code = wrongCode != null ? wrongCode : StubClient.verifyCode(phone);
        ((EditText) screen.findViewById(R.id.edit_verify_code)).setText(code);
        ((EditText) screen.findViewById(R.id.password_edit)).setText(password);
        screen.findViewById(R.id.register_btn).performClick();
    }

    @Test
    public void registerWithCodeLogsInAndOpensHome() {
        PhoneNumberInputActivity screen = open(R.id.new_user_btn, PreferenceStore.actionRegister);
        submit(screen, "13900000002", null, "secret1");

        // A successful registration opens HomeActivity, sets a uid other than -1 and keeps the
        // phone in Prefs; the login that follows proves secret1 reached the stub server.
        assertEquals(HomeActivity.class.getName(), AppRunner.nextScreen());
        assertNotEquals(-1, Prefs.getUid(app));
        assertEquals("13900000002", Prefs.getMobilePhone(app));
        LoginActivityTest.login("13900000002", "secret1");
        assertEquals(HomeActivity.class.getName(), AppRunner.nextScreen());
    }

    @Test
    public void wrongCodeShowsServerMessage() {
        PhoneNumberInputActivity screen = open(R.id.new_user_btn, PreferenceStore.actionRegister);
        submit(screen, "13900000002", "1234567", "secret1");

        AppRunner.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast is the stub server's own message for a wrong code, and a uid still at -1 shows
        // that nothing was saved.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, Prefs.getUid(app));
    }

    @Test
    public void resetPasswordLogsInAndOnlyTheNewPasswordWorks() {
        StubClient.addUser("13900000003", "oldpass1", "Mum");
        // The phone saved in Prefs is what reset mode prefills, as the next assertion checks
        // before anything is typed.
        Prefs.saveMobilePhone(app, "13900000003");
        PhoneNumberInputActivity screen = open(R.id.forget_password, PreferenceStore.actionFindPwd);
        assertEquals("13900000003", ((TextView) screen.findViewById(R.id.phone_number_edit)).getText().toString());
        submit(screen, "13900000003", null, "newpass1");
        assertEquals(HomeActivity.class.getName(), AppRunner.nextScreen());

        LoginActivityTest.login("13900000003", "oldpass1");
        // The old password must now be refused with the stub's wrong-password toast before the new
        // one is tried.
        AppRunner.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        LoginActivityTest.login("13900000003", "newpass1");
        assertEquals(HomeActivity.class.getName(), AppRunner.nextScreen());
    }

    @Test
    public void codeButtonNeedsElevenDigitsAndAMobileNumber() {
        PhoneNumberInputActivity screen = open(R.id.new_user_btn, PreferenceStore.actionRegister);
        EditText phone = screen.findViewById(R.id.phone_number_edit);
        // With ten digits, the code button stays disabled.
        phone.setText("1390000000");
        assertFalse(screen.findViewById(R.id.get_verify_code_btn).isEnabled());
        // Eleven digits beginning with 2 fail the mobile-number check on click: the invalid-number
        // label must show in tv_error_msg, and no code is issued, so verifyCode stays null.
        phone.setText("23900000002");
        screen.findViewById(R.id.get_verify_code_btn).performClick();
        // Idling runs the work posted to the main looper, so the error label is set before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.label_invalid_phonenumber),
                ((TextView) screen.findViewById(R.id.tv_error_msg)).getText().toString());
        assertTrue(screen.findViewById(R.id.tv_error_msg).isShown());
        assertNull(StubClient.verifyCode("23900000002"));
    }

    @Test
    public void refusedCodeStopsTheCountdownAndDoneDoesNotAskTwice() {
        // Because 13900000004 already exists, the stub refuses the code with its
        // already-registered toast.
        StubClient.addUser("13900000004", "secret1", "Dad");
        PhoneNumberInputActivity screen = open(R.id.new_user_btn, PreferenceStore.actionRegister);
        EditText phone = screen.findViewById(R.id.phone_number_edit);
        TextView button = screen.findViewById(R.id.get_verify_code_btn);
        phone.setText("13900000004");
        button.performClick();
        AppRunner.waitUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // After three seconds of looper time, the button must read get_code again, which shows the
        // countdown was stopped by the refusal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(app.getString(R.string.get_code), button.getText().toString());

        phone.setText("13900000002");
        button.performClick();
        // Pressing Done after clicking the button, then confirming the dialog, must still send one
        // getRegisterVerifyCode request carrying 13900000002, not two.
        phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle();
        assertEquals(1, AppRunner.sent("/user/getRegisterVerifyCode").stream().filter(s -> s.contains("13900000002")).count());
    }

    /** An SMS as the system hands it to receivers: one GSM PDU with the text in UCS-2. */
    private static Intent sms(String text) {
        // Big-endian UTF-16 gives two bytes per character, so "123456" alone is 12 bytes.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The header's final byte is body.length, so the header can only be built after the body.
        byte[] head = {0x00, 0x04, 0x04, (byte) 0x81, 0x01, 0x09, 0x00, 0x08,
                0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00, (byte) body.length};
        // copyOf pads the header with zeros up to the full length, and arraycopy then writes the
        // body over that tail.
        byte[] pdu = Arrays.copyOf(head, head.length + body.length);
        System.arraycopy(body, 0, pdu, head.length, body.length);
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu});
    }

    @Test
    public void opensWithoutAnActionAndTakesTheCodeFromAnSms() {
        // The screen is started with no action extra at all and must still open and listen for
        // SMS.
        PhoneNumberInputActivity screen = AppRunner.start(new Intent(app, PhoneNumberInputActivity.class));
        app.sendBroadcast(sms(app.getString(R.string.verify_code_sms_head) + "12"));
        shadowOf(Looper.getMainLooper()).idle();
        // The field must end up holding the six-digit code from the second message, not the two
        // digits sent first.
        app.sendBroadcast(sms(app.getString(R.string.verify_code_sms_head) + "123456"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("123456", ((TextView) screen.findViewById(R.id.edit_verify_code)).getText().toString());
    }
}
