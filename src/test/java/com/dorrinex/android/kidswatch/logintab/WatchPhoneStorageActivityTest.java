/*
 * Drives the storage screen's sliding tab strip like a user: it reads the three tab labels, taps
 * the third tab and lets the main looper run. It then checks that the pager moved to index 2 and
 * that the page there is a MessageFragment whose view shows the same label as the tab.
 */
package com.dorrinex.android.kidswatch.logintab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.logintab.slidingtabscolors.MessageFragment;
import com.dorrinex.android.kidswatch.logintab.slidingtabscolors.WatchPhoneStorageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The storage screen's tab pager: three tabs, and choosing one shows its page. */
@RunWith(RobolectricTestRunner.class)
public class WatchPhoneStorageActivityTest {

    @Rule
    public final TestRule settled = AppRunner.settledAfterEach();

    @Test
    public void choosingTabShowsItsPage() {
        WatchPhoneStorageActivity activity = Robolectric.setupActivity(WatchPhoneStorageActivity.class);
        // The tab views are children of the strip's first child container, not of the sliding_tabs
        // view itself.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(Arrays.asList("联系人", "通话记录", "短信"), AppRunner.texts(strip));

        // Index 2 is the third tab, the last label in the list above.
        strip.getChildAt(2).performClick();
        // Work queued by the tap runs only when the main looper idles, so the pager is read after
        // this.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(2, pager.getCurrentItem());
        // instantiateItem on position 2 gives the fragment the adapter holds for the page now
        // shown.
        MessageFragment page = (MessageFragment) pager.getAdapter().instantiateItem(pager, 2);
        assertEquals("短信", ((TextView) page.getView()).getText().toString());
    }
}
