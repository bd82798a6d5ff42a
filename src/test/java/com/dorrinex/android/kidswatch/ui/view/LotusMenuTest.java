/*
 * One Robolectric test builds LotusMenu in a bare Activity with null attributes. It checks three
 * things: every item container and button starts GONE, setActive(true) puts gps_info_2 on the
 * centre image, and a click on an item button reaches the listener with that same view.
 */
package com.dorrinex.android.kidswatch.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.dorrinex.android.kidswatch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** LotusMenu inflates its six items hidden around the centre image, which shows whether it is active. */
@RunWith(RobolectricTestRunner.class)
public class LotusMenuTest {

    @Test
    public void inflatesItemsHiddenAndShowsActiveState() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LotusMenu menu = new LotusMenu(activity, null);
        // The ids come in container-then-button pairs for the six items.
        int[] items = {R.id.lotus_menu_item_call, R.id.menu_item_button_call, R.id.lotus_menu_item_chat,
                R.id.menu_item_button_chat, R.id.lotus_menu_item_detail, R.id.menu_item_button_detail,
                R.id.lotus_menu_item_fence, R.id.menu_item_button_fence, R.id.lotus_menu_item_find_watch,
                R.id.menu_item_button_find_watch, R.id.lotus_menu_item_foot_print, R.id.menu_item_button_foot_print};
        for (int id : items) {
            assertEquals(View.GONE, menu.findViewById(id).getVisibility());
        }
        ImageView center = (ImageView) menu.findViewById(R.id.menu_item_button_center_bg);
        menu.setActive(true);
        assertEquals(R.drawable.gps_info_2, shadowOf(center.getDrawable()).getCreatedFromResId());

        // A one-element array lets the lambda record the clicked view, since a captured local must
        // be effectively final.
        View[] clicked = new View[1];
        menu.setOnMenuItemClickListener(v -> clicked[0] = v);
        menu.findViewById(R.id.menu_item_button_fence).performClick();
        assertSame(menu.findViewById(R.id.menu_item_button_fence), clicked[0]);
    }
}
