/*
 * Shows one watch contact so it can be viewed, edited, added or deleted, and sends each change to
 * the watch service. onCreate reads the watch and contact ids from the intent, and loadContact
 * fills the form from the cached ContactsDao row when the id is positive. A picked head image
 * comes back through onActivityResult, where it is rounded, saved and uploaded, and the address
 * the server returns replaces avatarUrl. Save sends avatarUrl with the edited fields to addContact
 * or updateContact, so an upload must finish first for its address to be included. A successful
 * add, update or delete closes the screen.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.helper.TokenErrorHandler;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.dorrinex.android.kidswatch.util.BitmapUtil;
import com.dorrinex.android.kidswatch.util.BitmapFileUtils;
import com.dorrinex.android.kidswatch.util.ImagePicker;
import com.dorrinex.android.kidswatch.util.ImagePicker.OnImageReadyListener;
import com.dorrinex.android.kidswatch.server.bean.VoidResponse;
import com.dorrinex.android.kidswatch.server.database.Contacts;
import com.dorrinex.android.kidswatch.server.database.ContactsDao;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;
import com.dorrinex.android.kidswatch.ui.view.CheckSwitchButton;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.ui.view.UrlImageView;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.RetrofitError.Kind;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class ContactDetailActivity extends xBaseFragmentActivity  implements OnClickListener {
	private Context context;
	private UrlImageView headIcon;
	private CheckSwitchButton sosSwitch;
	private EditText nicknameEdit;
	private EditText mobileEdit;
	private ImageView mobileModifyIcon;
	/**
	 * Cached row for an existing contact. It stays null for a new contact (id -1) or when the
	 * lookup finds nothing; the delete dialog reads its id.
	 */
	private Contacts contact;
	private String className = getClass().getSimpleName();
	/**
	 * Avatar address sent on save. It starts empty, takes the cached contact's value in
	 * loadContact, and is replaced by the server's reply after each successful head image upload.
	 */
	private String avatarUrl = "";
	/**
	 * Both ids come from intent extras and default to -1. A contactId below zero makes saveContact
	 * add rather than update, and the two ids together name the local head image file.
	 */
	private long watchId = -1;
	private long contactId = -1;
	private ImagePicker photoPicker = null;
	Bitmap headBitmap;
	private final int mode = 1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail_layout);
		if (context == null) {
			context = this;
		}
		photoPicker = new ImagePicker(this);

		// ContactsActivity passes -1L as the contact id for a new contact, so loadContact finds no
		// row and the form starts empty.
		watchId = getIntent().getLongExtra("intent_watch_id", -1);
		contactId = getIntent().getLongExtra("intent_watch_contact_id", -1);
		loadContact(contactId);
		setupTitle();
	}

	private void setupTitle() {
		TitleBarView titleBar = getTitleBar();
		if (titleBar != null) {
			titleBar.setTitle(R.string.text_contacts_detail);
		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void loadContact(final long id) {
		Button saveButton = (Button) findViewById(R.id.button_settings_save);
		saveButton.setOnClickListener(this);

		sosSwitch = (CheckSwitchButton) findViewById(R.id.mCheckSwithcButton_sos);
		nicknameEdit = (EditText) findViewById(R.id.edit_watch_mobile);
		mobileEdit = (EditText) findViewById(R.id.edit_password_new);
		mobileModifyIcon = (ImageView) findViewById(R.id.iv_watch_mobile_modify);
		mobileModifyIcon.setOnClickListener(this);

		headIcon = (UrlImageView) findViewById(R.id.child_item_head_icon);
		headIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPictureChooser();
			}
		});

		if (id > 0) {
			contact = ContactsDao.getContactsBycontactId(watchId, id);
			if (contact != null) {
				avatarUrl = contact.getAppAvatar();
				String headPath = "";
				String headUrl = "";
				// Both strings stay empty when the contact has no avatar. Otherwise the local path
				// is keyed by watch and contact id: watch 42 and contact 7 give 42_7.
				if (!TextUtils.isEmpty(avatarUrl)) {
					headPath = WatchApplication.getInstance().getHeadImagePath(
							watchId + "_" + contactId);
					headUrl = WatchApplication.getInstance().getFileUrl(avatarUrl);
				}

				headIcon = (UrlImageView) findViewById(R.id.child_item_head_icon);
				headIcon.setRoundWithUrl(true, className);
				headIcon.load(headUrl, headPath, R.drawable.contact_detail_icon,
						R.drawable.contact_detail_icon, 1);
				sosSwitch.setChecked(contact.getReceive_sos());
				nicknameEdit.setText(contact.getAppNickName());
				mobileEdit.setText(contact.getAppMobile());
				
				if (contact.getType() == 1) {
					TitleBarView titleBar = getTitleBar();
					if (titleBar != null) {

						titleBar.setRightIcon(R.drawable.delete, new OnClickListener() {

							@Override
							public void onClick(View v) {
								showDeleteConfirm(getString(R.string.delete_contact),
										getString(R.string.delete_contact_ask_message));
							}
						});
					}
				} else {
					//这个联系人不属于手机通讯录。属于应用系统内部联系人，则不要让用户修改数据。
					headIcon.setEnabled(false);
					nicknameEdit.setEnabled(false);
					nicknameEdit.setFocusable(false);
					mobileEdit.setEnabled(false);
					mobileEdit.setFocusable(false);
					mobileModifyIcon.setVisibility(View.INVISIBLE);
					saveButton.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Only reachable through the title bar icon set for a loaded type 1 contact, so contact is
	 * non-null when OK reads its id. Cancel just closes the dialog.
	 */
	protected void showDeleteConfirm(String title, String message) {
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
		.setTitle(title)
        .setMessage(message)
        .setPositiveButton(R.string.label_btn_ok, new DialogInterface.OnClickListener() { 
            @Override 
            public void onClick(DialogInterface dialog, int which) { 
                long contactId = contact.getContactId();
				deleteContact(contactId);
            } 
        }) 
        .setNegativeButton(R.string.label_btn_cancel, new DialogInterface.OnClickListener() {
            @Override 
            public void onClick(DialogInterface dialog, int which) {
            	
            } 
        }) 
        .show();
	}

	/**
	 * Item 0 calls openCamera and item 1 calls pickFromGallery, in the order of the
	 * pick_picture_items array; the results return to onActivityResult.
	 */
	private void showPictureChooser() {

		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(R.string.dlg_title_choose_picture)
				.setItems(R.array.pick_picture_items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							photoPicker.openCamera();
							break;
						case 1:
							photoPicker.pickFromGallery();
							break;
						}
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		if (resultCode == RESULT_OK) {
			if (requestCode == 8208) {
				photoPicker.processOutput();
			} else if (requestCode == 8209) {
				photoPicker.handleGalleryResult(imageReturnedIntent);
			} else if (requestCode == 8210) {
				OnImageReadyListener imageReadyListener = new OnImageReadyListener() {

					@Override
					public void onImageReady(String imagePath) {
						headBitmap = BitmapFactory.decodeFile(imagePath);
						headIcon.setRoundWithUrl(true, className);
						if (headBitmap != null) {
							// The icon side is a quarter of the display width, e.g. 270 pixels on
							// a 1080-pixel-wide screen. An image shorter than 270 is scaled to a
							// 270 by 270 square; a taller one keeps its own size.
							int headIconSize = getWindowManager().getDefaultDisplay().getWidth() / 4;
							if (headBitmap.getHeight() < headIconSize) {
								headBitmap = BitmapFileUtils.scaleBitmap(headBitmap, headIconSize,
										headIconSize);
							}
							headIcon.setImageBitmap(BitmapUtil.toRoundBitmap(headBitmap, headIconSize));
							// The file must be written before the upload, because uploadHeadImage
							// sends the saved file. It overwrites any earlier image with the same
							// watch and contact id, including id -1 for a new contact.
							String filepath = WatchApplication.getInstance().getHeadImagePath(
									watchId + "_" + contactId);
							BitmapFileUtils.saveBitmap(headBitmap, filepath);
							uploadHeadImage(new File(filepath));
						}
					}
				};
				photoPicker.process(imageReadyListener);
			} else if (requestCode == 1) {
				ContentResolver contentResolver = getContentResolver();
				Uri contactData = imageReturnedIntent.getData();
				@SuppressWarnings("deprecation")
				Cursor cursor = managedQuery(contactData, null, null, null, null);
				cursor.moveToFirst();

				String name = cursor.getString(cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

				String contactId = cursor.getString(cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

				// Take the first phone number of the picked contact.
				Cursor phone = contentResolver.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
						new String[] { contactId }, null);

				// Only the first number is used. When the contact has no number, both fields keep
				// their previous text.
				if (phone.moveToNext()) {
					String usernumber = phone
							.getString(phone
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					nicknameEdit.setText(name);
					mobileEdit.setText(usernumber);
				}
				phone.close();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_settings_save:
			// A tap that ToastUtils reports as a rapid repeat is dropped, so one press sends one
			// request. The mobile number must be non-empty; the nickname may be blank.
			if(!ToastUtils.isRapidRepeat()){
				String nickName = nicknameEdit.getText().toString();
				String mobile = mobileEdit.getText().toString();
				if (mobile.length() < 1) {
					ToastUtils.showToast(context, getString(R.string.add_contact_toast));
				} else {
					saveContact(nickName, mobile);
				}
			}

			break;
		case R.id.iv_watch_mobile_modify:

			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, 1);
			break;
		}
	}

	/**
	 * Posts the saved file and the user token as separate parts. On success the returned data
	 * becomes avatarUrl, which reaches the server only with the next Save. On a failed result the
	 * code goes to TokenErrorHandler and the server message is shown.
	 */
	public void uploadHeadImage(File photoPath) {
		if (photoPath != null) {
			try {
				if (photoPath != null) {

					final String token = Prefs.getUserToken(context);
					TypedFile typedFile = new TypedFile("image/*", photoPath);
					TypedString typedToken = new TypedString(token);
					WatchApi.createWatchService().updateImage(typedFile, typedToken, new Callback<VoidResponse>() {

						@Override
						public void success(VoidResponse response, Response responseBody) {
							handleResponse(response, responseBody);
						}

						public void handleResponse(VoidResponse response, Response responseBody) {
							hideLoading();
							if (response.isFunctionOK()) {
								avatarUrl = response.getData();
							} else {
								TokenErrorHandler.handleErrorCode(ContactDetailActivity.this,
										response.getResultCode());
								ToastUtils.showToast(context, response.getResultMsg());
							}
						}

						@Override
						public void failure(RetrofitError error) {
							hideLoading();
							Kind errorKind = error.getKind();

							// The number shown is the position of the failure in Retrofit's Kind
							// enum, so each kind of failure always shows the same code.
							ToastUtils.showToast(
									context,
									getString(R.string.server_error_DEFAULT) + "error code:"
											+ errorKind.ordinal());
						}
					});

				} else {
					onDestroy();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * extra is always sent as null. Add versus update depends only on contactId, so the -1 sent by
	 * the list's add button creates a new contact.
	 */
	private void saveContact(final String nickName, final String mobile) {
		final String extra = null;
		final boolean receiveSos = sosSwitch.isChecked();
		if (contactId < 0) {
			addContact(watchId, mobile, nickName, avatarUrl, extra, receiveSos);
		} else {
			updateContact(contactId, watchId, mobile, nickName, avatarUrl, extra, receiveSos);
		}

	}

	/**
	 * Success closes the screen, and ContactsActivity then fetches the list again in its onResume.
	 * A failed result passes its code to TokenErrorHandler and shows the server message.
	 */
	private void addContact(long watchId, String mobile, String nickName, String avatarUrl,
			String extra, boolean receiveSos) {
		final String token = Prefs.getUserToken(context);

		WatchApi.createWatchService().addContact(token, watchId, mobile, nickName, avatarUrl, extra,
				receiveSos, new Callback<VoidResponse>() {

					@Override
					public void success(VoidResponse response, Response responseBody) {
						handleResponse(response, responseBody);
					}

					public void handleResponse(VoidResponse response, Response responseBody) {
						if (response.isFunctionOK()) {
							ContactDetailActivity.this.finish();
						} else {
							TokenErrorHandler.handleErrorCode(ContactDetailActivity.this,
									response.getResultCode());
							ToastUtils.showToast(context, response.getResultMsg());
						}
					}

					@Override
					public void failure(RetrofitError error) {
						Kind errorKind = error.getKind();

						ToastUtils.showToast(
								context,
								getString(R.string.server_error_DEFAULT) + "error code:"
										+ errorKind.ordinal());
					}
				});
	}

	/**
	 * Sends the delete with false as its third argument. On success the screen closes, and the
	 * list's next fetch rebuilds the cache.
	 */
	private void deleteContact(final long contactId) {
		final String token = Prefs.getUserToken(context);

		WatchApi.createWatchService().deleteContact(token, contactId, false, new Callback<VoidResponse>() {

			@Override
			public void success(VoidResponse response, Response responseBody) {
				handleResponse(response, responseBody);
			}

			public void handleResponse(VoidResponse response, Response responseBody) {
				if (response.isFunctionOK()) {
					ContactDetailActivity.this.finish();
				} else {
					TokenErrorHandler.handleErrorCode(ContactDetailActivity.this,
							response.getResultCode());
					ToastUtils.showToast(context, response.getResultMsg());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Kind errorKind = error.getKind();
				ToastUtils.showToast(context,
						getString(R.string.server_error_DEFAULT) + "error code:"
								+ errorKind.ordinal());
			}
		});
	}

	/**
	 * Handles callbacks the same way as addContact, but the request carries the existing contact
	 * id as well as the watch id.
	 */
	private void updateContact(final long contactId, long watchId, String mobile, String nickName,
			String avatarUrl, String extra, boolean receiveSos) {
		final String token = Prefs.getUserToken(context);

		WatchApi.createWatchService().updateContact(token, contactId, watchId, mobile, nickName, avatarUrl,
				extra, receiveSos, new Callback<VoidResponse>() {

					@Override
					public void success(VoidResponse response, Response responseBody) {
						handleResponse(response, responseBody);
					}

					public void handleResponse(VoidResponse response, Response responseBody) {
						if (response.isFunctionOK()) {
							ContactDetailActivity.this.finish();
						} else {
							TokenErrorHandler.handleErrorCode(ContactDetailActivity.this,
									response.getResultCode());
							ToastUtils.showToast(context, response.getResultMsg());
						}
					}

					@Override
					public void failure(RetrofitError error) {
						Kind errorKind = error.getKind();

						ToastUtils.showToast(
								context,
								getString(R.string.server_error_DEFAULT) + "error code:"
										+ errorKind.ordinal());
					}
				});
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

}
