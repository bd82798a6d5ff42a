/*
 * Drives the marker screen's buttons in a fixed order: list the markers in view, clear the map and
 * list again, then reset and read a custom info window. Each step relies on the map state the
 * previous step left, so reordering the clicks changes what each assertion sees.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.dorrinex.android.kidswatch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The marker demo screen: its markers, their info windows and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class FootMarkActivityTest {

    @Test
    public void buttonsListClearAndResetTheMarkers() {
        FootMarkActivity activity = Robolectric.buildActivity(FootMarkActivity.class).setup().get();
        AMap map = ((MapView) activity.findViewById(R.id.map)).getMap();
        View back = activity.findViewById(R.id.title_bar_iv_left), right = activity.findViewById(R.id.title_bar_btn_right);
        assertTrue(back.isShown() && back.getRight() <= right.getLeft());
        assertEquals(((View) right.getParent()).getWidth(), right.getRight());
        // Called directly so the screen runs its map-loaded step before the list button is
        // pressed.
        activity.onMapLoaded();
        activity.findViewById(R.id.marker_button).performClick();
        assertEquals("屏幕内有： 成都市 西安市 郑州市 好好学习", ShadowToast.getTextOfLatestToast());

        // After clearing, the same list button must report that no marker is in view.
        activity.findViewById(R.id.clearMap).performClick();
        activity.findViewById(R.id.marker_button).performClick();
        assertEquals("当前屏幕内没有Marker", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.resetMap).performClick();
        // After reset, the second marker on screen is expected to be the one whose title also
        // appears second in the first toast.
        Marker xian = map.getMapScreenMarkers().get(1);
        ((RadioGroup) activity.findViewById(R.id.custom_info_window_options)).check(R.id.custom_info_window);
        // Checking the radio option before asking is what makes getInfoWindow return the layout
        // that holds a title view.
        TextView title = (TextView) activity.getInfoWindow(xian).findViewById(R.id.title);
        assertEquals("西安市", title.getText().toString());
    }
}
