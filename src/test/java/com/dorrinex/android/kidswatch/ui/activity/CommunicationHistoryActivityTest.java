/*
 * Robolectric tests of CommunicationHistoryActivity. Each test reports calls for watch 1001 to the
 * stub server and opens the screen. The tests then read the expandable list's texts and icons, or
 * the records stored in CommuHistoryDao. pullAtEnd plays a pull-up gesture at the list's end to
 * load older pages. The delete test also asks the server directly to confirm that its records are
 * gone.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.server.bean.getWatchCommuRecordResponse;
import com.dorrinex.android.kidswatch.server.database.CommuHistoryDao;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.datetime.core.TimeDay;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubClient;

/** Job 11: the calls and messages the watch reported, by day, page by page, and their deletion. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationHistoryActivityTest {

	@Rule
	public final TestRule settled = AppRunner.settledAfterEach();

	private static final String MOBILE = "13800000017";
	/**
	 * HOUR is one hour in milliseconds; TODAY is the start of the current day, and records are
	 * placed relative to it.
	 */
	private static final long HOUR = 3600000L, TODAY = new TimeDay().startOfDay().getMillis();

	@Before
	public void setUp() {
		StubClient.reset();
		// Dad is logged in and bound to watch 1001 before each test.
		AppRunner.loggedIn(MOBILE, "secret1", "Dad");
		StubClient.bind(MOBILE, 1001);
	}

	/**
	 * The ExpandableListView held inside the pull-to-refresh wrapper.
	 */
	private static ExpandableListView list(CommunicationHistoryActivity activity) {
		return ((PullToRefreshExpandableListView) activity.findViewById(R.id.pull_refresh_expandable_list))
				.getRefreshableView();
	}

	@Test
	public void recordsShowByDayNewestFirstAndDeleteClearsThem() {
		// Three records: one 6 hours before today's start, so 18:00 the day before, and two today
		// at 01:00 and 02:00, with types 3, 1 and 2.
		StubClient.reportCall(1001, 3, "Mum", "Come home", TODAY - 6 * HOUR);
		StubClient.reportCall(1001, 1, "Dad", "1 min", TODAY + HOUR);
		StubClient.reportCall(1001, 2, "Mum", "2 min", TODAY + 2 * HOUR);
		CommunicationHistoryActivity activity = AppRunner.startForWatch(CommunicationHistoryActivity.class, 1001);
		ExpandableListView list = list(activity);
		AppRunner.waitUntil(() -> AppRunner.texts(list).contains("Come home"));
		// Today's group comes first, newest first: 02:00, then 01:00; the earlier day's header
		// uses MM.dd and holds the 18:00 record.
		assertEquals(Arrays.asList("今天", "02:00", "Mum", "Mum", "2 min", "01:00", "Dad", "Dad", "1 min",
				new TimeDay(TODAY - 6 * HOUR).format("MM.dd"), "18:00", "Mum", "Mum", "Come home"), AppRunner.texts(list));
		List<Integer> icons = new ArrayList<>();
		// Only record rows have a type_icon; group headers add nothing here.
		for (int i = 0; i < list.getChildCount(); i++) {
			ImageView icon = list.getChildAt(i).findViewById(R.id.type_icon);
			if (icon != null) {
				icons.add(shadowOf(icon.getDrawable()).getCreatedFromResId());
			}
		}
		// In display order the types are 2, 1 and 3, so type 2 shows call_in, type 1 call_out and
		// type 3 call_sms.
		assertEquals(Arrays.asList(R.drawable.call_in, R.drawable.call_out, R.drawable.call_sms), icons);

		// The title bar's right button opens the delete confirmation.
		activity.findViewById(R.id.title_bar_iv_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(CommuHistoryDao.findAllCommuHistory().isEmpty());
		// An emptied list shows its empty-state text.
		assertTrue(AppRunner.texts(list).contains("欢迎使用儿童手表"));
		AppRunner.Reply<getWatchCommuRecordResponse> records = new AppRunner.Reply<>();
		// Asks the server directly with page size 50; a total of 0 shows the delete reached the
		// server and not only the local store.
		WatchApi.createWatchService().getWatchCommuRecord(Prefs.getUserToken(activity), 1001L, null, 0, 50, records);
		assertEquals(0, records.get().getTotalCount());
	}

	/** The user pulls the list up from its end. */
	private static void pullAtEnd(CommunicationHistoryActivity activity) {
		PullToRefreshExpandableListView pull = activity.findViewById(R.id.pull_refresh_expandable_list);
		// A gesture during a running refresh would not start a new load, so it waits first.
		AppRunner.waitUntil(() -> !pull.isRefreshing());
		// Selecting the last item puts the list at its end, where pulling up loads more.
		pull.getRefreshableView().setSelection(pull.getRefreshableView().getCount() - 1);
		// Idling lets the list lay out at its new position before the touches.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// The touch starts 10 px above the bottom edge, in the middle.
		float x = pull.getWidth() / 2f, y = pull.getHeight() - 10;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Five moves, at dy 20, 115, 210, 305 and 400, pull the finger 400 px upward.
		for (int dy = 20; dy <= 400; dy += 95) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, x, y - dy, 0));
		}
		// Lifts the finger 500 ms after the down event, at the full 400 px.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	/** A first page of only 30 leaves the next pull on that page, so records the watch reports later follow it. */
	@Test
	public void pullingAtTheEndLoadsTheNextPage() {
		for (int i = 0; i < 30; i++) {
			// Record i is placed i + 1 minutes before today's start.
			StubClient.reportCall(1001, 1, "Dad", "new " + i, TODAY - (i + 1) * 60000L);
		}
		CommunicationHistoryActivity activity = AppRunner.startForWatch(CommunicationHistoryActivity.class, 1001);
		// The screen's first load stores all 30.
		AppRunner.waitUntil(() -> CommuHistoryDao.findAllCommuHistory().size() == 30);
		for (int i = 0; i < 30; i++) {
			// These 30 are older, 60 to 89 minutes before today's start, and exist only after the
			// first page was loaded.
			StubClient.reportCall(1001, 2, "Mum", "old " + i, TODAY - (i + 60) * 60000L);
		}
		pullAtEnd(activity);
		// The first pull brings the stored count to 50.
		AppRunner.waitUntil(() -> CommuHistoryDao.findAllCommuHistory().size() == 50);
		pullAtEnd(activity);
		// The second pull brings in the rest, 60 in all.
		AppRunner.waitUntil(() -> CommuHistoryDao.findAllCommuHistory().size() == 60);
		// "old 29", at 89 minutes before today's start, is the earliest record.
		assertEquals("old 29", CommuHistoryDao.getFirstCommuHistory().getSummary());
		// Waits for the last refresh to end, so no load is still running when the test finishes.
		AppRunner.waitUntil(() -> !activity.<PullToRefreshExpandableListView>findViewById(R.id.pull_refresh_expandable_list).isRefreshing());
	}
}
