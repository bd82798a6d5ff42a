/*
 * Static queries over stored contacts: by name, by the watchId and contactId pair, all rows, or
 * one watch's rows, plus deletion of all rows. List results come ordered by contactId descending.
 * The single-row lookups return the first match or null.
 */
package com.dorrinex.android.kidswatch.server.database;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

public class ContactsDao {

	public void saveContact(Contacts contacts) {
		contacts.save();
	}

	public static Contacts getContactByName(String nickName) {
		return new Select().from(Contacts.class).where("nickName = ?", nickName).executeSingle();
	}

	public static Contacts getContactsBycontactId(long watchId,long contactId) {
		// Matches on both ids, so a row with the same contactId under another watch is not
		// returned.
		return new Select().from(Contacts.class).where("watchId = ? and contactId = ?", watchId,contactId).executeSingle();
	}

	public static void clearData() {
		// Deletes the contacts of every watch, not just one.
		new Delete().from(Contacts.class).execute();
	}

	public static List<Contacts> findAllContacts() {
		return new Select().from(Contacts.class).orderBy("contactId desc").execute();
	}

	/**
	 * The contacts stored for one watch, highest contactId first.
	 */
	public static List<Contacts> findContactsByWatchId(long watchId) {
		return new Select().from(Contacts.class).where("watchId = ?", watchId).orderBy("contactId desc").execute();
	}

	public static List<Contacts> findAllContactsIsCreator() {
		return new Select().from(Contacts.class).where("isOnline = ?", true).orderBy("contactId desc").execute();
	}

	// 获取第一条数据
	public static Contacts getFirstContact() {
		// Ascending order, so this returns the row with the lowest contactId.
		return new Select().from(Contacts.class).orderBy("contactId asc").executeSingle();
	}
}
