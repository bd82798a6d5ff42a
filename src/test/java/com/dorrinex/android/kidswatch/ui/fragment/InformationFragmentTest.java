/*
 * Robolectric tests for the notifications page, which is page 2 of the home activity, backed by
 * the stub server. Each test resets the stub and opens home for one mobile number and watch 1001.
 * It then seeds notifications and waits until the local NotificationDao table holds the expected
 * rows. Only after that does it read the expandable list through its adapter. The tests cover
 * grouping by day with the newest first, loading more by dragging at the bottom, refetching after
 * a local broadcast, and the menu's delete.
 */
package com.dorrinex.android.kidswatch.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.server.database.NotificationDao;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.datetime.core.TimeDay;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubClient;

@RunWith(RobolectricTestRunner.class)
public class InformationFragmentTest {

    /**
     * Applied to every test in the class. It comes from AppRunner.settledAfterEach.
     */
    @Rule
    public final TestRule settled = AppRunner.settledAfterEach();

    private static final String MOBILE = "13800138000";
    /**
     * Start of the current day in milliseconds, fixed when the test instance is built. Times are
     * seeded relative to it. Example: today + 5 * 60000 is 00:05 today, while today - 3600000 is
     * 23:00 on the previous day.
     */
    private final long today = new TimeDay().startOfDay().getMillis();

    @Before
    public void setUp() {
        // Clears notifications seeded by earlier tests, so the row counts awaited below are exact.
        StubClient.reset();
    }

    /**
     * Builds a fresh row from the adapter, with a null convertView, and returns AppRunner.texts of
     * the view with the given id as a string, in bracket form such as "[来电21]". When group is
     * true, c is ignored.
     */
    private static String text(ExpandableListView list, boolean group, int g, int c, int id) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        return AppRunner.texts((group ? a.getGroupView(g, true, null, list) : a.getChildView(g, c, false, null, list))
                .findViewById(id)).toString();
    }

    @Test
    public void notificationsShowByDayNewestFirstAndPullingAtTheEndLoadsMore() {
        HomeActivity home = AppRunner.openHome(MOBILE, 1001);
        // Type 3, one hour before today's start, so it is older than every call below and falls on
        // the previous day.
        StubClient.addNotification(MOBILE, "围栏", "宝贝离开了安全区域", 3, today - 3600000);
        // Calls 1 to 21 land 1 to 21 minutes after midnight, so 来电21 is the newest of all 22
        // items.
        for (int i = 1; i <= 21; i++) {
            StubClient.addNotification(MOBILE, "来电", "来电" + i, 1, today + i * 60000);
        }
        PullToRefreshExpandableListView pull = (PullToRefreshExpandableListView) AppRunner.selectPage(home, 2)
                .getView().findViewById(R.id.pull_refresh_expandable_list);
        ExpandableListView list = pull.getRefreshableView();
        // Only 20 of the 22 items are stored after the first load. Because the first row is 来电21
        // and there is one group, the two oldest (来电1 and the fence alert) are left for the next
        // page.
        AppRunner.waitUntil(() -> NotificationDao.findAllNotification().size() == 20);
        assertEquals("[今天]", text(list, true, 0, 0, R.id.group_date_name));
        assertEquals("[来电21]", text(list, false, 0, 0, R.id.tv_event));
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());

        // Scrolls to the last row so the pull-to-refresh view sees the list at its end. Idling the
        // main looper lets that selection take effect before the drag.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The drag starts 10 px above the bottom edge, centred horizontally.
        float x = pull.getWidth() / 2f, y = pull.getHeight() - 10;
        // Sends 41 events 10 ms apart: DOWN at i = 0, UP at i = 40, MOVE in between. Each step is
        // 8 px higher, so the finger travels 320 px upward from the bottom.
        for (int i = 0; i <= 40; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 40 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pull.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, x, y - i * 8, 0));
        }
        // Both checks are needed: the table can reach 22 rows before the adapter has rebuilt its
        // groups.
        AppRunner.waitUntil(() -> NotificationDao.findAllNotification().size() == 22
                && list.getExpandableListAdapter().getGroupCount() == 2);
        // today - 1 is one millisecond before midnight, so it formats as the previous day's date.
        // That date labels the second group.
        assertEquals("[" + new TimeDay(today - 1).format("MM.dd") + "]", text(list, true, 1, 0, R.id.group_date_name));
        ImageView icon = (ImageView) list.getExpandableListAdapter().getChildView(1, 0, true, null, list)
                .findViewById(R.id.type_icon);
        // Child 0 of group 1 is the fence alert, whose type 3 is expected to pick the
        // message_fence icon.
        assertEquals(R.drawable.message_fence, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anUpdateAfterMorePagesFetchesTheNewestAgainAndReusedRowsShowTheirTopLine() {
        HomeActivity home = AppRunner.openHome(MOBILE, 1001);
        for (int i = 1; i <= 21; i++) {
            StubClient.addNotification(MOBILE, "来电", "来电" + i, 1, today + i * 60000);
        }
        ExpandableListView list = ((PullToRefreshExpandableListView) AppRunner.selectPage(home, 2).getView()
                .findViewById(R.id.pull_refresh_expandable_list)).getRefreshableView();
        // The first page must be stored before the newer item is added, so that the update is what
        // brings it in.
        AppRunner.waitUntil(() -> NotificationDao.findAllNotification().size() == 20);
        StubClient.addNotification(MOBILE, "来电", "来电22", 1, today + 22 * 60000);
        // This action is expected to make the page fetch the newest page again, even though more
        // pages are not involved here.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("action_update_information_notification"));
        // Waits on the first child's text rather than the table size, because the refetch replaces
        // what is shown.
        AppRunner.waitUntil(() -> text(list, false, 0, 0, R.id.tv_event).equals("[来电22]"));

        ExpandableListAdapter a = list.getExpandableListAdapter();
        // The first child of a group hides its top connector line.
        View first = a.getChildView(0, 0, false, null, list);
        assertEquals(View.INVISIBLE, first.findViewById(R.id.type_line_top).getVisibility());
        // Row 1 is built by passing the row-0 view back in as convertView. This checks that a
        // reused view turns the line visible again instead of keeping row 0's invisible state.
        assertEquals(View.VISIBLE, a.getChildView(0, 1, false, first, list).findViewById(R.id.type_line_top)
                .getVisibility());
    }

    @Test
    public void theMenusDeleteClearsTheNotificationsOnTheServerAndInTheTable() {
        HomeActivity home = AppRunner.openHome(MOBILE, 1001);
        StubClient.addNotification(MOBILE, "来电", "来电1", 1, today + 60000);
        ExpandableListView list = ((PullToRefreshExpandableListView) AppRunner.selectPage(home, 2).getView()
                .findViewById(R.id.pull_refresh_expandable_list)).getRefreshableView();
        // Waits for the single seeded item to reach the table before deleting.
        AppRunner.waitUntil(() -> NotificationDao.findAllNotification().size() == 1);
        // The delete goes through a confirmation dialog; only its positive button carries out the
        // deletion.
        shadowOf(home).clickMenuItem(R.id.action_information_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the delete, the list shows one placeholder row with this welcome text instead of
        // an empty list.
        AppRunner.waitUntil(() -> text(list, false, 0, 0, R.id.tv_event).equals("[欢迎使用儿童手表]"));
        assertTrue(NotificationDao.findAllNotification().isEmpty());
    }
}
