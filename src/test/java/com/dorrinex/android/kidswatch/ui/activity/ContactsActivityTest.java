/*
 * Robolectric tests of ContactsActivity and ContactDetailActivity for watch 1001, against the stub
 * server. contacts opens the list; row reloads it and finds the row showing a text; open clicks
 * that row and follows into the detail screen; save presses the form's save button and waits for
 * the screen to close. Some tests add contacts straight through WatchApi to set up the server.
 * AddressBook is registered as the contacts provider, so picking a contact returns one known
 * person.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.server.bean.VoidResponse;
import com.dorrinex.android.kidswatch.server.database.ContactsDao;
import com.dorrinex.android.kidswatch.util.Prefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.StubClient;

/** Jobs 9, 10: a watch's contacts, added, edited and deleted, and one taken from the address book. */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

	@Rule
	public final TestRule settled = AppRunner.settledAfterEach();

	/**
	 * Dad's number; his binding makes him a contact of the watch.
	 */
	private static final String MOBILE = "13800000017";

	@Before
	public void setUp() {
		// Dad is logged in and bound to 1001 before each test, so the list starts with his own
		// contact.
		StubClient.reset();
		AppRunner.loggedIn(MOBILE, "secret1", "Dad");
		StubClient.bind(MOBILE, 1001);
	}

	private static ActivityController<ContactsActivity> contacts() {
		// The list is opened for watch 1001 and allowed to settle before it is returned.
		ActivityController<ContactsActivity> list = Robolectric.buildActivity(ContactsActivity.class,
				AppRunner.forWatch(ContactsActivity.class, 1001)).setup();
		AppRunner.settle();
		return list;
	}

	/** The row showing the text, after the list has been fetched again. */
	private static int row(ActivityController<ContactsActivity> list, String text) {
		// Pausing and resuming makes the list fetch its contacts again.
		list.pause().resume();
		ListView rows = list.get().findViewById(R.id.children_list);
		AppRunner.waitUntil(() -> AppRunner.texts(rows).contains(text));
		// The loop has no end test; it relies on the wait above having seen the text among the
		// rows' children.
		for (int i = 0; ; i++) {
			if (AppRunner.texts(rows.getChildAt(i)).contains(text)) {
				return i;
			}
		}
	}

	private static ContactDetailActivity open(ActivityController<ContactsActivity> list, String text) {
		ListView rows = list.get().findViewById(R.id.children_list);
		int i = row(list, text);
		// The clicked row's position and id are both passed as i.
		rows.performItemClick(rows.getChildAt(i), i, i);
		return AppRunner.follow();
	}

	/** Saves the form, as a user does (not twice within ToastUtils' 800 ms), and waits for the screen to close. */
	private static void save(Activity detail) throws InterruptedException {
		// Waits 800 ms first, so this click is not swallowed by the 800 ms guard.
		Thread.sleep(800);
		detail.findViewById(R.id.button_settings_save).performClick();
		AppRunner.waitUntil(detail::isFinishing);
	}

	/**
	 * The drawable resource id of the row's tag icon.
	 */
	private static int tag(ListView rows, int i) {
		return shadowOf(((ImageView) rows.getChildAt(i).findViewById(R.id.item_tag)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void contactsShowAndAreAddedEditedAndDeleted() throws Exception {
		ActivityController<ContactsActivity> list = contacts();
		ListView rows = list.get().findViewById(R.id.children_list);
		// Dad's row shows his name and number, with the app tag.
		assertEquals(Arrays.asList("Dad", MOBILE), AppRunner.texts(rows.getChildAt(row(list, MOBILE))));
		assertEquals(R.drawable.contact_tag_app, tag(rows, 0));

		list.get().findViewById(R.id.button_contacts_add).performClick();
		Intent add = AppRunner.nextStarted();
		// A new contact is opened with contact id -1.
		assertEquals(-1L, add.getLongExtra("intent_watch_contact_id", 0));
		ContactDetailActivity detail = AppRunner.start(add);
		((EditText) detail.findViewById(R.id.edit_watch_mobile)).setText("Grandma");
		((EditText) detail.findViewById(R.id.edit_password_new)).setText("13900000001");
		detail.findViewById(R.id.mCheckSwithcButton_sos).performClick();
		save(detail);
		int added = row(list, "Grandma");
		assertEquals(Arrays.asList("Grandma", "13900000001"), AppRunner.texts(rows.getChildAt(added)));
		// A contact added by hand carries the phone tag, unlike Dad's app tag.
		assertEquals(R.drawable.contact_tag_phone, tag(rows, added));
		// Uses the list position as the index into ContactsDao, so both are expected to hold the
		// same order.
		assertTrue(ContactsDao.findAllContacts().get(added).getReceive_sos());

		// Editing reopens the same contact, and its form shows the saved number.
		detail = open(list, "Grandma");
		EditText number = detail.findViewById(R.id.edit_password_new);
		assertEquals("13900000001", number.getText().toString());
		number.setText("13900000002");
		save(detail);
		assertEquals(Arrays.asList("Grandma", "13900000002"), AppRunner.texts(rows.getChildAt(row(list, "13900000002"))));

		detail = open(list, "Grandma");
		// Deletion is confirmed in a dialog, after which the detail screen closes.
		detail.findViewById(R.id.title_bar_iv_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.waitUntil(detail::isFinishing);
		list.pause().resume();
		// After a reload, only Dad's row remains.
		AppRunner.waitUntil(() -> rows.getCount() == 1);
		assertTrue(AppRunner.texts(rows).contains(MOBILE));
	}

	@Test
	public void atThirtyContactsAddSaysTheLimit() {
		// Adds 29 contacts with numbers 13900001000 to 13900001028; with Dad that makes 30.
		for (int i = 0; i < 29; i++) {
			AppRunner.Reply<VoidResponse> added = new AppRunner.Reply<>();
			WatchApi.createWatchService().addContact(Prefs.getUserToken(RuntimeEnvironment.getApplication()), 1001L,
					"1390000" + (1000 + i), "c" + i, "", null, false, added);
			// Each add is awaited before the next one is sent.
			added.get();
		}
		ActivityController<ContactsActivity> list = contacts();
		// The list must show all 30 before its add button checks the count.
		AppRunner.waitUntil(() -> list.get().<ListView>findViewById(R.id.children_list).getCount() == 30);
		list.get().findViewById(R.id.button_contacts_add).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.add_contact_max),
				ShadowToast.getTextOfLatestToast());
		// At the limit, add shows a toast and starts no activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aContactPickedFromTheAddressBookFillsNameAndNumber() {
		// Registers AddressBook under the contacts authority, so the detail screen's queries reach
		// it.
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		ContactDetailActivity detail = AppRunner.start(AppRunner.forWatch(ContactDetailActivity.class, 1001)
				.putExtra("intent_watch_contact_id", -1L));
		// This button launches the address-book pick, which is expected to use ACTION_PICK.
		detail.findViewById(R.id.iv_watch_mobile_modify).performClick();
		Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// Returns the pick as the contacts URI with id 7 appended.
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
		assertEquals("Aunt May", ((EditText) detail.findViewById(R.id.edit_watch_mobile)).getText().toString());
		assertEquals("13911112222", ((EditText) detail.findViewById(R.id.edit_password_new)).getText().toString());
		// Filling the form from the pick leaves the detail screen open.
		assertFalse(detail.isFinishing());
		// The phone-number cursor the screen read must have been closed.
		assertTrue(AddressBook.numbers.isClosed());
	}

	/** Opening another watch's contacts shows none of the ones stored for the watch seen before. */
	@Test
	public void anotherWatchsStoredContactsAreNotListed() {
		// A second watch, 1002, gets a contact named Grandma.
		StubClient.bind(MOBILE, 1002);
		AppRunner.Reply<VoidResponse> added = new AppRunner.Reply<>();
		WatchApi.createWatchService().addContact(Prefs.getUserToken(RuntimeEnvironment.getApplication()), 1002L,
				"13900000001", "Grandma", "", null, false, added);
		added.get();
		// Opening 1002's list stores Grandma locally.
		row(Robolectric.buildActivity(ContactsActivity.class, AppRunner.forWatch(ContactsActivity.class, 1002)).setup(), "Grandma");
		ContactsActivity other = Robolectric.buildActivity(ContactsActivity.class,
				AppRunner.forWatch(ContactsActivity.class, 1001)).create().get();
		assertEquals(0, other.<ListView>findViewById(R.id.children_list).getCount());
	}

	/** The phone's address book, holding contact 7 "Aunt May" with the number 13911112222. */
	public static class AddressBook extends ContentProvider {
		/** The last phone numbers handed out. */
		static Cursor numbers;
		/**
		 * Contact rows, keyed by contact id.
		 */
		private final MatrixCursor people = new MatrixCursor(new String[] { Phone._ID, Phone.DISPLAY_NAME });
		/**
		 * Phone rows, keyed by the contact id they belong to.
		 */
		private final MatrixCursor phones = new MatrixCursor(new String[] { Phone.CONTACT_ID, Phone.NUMBER });

		@Override
		public boolean onCreate() {
			// Both tables hold contact 7: its name and its number.
			people.addRow(new Object[] { 7, "Aunt May" });
			phones.addRow(new Object[] { 7, "13911112222" });
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A phone query selects by its first selection argument; any other query selects by
			// the URI's last path segment, "7" here.
			boolean phone = uri.equals(Phone.CONTENT_URI);
			String id = phone ? args[0] : uri.getLastPathSegment();
			MatrixCursor from = phone ? phones : people, out = new MatrixCursor(from.getColumnNames());
			// Copies every matching row; getString turns the stored 7 into text, so it equals "7".
			for (from.moveToFirst(); !from.isAfterLast(); from.moveToNext()) {
				if (from.getString(0).equals(id)) {
					out.addRow(new Object[] { from.getString(0), from.getString(1) });
				}
			}
			if (phone) {
				// Keeps the phone cursor so the test can check that it was closed.
				numbers = out;
			}
			return out;
		}

		@Override
		public String getType(Uri uri) {
			// The remaining operations are not used by these tests and return null or 0.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
