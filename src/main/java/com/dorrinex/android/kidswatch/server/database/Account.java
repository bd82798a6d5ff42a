/*
 * ActiveAndroid model for the t_account table, holding a user's id, account id, nickname, avatar,
 * email, watch count, token, and weixin, qq and address fields. The Application constructor also
 * reads app_key and app_secrect from manifest metadata. findByUserId loads a row by userId. The
 * two validators check text in an EditText and move focus to the field when a check fails.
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

@Table(name = "t_account")
public class Account extends Model {

	@Column(name = "userId")
	private long userId;

	@Column(name = "accountId")
	private String accountId;

	@Column(name = "nickName")
	private String nickName;

	@Column(name = "avatar")
	private String avatar;

	@Column(name = "email")
	private String email; // 邮箱

	@Column(name = "watchNum")
	private int watchNum; // 手表数量
	public int getWatchNum() {
		return watchNum;
	}

	public void setWatchNum(int watchNum) {
		this.watchNum = watchNum;
	}
	@Column(name = "token")
	private String token;

	public String getToken() {
		return token;
	}


	public void setToken(String token) {
		this.token = token;
	}

	@Column(name = "weixin")
	private String weixin;

	@Column(name = "qq")
	private String qq;

	@Column(name = "address")
	private String address;

	private String appKey;

	private String appSecrect;

	private Application application;

	/**
	 * Leaves appKey, appSecrect and application unset; only the Application constructor fills the
	 * keys.
	 */
	public Account() {
		super();
	}

	public Account(Application application) {
		super();
		this.application = application;
		appKey = ManifestMeta.readMetaString(application, "app_key");
		appSecrect = ManifestMeta.readMetaString(application, "app_secrect");
	}

	public String getNickName() {
		return nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getEmail() {
		return email;
	}

	public String getAddress() {
		return address;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppSecrect() {
		return appSecrect;
	}

	/***
	 * 判断昵称是否有效
	 */
	public boolean isAccountNameValid(EditText accountName) {
		// Checks run in order and stop at the first failure: empty, then
		// InputValidator.isValidName, then a length over 40 characters. Any failure focuses the
		// field and returns false. For example, a 41-character name that passes isValidName still
		// fails on length.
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
		// Empty input or a length outside 6 to 20 characters focuses the field and selects its
		// text, so typing replaces it. Lengths 6 and 20 pass, while 5 and 21 fail.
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

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setAppSecrect(String appSecrect) {
		this.appSecrect = appSecrect;
	}

	public static Account findByUserId(long userId) {
		// executeSingle gives the first matching row, or null when none matches.
		// AccountDao.getAccountByUserId runs the same query.
		return new Select().from(Account.class).where("userId = ?", userId).executeSingle();
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getUserId() {
		return userId;
	}
}
