/*
 * Maps one row of t_silence through ActiveAndroid. The stored columns are an account id and name,
 * a display name, a mobile number, a userId and the lestDisturbHour string. The application,
 * appKey and appSecrect fields are not columns; only the Application constructor fills them, from
 * manifest meta-data. findByUserId looks a row up by its userId column and yields null when none
 * matches. The two EditText validators check input without touching the object.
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

@Table(name = "t_silence")
public class Silence extends Model {
	@Column(name = "accountId")
	private String accountId;

	@Column(name = "accountName")
	private String accountName;

	@Column(name = "name")
	private String name;
	
	/**
	 * Kept as free text; nothing in this class parses or checks its format.
	 */
	@Column(name = "lestDisturbHour")
	private String lestDisturbHour;
	
	@Column(name = "mobile")
	private String mobile;
	

	@Column(name = "userId")
	private long userId;

	private Application application;
	private String appKey;
	private String appSecrect;

	public Silence() {

	}
	
	public void setLestDisturbHour(String lestDisturbHour) {
		this.lestDisturbHour = lestDisturbHour;		
	}
	
	public String getLestDisturbHour() {
		return lestDisturbHour;		
	}
	
	public void setUserId(long userId) {
		this.userId = userId;		
	}
	
	public long getUserId() {
		return userId;
	}
	
	public Silence(Application application) {
		this.application = application;

		this.appKey = ManifestMeta.readMetaString(application, "app_key");
		this.appSecrect = ManifestMeta.readMetaString(application,"app_secrect");
	}

	public String getAccountName() {
		return accountName;
	}


	public String getName() {
		return name;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppSecrect() {
		return appSecrect;
	}

	public String getMobile(){
		return mobile;		
	}
	
	
	/**
	 * Fails, with focus moved to the field, on empty input, on a name InputValidator.isValidName
	 * rejects, or on more than 40 characters. A valid 40-character name passes.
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
	 * Only lengths 6 through 20 pass. For empty, shorter or longer input the field gets focus and
	 * its text is selected so typing replaces it.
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

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	

	public void setName(String name) {
		this.name = name;
	}
	
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setAppSecrect(String appSecrect) {
		this.appSecrect = appSecrect;
	}
	
	public static Silence findByUserId(long userId) {
        return new Select().from(Silence.class).where("userId = ?", userId).executeSingle();
    }

	public void setMobile(String mobile) {
		this.mobile = mobile;
		
	}
}
