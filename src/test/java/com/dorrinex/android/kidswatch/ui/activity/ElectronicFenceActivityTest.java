/*
 * Starts the fence screen under Robolectric and reads its field named safeCircle through the
 * helper. It checks that the circle starts at a radius of 4000, then that choosing an entry in the
 * title bar's popup menu changes that same circle to 3000. The same circle object is read before
 * and after, so the menu must resize it rather than replace it.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.PopupMenu;

import com.amap.api.maps2d.model.Circle;
import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** The fence demo screen: its circle and the title bar's radius menu. */
@RunWith(RobolectricTestRunner.class)
public class ElectronicFenceActivityTest {

    @Rule
    public final TestRule settled = AppRunner.settledAfterEach();

    @Test
    public void menuSetsTheFenceRadius() throws Exception {
        ElectronicFenceActivity activity = Robolectric.buildActivity(ElectronicFenceActivity.class).setup().get();
        Circle circle = AppRunner.field(activity, "safeCircle");
        assertEquals(4000, circle.getRadius(), 0);
        // The back icon must be visible and end left of the right button, and the right button
        // must sit flush with its parent's right edge.
        View back = activity.findViewById(R.id.title_bar_iv_left), right = activity.findViewById(R.id.title_bar_btn_right);
        assertTrue(back.isShown() && back.getRight() <= right.getLeft());
        assertEquals(((View) right.getParent()).getWidth(), right.getRight());

        activity.findViewById(R.id.title_bar_btn_right).performClick();
        // The click is expected to have shown a popup menu; the shadow returns the last one shown,
        // and acting on the item's id runs its handler as a tap would.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(R.id.saferegion_radius300, 0);
        assertEquals(3000, circle.getRadius(), 0);
    }
}
