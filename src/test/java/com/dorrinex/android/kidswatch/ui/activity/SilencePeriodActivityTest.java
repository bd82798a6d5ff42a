/*
 * Drives SilencePeriodActivity and the setting screen it opens for watch 1001 with Robolectric,
 * against a StubClient that is reset before each test. setUp signs the user in and builds the list
 * screen. The helpers add, open, follow and save step from the list into a setting screen, pick
 * times and save. rows pauses and resumes the list and then waits for a given text, so checks read
 * the refetched rows. periods writes alarms straight to the server through WatchApi, so a test can
 * start from a preset list without using the UI.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.server.bean.Alarm;
import com.dorrinex.android.kidswatch.server.bean.getLestDisturbResponse;
import com.dorrinex.android.kidswatch.server.bean.setLestDisturbResponse;
import com.dorrinex.android.kidswatch.server.database.WatchDao;
import com.dorrinex.android.kidswatch.util.Prefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubClient;

/** Jobs 14, 15: a watch's quiet hours, listed, added, edited and deleted by its admin. */
@RunWith(RobolectricTestRunner.class)
public class SilencePeriodActivityTest {

	@Rule
	public final TestRule settled = AppRunner.settledAfterEach();

	/**
	 * The signed-in mobile, used by setUp and again when a test rebinds the same account with
	 * StubClient.bind after it has left the watch.
	 */
	private static final String MOBILE = "13800000017";

	/**
	 * Controller for the list screen, built in setUp. Tests step it through pause and resume to
	 * make the list load again.
	 */
	private ActivityController<SilencePeriodActivity> list;

	/** The admin of watch 1001, with the watch list saved as the home screen saves it. */
	@Before
	public void setUp() {
		// Reset comes before signIn so that periods and bindings left by an earlier test are gone.
		StubClient.reset();
		AppRunner.signIn(MOBILE, "Dad", 1001);
		// The intent from AppRunner.forWatch carries watch 1001. setup() takes the screen through
		// create, start and resume before the test touches it.
		list = Robolectric.buildActivity(SilencePeriodActivity.class,
				AppRunner.forWatch(SilencePeriodActivity.class, 1001)).setup();
		AppRunner.settle();
	}

	/** The list, fetched again on return, once it shows the text. */
	private ListView rows(String text) {
		list.pause().resume();
		ListView rows = list.get().findViewById(R.id.silence_list);
		// Both checks are needed. The adapter can still be null before the first answer, and after
		// a change the old rows stay until the new fetch lands. The text should therefore be one
		// only the new list has, such as "22:45" after the second add.
		AppRunner.waitUntil(() -> rows.getAdapter() != null && AppRunner.texts(rows).contains(text));
		return rows;
	}

	/** The setting screen the list opens, once it has loaded. */
	private static Activity follow() {
		Activity setting = AppRunner.follow();
		// The setting screen shows a dialog while it loads, so this waits for that dialog to close
		// before later picks and clicks.
		AppRunner.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return setting;
	}

	private static void save(Activity setting) {
		// Save only sends the request, and the screen finishing is the sign it was accepted. Saves
		// that are expected to be refused click the button directly instead.
		setting.findViewById(R.id.button_settings_save).performClick();
		AppRunner.waitUntil(setting::isFinishing);
	}

	/**
	 * Minutes are fixed at 30 for the start and 45 for the end, so add(8, 11) sets 08:30 to 11:45.
	 */
	private Activity add(int startHour, int endHour) {
		list.get().findViewById(R.id.button_time_add).performClick();
		Activity setting = follow();
		AppRunner.pickTime(setting, R.id.time_start, startHour, 30);
		AppRunner.pickTime(setting, R.id.time_end, endHour, 45);
		return setting;
	}

	private Activity open(int row) {
		ListView rows = list.get().findViewById(R.id.silence_list);
		// Rows are counted from 0 in list order, and the position is also passed as the item id,
		// so open(1) is the second period.
		rows.performItemClick(rows.getChildAt(row), row, row);
		return follow();
	}

	@Test
	public void periodsAreListedAddedEditedAndDeleted() {
		// A fresh watch has no periods, so the list answers with the empty-list toast before
		// anything is added.
		AppRunner.waitUntil(() -> "暂无设置".equals(ShadowToast.getTextOfLatestToast()));
		Activity setting = add(8, 11);
		// toggleButton1 and toggleButton3 pick the first and third weekday, which the row later
		// shows as 周一,周三. toggleButton6 and toggleButton7 below give 周六,周日.
		setting.findViewById(R.id.toggleButton1).performClick();
		setting.findViewById(R.id.toggleButton3).performClick();
		save(setting);
		setting = add(21, 22);
		setting.findViewById(R.id.toggleButton6).performClick();
		setting.findViewById(R.id.toggleButton7).performClick();
		save(setting);
		ListView rows = rows("22:45");
		// Each row gives four texts: start, separator, end and days. 08:30 is listed before 21:30.
		assertEquals(Arrays.asList("08:30", " - ", "11:45", "周一,周三", "21:30", " - ", "22:45", "周六,周日"), AppRunner.texts(rows));

		setting = open(1);
		// Only the end of the second period changes, to 23:00. Its start and days stay as they
		// were.
		AppRunner.pickTime(setting, R.id.time_end, 23, 0);
		save(setting);
		assertEquals(Arrays.asList("08:30", " - ", "11:45", "周一,周三", "21:30", " - ", "23:00", "周六,周日"), AppRunner.texts(rows("23:00")));

		setting = open(0);
		// The right title-bar button with the confirm dialog's positive button removes the opened
		// period, as the later count of 1 shows.
		setting.findViewById(R.id.title_bar_iv_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.waitUntil(setting::isFinishing);
		list.pause().resume();
		// This waits on the count rather than on a text, because the remaining text 23:00 was
		// already on screen before the delete.
		AppRunner.waitUntil(() -> rows.getCount() == 1);
		assertEquals(Arrays.asList("21:30", " - ", "23:00", "周六,周日"), AppRunner.texts(rows));
	}

	@Test
	public void anEndBeforeTheStartIsRefusedAndNoDayMeansEveryDay() {
		// add(22, 7) sets 22:30 to 07:45, an end earlier than its start, which the screen refuses.
		Activity setting = add(22, 7);
		setting.findViewById(R.id.button_settings_save).performClick();
		// The refusal is only a toast and the screen stays open, so the save helper, which waits
		// for finishing, cannot be used here.
		assertEquals("截至时间必须大于开始时间", ShadowToast.getTextOfLatestToast());
		assertFalse(setting.isFinishing());

		// With 22:30 to 23:00 and no day buttons touched, the saved row lists all seven days.
		AppRunner.pickTime(setting, R.id.time_end, 23, 0);
		save(setting);
		assertTrue(AppRunner.texts(rows("23:00")).contains("周一,周二,周三,周四,周五,周六,周日"));
	}

	/** The watch's periods set on the server: start hours, each period ending half an hour later. */
	private void periods(int... startHours) {
		List<Alarm> alarms = new ArrayList<>();
		for (int hour : startHours) {
			Alarm alarm = new Alarm();
			// Periods use the HHmm form. For example, hour 8 becomes start 0800 and end 0830,
			// which the list shows as 08:00 and 08:30.
			alarm.setStart(String.format("%02d00", hour));
			alarm.setEnd(String.format("%02d30", hour));
			alarms.add(alarm);
		}
		AppRunner.Reply<setLestDisturbResponse> set = new AppRunner.Reply<>();
		// Sent with the signed-in user's token for watch 1001. set.get() waits on the reply, so
		// the server holds the periods before the list is fetched.
		WatchApi.createWatchService().setLestDisturb(Prefs.getUserToken(list.get()), 1001L,
				getLestDisturbResponse.getLestDisturbHourJsonArrayString(alarms), set);
		set.get();
	}

	/**
	 * Reads a TextView by id from a row view. The row can be an adapter row or a window's decor
	 * view.
	 */
	private static String text(android.view.View row, int view) {
		return ((TextView) row.findViewById(view)).getText().toString();
	}

	@Test
	public void everyPeriodPastTheEleventhShowsItsOwnTimes() {
		periods(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
		// getView(11, null, rows) builds the twelfth row with no recycled view, so its text comes
		// from that position alone. Start hour 12 gives 12:00.
		ListView rows = rows("01:00");
		assertEquals("12:00", text(rows.getAdapter().getView(11, null, rows), R.id.timeDisplay_start));
	}

	@Test
	public void anEditedTimeStillShowsAfterLeavingAndComingBack() {
		periods(8);
		ListView rows = rows("08:30");
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// The setting screen is built by hand from the intent the click started, so the test owns
		// its controller and can stop and restart it.
		ActivityController<SilencePeriodSettingActivity> setting = Robolectric.buildActivity(
				SilencePeriodSettingActivity.class, AppRunner.nextStarted()).setup();
		AppRunner.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		AppRunner.pickTime(setting.get(), R.id.time_end, 23, 0);
		// After the stop and restart, the picked 23:00 must still show instead of the 08:30 the
		// screen loaded from the server.
		setting.pause().stop().restart().start().resume();
		AppRunner.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("23:00", text(setting.get().getWindow().getDecorView(), R.id.time_end));
	}

	@Test
	public void refusedChangesAreNotRepeatedWhenTriedAgain() {
		periods(8, 9, 10);
		rows("10:30");
		Activity setting = open(0);
		// Leaving with the current key makes the server refuse the delete below. The screen stays
		// open, and only its wait dialog closes.
		AppRunner.leave(Prefs.getUserToken(list.get()), WatchDao.getWatchByWatchId(1001).getKeyId());
		setting.findViewById(R.id.title_bar_iv_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Rebinding returns a new key, which is kept for leaving again in the add step.
		long key = StubClient.bind(MOBILE, 1001);
		setting.findViewById(R.id.title_bar_iv_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.waitUntil(setting::isFinishing);
		ListView rows = rows("10:30");
		AppRunner.waitUntil(() -> rows.getCount() == 2);
		// Two rows, 09:00 and 10:00, show that 08:00 was the only period removed across both
		// delete attempts.
		assertEquals(Arrays.asList("09:00", " - ", "09:30", "10:00", " - ", "10:30"), AppRunner.texts(rows));

		setting = add(21, 22);
		// The add follows the same steps: leave, a refused save, rebind, then save again. Three
		// rows afterwards mean the period was added once, not once per attempt.
		AppRunner.leave(Prefs.getUserToken(list.get()), key);
		setting.findViewById(R.id.button_settings_save).performClick();
		AppRunner.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		StubClient.bind(MOBILE, 1001);
		save(setting);
		assertEquals(3, rows("22:45").getCount());
	}
}
