/*
 * ActiveAndroid model for t_contacts rows that tie a contact to a watch. Each row holds watchId,
 * contactId, type, a userId, a nickname, avatar, shortcut and mobile, and a receive_sos flag.
 * ContactsDao looks rows up by the watchId and contactId pair or by watchId alone. The two
 * validators check EditText input and focus the field on failure.
 */
package com.dorrinex.android.kidswatch.server.database;

import android.app.Application;
import android.widget.EditText;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.dorrinex.android.kidswatch.util.InputValidator;

@Table(name = "t_contacts")
public class Contacts extends Model {
	
	@Column(name = "watchId")
	private long watchId;

	@Column(name = "contactId")
	private long contactId;

	@Column(name = "type")
	private int type;
	
	@Column(name = "userId")
	private long userId;

	@Column(name = "appNickName")
	private String appNickName;

	@Column(name = "appAvatar")
	private String appAvatar; // 头像

	@Column(name = "shortcut")
	private String shortcut; // 编号

	@Column(name = "appMobile")
	private String appMobile;

	@Column(name = "receive_sos")
	private boolean receive_sos;

	public Contacts() {
		super();
	}

	/**
	 * Ignores its argument and behaves like the no-argument constructor.
	 */
	public Contacts(Application application) {
		super();
	}

	public String getAppNickName() {
		return appNickName;
	}

	public String getAppAvatar() {
		return appAvatar;
	}

	public String getShortcut() {
		return shortcut;
	}

	public String getAppMobile() {
		return appMobile;
	}

	public boolean getReceive_sos() {
		return receive_sos;
	}

	/***
	 * 判断昵称是否有效
	 */
	public boolean isAccountNameValid(EditText accountName) {
		// The first failing check wins: empty, then InputValidator.isValidName, then a length over
		// 40; each failure focuses the field. For example, a valid 40-character name passes and a
		// 41-character one fails.
		boolean valid = false;
		String strName = accountName.getText().toString();
		// 判断昵称是否不为空
		if (InputValidator.isEmpty(strName)) {
			accountName.requestFocus();
		} else if (!InputValidator.isValidName(strName)) {
			accountName.requestFocus();
		} else if (strName.length() > 40) {
			accountName.requestFocus();
		} else {
			valid = true;
		}
		return valid;
	}

	/***
	 * 判断密码是否有效
	 */
	public boolean isAccountPasswordValid(EditText accountPassword) {
		// Rejects empty input and lengths outside 6 to 20 inclusive, focusing the field and
		// selecting its text. A 6-character password passes; a 5-character one fails.
		boolean valid = false;
		String strpassword = accountPassword.getText().toString();

		// 判断密码是否不为空
		if (InputValidator.isEmpty(strpassword)) {
			accountPassword.requestFocus();
			accountPassword.selectAll();
		} else if (strpassword.length() < 6 || strpassword.length() > 20) {
			accountPassword.requestFocus();
			accountPassword.selectAll();
		} else {
			valid = true;
		}
		return valid;
	}

	public void setAppNickName(String appNickName) {
		this.appNickName = appNickName;
	}

	public void setAppAvatar(String appAvatar) {
		this.appAvatar = appAvatar;
	}

	public void setAppMobile(String appMobile) {
		this.appMobile = appMobile;
	}

	public void setShortcut(String shortcut) {
		this.shortcut = shortcut;
	}

	public void setReceive_sos(boolean receive_sos) {
		this.receive_sos = receive_sos;
	}

	public static Contacts findByUserId(long userId) {
		// If several rows share this userId, only the first comes back; no match gives null.
		return new Select().from(Contacts.class).where("userId = ?", userId).executeSingle();
	}

	public void setWatchId(long watchId) {
		this.watchId = watchId;
	}

	public long getWatchId() {
		return watchId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getUserId() {
		return userId;
	}
	public void setContactId(long contactId) {
		this.contactId = contactId;
	}
	public long getContactId() {
		return contactId;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns the stored int widened to long.
	 */
	public long getType() {
		return type;
	}

}
