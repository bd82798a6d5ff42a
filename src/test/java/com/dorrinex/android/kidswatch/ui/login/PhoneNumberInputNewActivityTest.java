/*
 * Robolectric tests cover the screen that registers with two birthday answers instead of an SMS
 * code, and resets the password by asking for those answers again. Each test starts the screen
 * directly with the action extra, fills EditTexts by id and presses register_btn. Outcomes are
 * read from the next screen, the uid in Prefs, the latest toast or the list of shown dialogs. The
 * stub server is reset before each test, so 13700000004 is free to register.
 */
package com.dorrinex.android.kidswatch.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.R;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubClient;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberInputNewActivityTest {

    @Rule
    public final TestRule settled = AppRunner.settledAfterEach();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubClient.reset();
    }

    private PhoneNumberInputNewActivity open(String action) {
        return AppRunner.start(new Intent(app, PhoneNumberInputNewActivity.class)
                .putExtra(PreferenceStore.actionKey, action));
    }

    /** Fills the screen's fields by id, in pairs, and presses its button. */
    private static void submit(PhoneNumberInputNewActivity screen, Object... idsAndTexts) {
        // Arguments must come as Integer id and String text pairs; with an odd count, the last id
        // has no text and the array read throws.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
        screen.findViewById(R.id.register_btn).performClick();
        // Idling lets the validation toast or the request's result be posted before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerThenResetWithTheTwoAnswers() {
        // Registration stores the answers 0101 and 0202 and must lead to the QR capture screen
        // with a uid saved.
        submit(open(PreferenceStore.actionRegister), R.id.phone_number_edit, "13700000004", R.id.birthday_edit, "0101",
                R.id.birthday_edit2, "0202", R.id.password_edit, "secret1", R.id.password_edit_again, "secret1");
        assertEquals(MipcaActivityCapture.class.getName(), AppRunner.nextScreen());
        assertNotEquals(-1, Prefs.getUid(app));

        PhoneNumberInputNewActivity reset = open(PreferenceStore.actionFindPwd);
        // Reset mode prefills the phone just registered.
        assertEquals("13700000004", ((EditText) reset.findViewById(R.id.phone_number_edit)).getText().toString());
        // Reset asks for the answers in birthday_edit3 and birthday_edit4; 0303 does not match
        // 0202, so the stub replies with its wrong-answer toast.
        submit(reset, R.id.birthday_edit3, "0101", R.id.birthday_edit4, "0303",
                R.id.password_edit, "newpass1", R.id.password_edit_again, "newpass1");
        AppRunner.waitUntil(() -> "密保答案错误".equals(ShadowToast.getTextOfLatestToast()));
        // Only the second answer is retyped; the other fields keep their earlier text, so this
        // sends 0101, 0202 and newpass1, and reset ends on LoginActivity.
        submit(reset, R.id.birthday_edit4, "0202");
        assertEquals(LoginActivity.class.getName(), AppRunner.nextScreen());

        LoginActivityTest.login("13700000004", "newpass1");
        assertEquals(HomeActivity.class.getName(), AppRunner.nextScreen());
    }

    @Test
    public void registerChecksPhonePasswordsAndAnswersBeforeSending() {
        PhoneNumberInputNewActivity screen = open(PreferenceStore.actionRegister);
        // Each row holds the phone, password, confirmation and first answer, then the string id of
        // the expected toast: a five-digit phone, a five-character password, passwords that
        // differ, and an empty answer.
        Object[][] cases = {
                {"13700", "secret1", "secret1", "0101", R.string.label_invalid_phonenumber},
                {"13700000004", "abc12", "abc12", "0101", R.string.string_regest_length},
                {"13700000004", "secret1", "secret2", "0101", R.string.string_passwork_check},
                {"13700000004", "secret1", "secret1", "", R.string.string_anser_check}};
        for (Object[] c : cases) {
            // The screen is reused, so every field is set again each round, keeping one case's
            // text out of the next.
            submit(screen, R.id.phone_number_edit, c[0], R.id.password_edit, c[1], R.id.password_edit_again, c[2],
                    R.id.birthday_edit, c[3], R.id.birthday_edit2, "0202");
            assertEquals(app.getString((Integer) c[4]), ShadowToast.getTextOfLatestToast());
        }
        // None of the four invalid inputs may open a dialog, which the test takes as proof that
        // nothing was sent.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void buttonFollowsThePhoneAsWellAsThePassword() {
        // This first start only checks that the screen opens without an action; the checks use a
        // second instance.
        AppRunner.start(new Intent(app, PhoneNumberInputNewActivity.class)); // opens without an action too
        PhoneNumberInputNewActivity screen = open(PreferenceStore.actionRegister);
        EditText phone = screen.findViewById(R.id.phone_number_edit);
        ((EditText) screen.findViewById(R.id.password_edit)).setText("secret1");
        // With a password already typed, the button follows the phone: it is enabled for
        // 13700000004 and disabled once the field is cleared.
        phone.setText("13700000004");
        assertTrue(screen.findViewById(R.id.register_btn).isEnabled());
        phone.setText("");
        assertFalse(screen.findViewById(R.id.register_btn).isEnabled());
    }
}
