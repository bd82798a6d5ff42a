/*
 * Maps one row of t_notification through ActiveAndroid. The annotated fields are the stored
 * columns. The application, appKey and appSecrect fields are plain fields that only the
 * Application constructor fills, so they are never written to the table. The getters and setters
 * carry column values to and from NotificationDao, which saves and queries these rows. The two
 * validation helpers read an EditText and touch no field of this object.
 */
package com.dorrinex.android.kidswatch.server.database;

import android.app.Application;
import android.widget.EditText;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.dorrinex.android.kidswatch.util.InputValidator;
import com.dorrinex.android.kidswatch.util.ManifestMeta;

@Table(name="t_notification")
public class Notification extends Model {
	@Column(name = "notifId")
	private long notifId;
	
	@Column(name = "title")
	private String title;

	@Column(name = "content")
	private String content;

	@Column(name = "ext")
	private String ext;

	@Column(name = "notify_type")
	private int notify_type;
	
	@Column(name = "gmt_update")
	private long gmt_update;

	private Application application;
	private String appKey;
	private String appSecrect;

	public Notification() {

	}

	public String getContent() {
		return content;
	}

	public long getNotifId() {
		return notifId;
	}
	
	/**
	 * Reads both values from the app's manifest meta-data through ManifestMeta; the no-argument
	 * constructor leaves them null.
	 */
	public Notification(Application application) {
		this.application = application;

		this.appKey = ManifestMeta.readMetaString(application, "app_key");
		this.appSecrect = ManifestMeta.readMetaString(application,"app_secrect");
	}

	public String getTitle() {
		return title;
	}
	
	public int getNotify_type(){
		return notify_type;
	}

	public long getGmt_update() {
		return gmt_update;
	}

	public String getAppSecrect() {
		return appSecrect;
	}
	
	public void setContent(String content) {
		
		this.content = content;
	}
	public void setNotifId(long notifId) {
		this.notifId = notifId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setNotify_type(int notify_type) {
		
		this.notify_type = notify_type;
	}
	
	public void setGmt_update(long gmt_update) {
		
		this.gmt_update = gmt_update;
	}
	
	/**
	 * Rejects, in this order, an empty name, a name InputValidator.isValidName refuses, and a name
	 * longer than 40 characters. Each rejection moves focus to the field and returns false, so a
	 * valid 41-character name fails while a valid 40-character one passes.
	 */
	public boolean isAccountNameValid(EditText editText) {
		boolean result = false;
		String accountName = editText.getText().toString();
		if (InputValidator.isEmpty(accountName)) {
			editText.requestFocus();
		} else if (!InputValidator.isValidName(accountName)) {
			editText.requestFocus();
		} else if (accountName.length() > 40) {
			editText.requestFocus();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Accepts only 6 to 20 characters inclusive, so a 5- or 21-character password returns false.
	 * On rejection focus moves to the field and the text is selected so retyping replaces it; no
	 * character rules apply.
	 */
	public boolean isAccountPasswordValid(EditText editText) {
		boolean result = false;
		String password = editText.getText().toString();
		if (InputValidator.isEmpty(password)) {
			editText.requestFocus();
			editText.selectAll();
		} else if ((password.length() < 6) || (password.length() > 20)) {
			editText.requestFocus();
			editText.selectAll();
		} else {
			result = true;
		}
		return result;
	}
	
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setAppSecrect(String appSecrect) {
		this.appSecrect = appSecrect;
	}
	
	public static Notification findByUserId(long userId) {
        return new Select().from(Notification.class).where("userId = ?", userId).executeSingle();
    }
}
