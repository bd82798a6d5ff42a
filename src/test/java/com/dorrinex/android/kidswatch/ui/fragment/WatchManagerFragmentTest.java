/*
 * One Robolectric test for the watch list, page 1 of the home activity, opened with watches 1001
 * and 1003 on the stub server. It checks the order of the rows, the online-status dot of each row,
 * and that tapping a row starts WatchDetailActivity with that watch's server id and local key id
 * as extras.
 */
package com.dorrinex.android.kidswatch.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;
import com.dorrinex.android.kidswatch.ui.activity.WatchDetailActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubClient;

@RunWith(RobolectricTestRunner.class)
public class WatchManagerFragmentTest {

    @Rule
    public final TestRule settled = AppRunner.settledAfterEach();

    @Before
    public void setUp() {
        StubClient.reset();
    }

    @Test
    public void listsTheWatchesAndATapOpensTheWatchsDetail() {
        HomeActivity home = AppRunner.openHome("13800138000", 1001, 1003);
        ListView list = (ListView) AppRunner.selectPage(home, 1).getView();
        // Rows list serial numbers with watch 1003 first, ahead of 1001.
        assertEquals("[SN150003, SN150001]", AppRunner.texts(list).toString());
        ImageView offline = (ImageView) list.getChildAt(0).findViewById(R.id.iv_online_status);
        ImageView online = (ImageView) list.getChildAt(1).findViewById(R.id.iv_online_status);
        // Row 0 is expected to show the gray dot and row 1 the blue one.
        assertEquals(R.drawable.circle_gray_bg, shadowOf(offline.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.circle_blue_bg, shadowOf(online.getDrawable()).getCreatedFromResId());
        // Position 0 is watch 1003, so the detail intent must carry 1003.
        shadowOf(list).performItemClick(0);
        Intent detail = AppRunner.nextStarted();
        assertEquals(WatchDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1003L, detail.getLongExtra("intent_watch_id", -1));
        // The key id must match the local WatchDao row for 1003, so the detail screen receives
        // both the server id and the table key.
        assertEquals(com.dorrinex.android.kidswatch.server.database.WatchDao.getWatchByWatchId(1003).getKeyId(),
                detail.getLongExtra("intent_watch_key_id", -1));
    }
}
