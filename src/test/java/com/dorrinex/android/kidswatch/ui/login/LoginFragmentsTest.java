/*
 * Robolectric tests for the phone, register, verify-code and main login fragments. The show helper
 * adds each fragment to a bare FragmentActivity of its own. The tests check the prefilled number
 * and confirm dialog of the phone login, the done-button rules for the register number and the
 * six-digit code, the countdown label, the text of the loading dialog, and the hidden back icon on
 * the main fragment.
 */
package com.dorrinex.android.kidswatch.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.util.PreferenceStore;
import com.dorrinex.android.kidswatch.util.Prefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The login fragments, each shown in a FragmentActivity, check their input as written. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentsTest {

    @Rule
    public final TestRule settled = AppRunner.settledAfterEach();

    /**
     * Builds and sets up a new host for every call, so two fragments in one test never share an
     * activity. commitNow makes the fragment's view exist by the time it is returned.
     */
    private static <T extends Fragment> T show(T fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Reads every text inside the latest dialog's window, which here is a loading dialog, as one
     * bracketed string.
     */
    private static String loadingText() {
        return AppRunner.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    @Test
    public void phoneFragmentsEnableDoneOnlyForAMobileNumber() {
        // A mobile saved in prefs is expected to be prefilled in the phone field.
        Prefs.saveMobilePhone(RuntimeEnvironment.getApplication(), "13500000007");
        LoginFragment login = show(new LoginFragment());
        assertEquals("13500000007", ((EditText) login.getView().findViewById(R.id.phone_number_edit)).getText().toString());
        login.getView().findViewById(R.id.done_btn).performClick();
        // Done opens a confirmation whose message ends with the number to be used.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("13500000007"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming posts work; idling runs it so the loading dialog exists before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loadingText().contains(login.getString(R.string.dlg_msg_requesting_dynamic)));

        RegisterFragment register = show(new RegisterFragment());
        EditText phone = register.getView().findViewById(R.id.phone_number_edit);
        // With the field empty, done starts disabled. A number starting with 2 keeps it disabled,
        // and only a valid mobile enables it.
        assertFalse(register.getView().findViewById(R.id.done_btn).isEnabled());
        phone.setText("23500000007");
        assertFalse(register.getView().findViewById(R.id.done_btn).isEnabled());
        phone.setText("13500000007");
        assertTrue(register.getView().findViewById(R.id.done_btn).isEnabled());
    }

    @Test
    public void verifyCodeFragmentCountsDownAndWantsSixDigits() {
        VerifyCodeFragment verify = new VerifyCodeFragment();
        Bundle args = new Bundle();
        // Arguments must be set before show, because the fragment reads the action and phone
        // number when its view is built.
        args.putString(PreferenceStore.actionKey, "REGISTER");
        args.putString(PreferenceStore.phoneNumberKey, "13500000007");
        verify.setArguments(args);
        show(verify);
        // Idling lets the countdown post its first label.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13500000007", ((TextView) verify.getView().findViewById(R.id.phone_number_tv)).getText().toString());
        // The countdown starts at 180, shown through the timer format string on the get-code
        // button.
        assertEquals(verify.getString(R.string.vefity_code_timer, 180),
                ((TextView) verify.getView().findViewById(R.id.get_code_btn)).getText().toString());
        EditText code = verify.getView().findViewById(R.id.verify_code_et);
        // Five digits leave done disabled; six enable it, so the click below goes through and
        // shows the verifying dialog.
        code.setText("12345");
        assertFalse(verify.getView().findViewById(R.id.done_btn).isEnabled());
        code.setText("123456");
        verify.getView().findViewById(R.id.done_btn).performClick();
        assertTrue(loadingText().contains(verify.getString(R.string.dlg_msg_system_verifying)));

        LoginMainFragment main = show(new LoginMainFragment());
        // The main fragment hides the left title bar icon.
        assertFalse(main.getView().findViewById(R.id.title_bar_iv_left).isShown());
    }
}
