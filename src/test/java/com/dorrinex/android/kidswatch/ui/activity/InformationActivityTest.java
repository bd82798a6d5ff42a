/*
 * Checks that the voice and vibrate switches on the notification settings screen start on. It also
 * checks that a tap on each switch survives starting a new instance of the screen.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.dorrinex.android.kidswatch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

    @Test
    public void theTwoSwitchesKeepTheirStateAcrossARestart() {
        ActivityController<InformationActivity> first = Robolectric.buildActivity(InformationActivity.class).setup();
        CheckBox voice = (CheckBox) first.get().findViewById(R.id.checkswitch_inform_voice);
        assertTrue(voice.isChecked());
        voice.performClick();
        // The first instance goes through pause, stop and destroy, so any saving tied to those
        // steps runs before the second instance reads the state.
        first.pause().stop().destroy();
        InformationActivity again = Robolectric.buildActivity(InformationActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.checkswitch_inform_voice)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.checkswitch_inform_vibrate)).isChecked());
        again.findViewById(R.id.checkswitch_inform_vibrate).performClick();
        // The second instance is never paused, so the third can only see the vibrate change if it
        // was stored when the switch was clicked.
        again = Robolectric.buildActivity(InformationActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.checkswitch_inform_vibrate)).isChecked());
    }
}
