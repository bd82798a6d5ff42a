/*
 * Screen for one watch: it loads the watch from the local WatchDao store, fills the name and
 * mobile fields, and routes menu buttons to per-watch settings screens keyed by the watch id. It
 * also lets the user replace the watch avatar, rename the watch, and unbind it. Avatar and rename
 * both end in saveWatchInfo, which saves the watch locally and closes the screen once the server
 * accepts the change. Unbinding runs requestUnbind, then showUnbindDialog, then unbindWatch, then
 * refreshWatchList; the contact list fetched first sets isAdmin and mContactSize, which decide
 * which unbind buttons are enabled.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.helper.TokenErrorHandler;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.image.SessionCleaner;
import com.dorrinex.android.kidswatch.util.BitmapFileUtils;
import com.dorrinex.android.kidswatch.util.BitmapUtil;
import com.dorrinex.android.kidswatch.util.ImagePicker;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;
import com.dorrinex.android.kidswatch.server.bean.VoidResponse;
import com.dorrinex.android.kidswatch.server.bean.getContactsResponse;
import com.dorrinex.android.kidswatch.server.bean.getMyWatchesResponse;
import com.dorrinex.android.kidswatch.server.database.Account;
import com.dorrinex.android.kidswatch.server.database.AccountDao;
import com.dorrinex.android.kidswatch.server.database.Contacts;
import com.dorrinex.android.kidswatch.server.database.ContactsDao;
import com.dorrinex.android.kidswatch.server.database.Watch;
import com.dorrinex.android.kidswatch.server.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.fragment.HomeFragment;
import com.dorrinex.android.kidswatch.ui.login.LoginActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.ui.view.UrlImageView;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Handles clicks on the unbind and rename buttons registered in loadWatch; the settings menu
 * buttons use menuClickListener instead.
 */
public class WatchDetailActivity extends xBaseFragmentActivity implements View.OnClickListener {
	/**
	 * Static reference, replaced with each new instance in onCreate.
	 */
	static Activity currentActivity;
	private Context context;
	/**
	 * Both ids come from the launching intent in onCreate and default to -1 when the extra is
	 * absent; keyId is what the unbind and admin screens receive, watchId is what the settings
	 * screens and contact fetch use.
	 */
	private long watchId = 0;
	private long keyId = 0;
	/**
	 * Avatar value reported by the server; it is resolved to a download URL with getFileUrl and
	 * sent back unchanged by saveWatchInfo.
	 */
	private String avatar = "";
	private LinearLayout bottomLayout0;
	private LinearLayout bottomLayout2;
	private Button contactButton;
	private Button callHistoryButton;
	private Button powerButton;
	private Button disturbButton;
	private Button superPowerButton;
	private Button qrButton;
	private AlertDialog.Builder noWatchDialogBuilder;
	private AlertDialog noWatchDialog;
	private LinearLayout modifyLayout;
	private EditText mobileEdit;
	private EditText nameEdit;
	private Watch watch;
	private int monitorMode = 0;
	private String logTag = getClass().getSimpleName();
	private UrlImageView headIcon;
	/**
	 * Opens the matching settings screen with watchId as "intent_watch_id"; the QR entries pass
	 * the watch serial number instead, so they depend on watch having been loaded.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.watch_contact:
				startActivity(new Intent(context, ContactsActivity.class).putExtra("intent_watch_id", watchId));
				break;
			case R.id.watch_disturb:
				startActivity(new Intent(context, SilencePeriodActivity.class).putExtra("intent_watch_id", watchId));
				break;
			case R.id.watch_callhistory:
				startActivity(new Intent(context, CommunicationHistoryActivity.class).putExtra("intent_watch_id", watchId));
				break;

			case R.id.watch_qr:
			case R.id.watch_qr2:
				Intent intent = new Intent(context, MaxCardActivity.class);
				intent.putExtra("pajk_watchinfo_watch_sn", watch.getSerialNum());
				startActivity(intent);
				break;

			case R.id.watch_super_power:
				startActivity(new Intent(context, CallLimitActivity.class).putExtra("intent_watch_id", watchId));
				break;

			case R.id.watch_power:
				startActivity(new Intent(context, PowerSavingActivity.class).putExtra("intent_watch_id", watchId));
				break;

			default:
				break;
			}
		}

	};
	/**
	 * Set only by saveContacts from the latest contact fetch and read by showUnbindDialog to
	 * choose which unbind path is enabled.
	 */
	private int mContactSize = 0;
	private boolean isAdmin = false;
	/**
	 * Holds the last picked image so it can be resized, shown, saved to disk and uploaded within
	 * one callback.
	 */
	Bitmap avatarBitmap;
	private ImagePicker photoPicker = null;

	/**
	 * setContentView must come before loadWatch, because loadWatch looks up every button and field
	 * with findViewById.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watch_detail_layout);

		bottomLayout0 = (LinearLayout) this.findViewById(R.id.buttom_button0);
		bottomLayout2 = (LinearLayout) this.findViewById(R.id.buttom_button2);
		// Keeps an already assigned context; on a fresh instance it becomes this activity.
		if (context == null) {
			context = this;
		}
		currentActivity = this;

		// Keeps the keyboard closed on entry even though the screen contains editable fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		keyId = getIntent().getLongExtra("intent_watch_key_id", -1);
		watchId = getIntent().getLongExtra("intent_watch_id", -1);
		loadWatch(watchId);
		initTitleBar();
		photoPicker = new ImagePicker(this);
	}

	private void initTitleBar() {
		TitleBarView titleBar = getTitleBar();
		if (titleBar != null) {
			titleBar.setTitle(R.string.title_activity_watch_detail);
		}
	}

	/**
	 * title and msg are not used; the layout supplies the dialog text. The dialog is shown before
	 * the buttons are looked up, because findViewById on a Dialog needs its content view in place.
	 */
	protected void showUnbindDialog(String title, String msg) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.unbind_dialog);
		dialog.show();
		Button btn_cancel = (Button) dialog.findViewById(R.id.button_id_cancel);
		Button btn_unbind = (Button) dialog.findViewById(R.id.button_settings_unbind);
		Button btn_unbind1 = (Button) dialog.findViewById(R.id.button_settings_unbind1);
		TextView tv_admin_or_user = (TextView) dialog.findViewById(R.id.admin_or_user);

		// Non-admins get a different heading and lose the admin-transfer button, leaving only the
		// direct unbind enabled.
		if (!isAdmin) {
			tv_admin_or_user.setText("" + context.getString(R.string.unbind_watch_title_normal));
			btn_unbind.setEnabled(false);
		}

		// Hands the watch to AdminActivity with both ids so the admin role can be passed on from
		// there.
		btn_unbind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, AdminActivity.class).putExtra("intent_watch_key_id", keyId)
						.putExtra("intent_watch_id", watchId));
				dialog.cancel();
			}
		});
		// an admin with family contacts left has to hand over the admin role instead of unbinding
		if (isAdmin) {
			if (mContactSize > 0) {
				btn_unbind1.setEnabled(false);
			} else {
				btn_unbind.setEnabled(false);
			}
		}
		// Direct unbind sends 0 as the admin id, so no new admin is named.
		btn_unbind1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unbindWatch(keyId, 0);
				dialog.cancel();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// Cleared after the buttons are set up, so the flag only shapes this one dialog;
		// requestUnbind sets it again through saveContacts before the next dialog it opens.
		isAdmin = false;
	}

	/**
	 * Reads the watch row, wires every button, and fills the name and mobile fields from it. It
	 * uses the watch without a null check, so watchId must match a stored watch.
	 */
	public void loadWatch(long watchId) {
		watch = WatchDao.getWatchByWatchId(watchId);
		avatar = watch.getAvatar();
		monitorMode = watch.getMonitorMode();
		contactButton = (Button) findViewById(R.id.watch_contact);
		callHistoryButton = (Button) findViewById(R.id.watch_callhistory);
		powerButton = (Button) findViewById(R.id.watch_power);
		disturbButton = (Button) findViewById(R.id.watch_disturb);
		superPowerButton = (Button) findViewById(R.id.watch_super_power);
		qrButton = (Button) findViewById(R.id.watch_qr);
		contactButton.setOnClickListener(menuClickListener);
		callHistoryButton.setOnClickListener(menuClickListener);
		powerButton.setOnClickListener(menuClickListener);
		disturbButton.setOnClickListener(menuClickListener);
		superPowerButton.setOnClickListener(menuClickListener);
		qrButton.setOnClickListener(menuClickListener);

		// The unbind and rename buttons use the activity's own onClick, unlike the menu buttons
		// above.
		Button btn_unbind = (Button) findViewById(R.id.button_settings_unbind);
		btn_unbind.setOnClickListener(WatchDetailActivity.this);
		Button btn_modify_nick = (Button) findViewById(R.id.watch_nick_modify);
		btn_modify_nick.setOnClickListener(WatchDetailActivity.this);
		mobileEdit = (EditText) findViewById(R.id.edit_account_mobile);
		mobileEdit.setText(watch.getMobile());
		nameEdit = (EditText) findViewById(R.id.edit_password_new);
		nameEdit.setText(watch.getWatchName());
		modifyLayout = (LinearLayout) findViewById(R.id.watch_modify_layout);
		modifyLayout.setVisibility(View.GONE);

		// Paths stay as empty strings when the watch has no avatar. Otherwise the local path is
		// keyed by watchId, the same file that onActivityResult overwrites with a newly picked
		// image.
		String localPath = "";
		String remotePath = "";
		if (!TextUtils.isEmpty(avatar)) {
			localPath = WatchApplication.getInstance().getHeadImagePath("" + watchId);
			remotePath = WatchApplication.getInstance().getFileUrl(avatar);
		}
		// The same drawable is passed for both image arguments, so one fallback icon covers both
		// cases UrlImageView handles.
		headIcon = (UrlImageView) findViewById(R.id.child_item_head_icon);
		headIcon.setRoundWithUrl(true, logTag);
		headIcon.load(remotePath, localPath, R.drawable.contact_detail_icon, R.drawable.contact_detail_icon, 1);
		headIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPhotoPicker();
			}
		});
	}

	/**
	 * Item 0 opens the camera and item 1 the gallery; the result comes back through
	 * onActivityResult, and any other index does nothing.
	 */
	private void showPhotoPicker() {
		AlertDialog.Builder getImageFrom = new AlertDialog.Builder(WatchDetailActivity.this,
				AlertDialog.THEME_HOLO_LIGHT);
		getImageFrom.setTitle(R.string.dlg_title_choose_picture);
		getImageFrom.setItems(R.array.pick_picture_items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				switch (i) {
				case 0:
					photoPicker.openCamera();
					break;
				case 1:
					photoPicker.pickFromGallery();
					break;
				}
			}
		});
		getImageFrom.show();
	}

	/**
	 * Only RESULT_OK results are handled. The three picker request codes are handed back to
	 * photoPicker, and code 7 matches the mobile-change screen started in onClick.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 8208) {
				photoPicker.processOutput();
			} else if (requestCode == 8209) {
				photoPicker.handleGalleryResult(data);
			} else if (requestCode == 8210) {
				// The final picker step gives a file path; a file that does not decode to a bitmap
				// is ignored.
				photoPicker.process(new ImagePicker.OnImageReadyListener() {
					@Override
					public void onImageReady(String path) {
						avatarBitmap = BitmapFactory.decodeFile(path);
						if (avatarBitmap != null) {
							// The target is a quarter of the display width. On a 1080-pixel-wide
							// screen that is 270, so an image less than 270 pixels tall is resized
							// to 270 by 270 before it is shown and saved.
							int targetwidth = getWindowManager().getDefaultDisplay().getWidth() / 4;
							if (avatarBitmap.getHeight() < targetwidth) {
								avatarBitmap = BitmapFileUtils.resizeBitmap(avatarBitmap, targetwidth, targetwidth);
							}
							headIcon.setImageBitmap(BitmapUtil.scaleBitmap(avatarBitmap, targetwidth));
							String filepath = WatchApplication.getInstance().getHeadImagePath("" + watchId);
							// The file is written to disk before upload, because uploadAvatar
							// sends the file, not the bitmap in memory.
							BitmapFileUtils.saveBitmap(avatarBitmap, filepath);
							uploadAvatar(new File(filepath));
						}
					}
				});
			} else if (requestCode == 7) {
				// 表示需要修改手机号码界面返回
				String phonenumber = data.getStringExtra("action_modify_watch_mobile_phonenumber");
				mobileEdit.setText(phonenumber);
			}
		}
	}

	/**
	 * Sends the image file with the user token as a multipart upload; exceptions thrown while
	 * starting the request are only printed.
	 */
	public void uploadAvatar(File f) {
		if (f != null) {
			try {
				if (f != null) {
					String token = Prefs.getUserToken(context);
					WatchApi.createWatchService().updateImage(new TypedFile("image/*", f), new TypedString(token),
							new Callback<VoidResponse>() {
								@Override
								public void success(VoidResponse responseOK, Response response) {
									handleSuccess(responseOK, response);
								}

								public void handleSuccess(VoidResponse responseOK, Response response) {
									hideLoading();
									// On success the server's value replaces the avatar in memory
									// and in the stored watch, then saveWatchInfo pushes it with
									// the current name, which also finishes the screen if that
									// call succeeds.
									if (responseOK.isFunctionOK()) {
										avatar = responseOK.getData();
										watch.setAvatar(avatar);
										watch.save();
										// Uses the name shown on screen, so an earlier rename is
										// not overwritten with stale data.
										String newName = nameEdit.getText().toString();
										saveWatchInfo(watchId, keyId, newName, avatar);
									} else {
										TokenErrorHandler.handleErrorCode(WatchDetailActivity.this,
												responseOK.getResultCode());
										ToastUtils.showToast(context, responseOK.getResultMsg());
									}
								}

								@Override
								public void failure(RetrofitError error) {
									hideLoading();
									// The toast appends the ordinal of Retrofit's error Kind to
									// the default server message; the other network callbacks here
									// follow the same pattern.
									RetrofitError.Kind errorKind = error.getKind();
									ToastUtils.showToast(context, getString(R.string.server_error_DEFAULT)
											+ "error code:" + errorKind.ordinal());
								}
							});
				} else {
					this.onDestroy();
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_settings_unbind:
			requestUnbind();
			break;

		// Starts the mobile-change flow for result code 7, passing the ids of the loaded watch;
		// the new number comes back in onActivityResult.
		case R.id.watch_modify_layout:
			Intent intent = new Intent(context, WatchCodeVerifyActivity.class);
			intent.putExtra("action_modify_watch_mobile", true);
			intent.putExtra("action_modify_watch_id", watch.getWatchId());
			intent.putExtra("action_modify_watch_key_id", watch.getKeyId());
			startActivityForResult(intent, 7);
			break;
		case R.id.watch_nick_modify:
			showModifyNameDialog();
			break;
		}

	}

	/**
	 * Clears every stored contact, not just this watch's, before saveContacts writes the fresh
	 * list.
	 */
	private void clearContactsData() {
		ContactsDao.clearData();
	}

	/**
	 * Stores each returned contact under the current watchId while recomputing the two unbind
	 * flags. isAdmin becomes true only if a type 3 entry's user id equals the signed-in account's
	 * user id. Each type 2 entry increments mContactSize.
	 */
	private void saveContacts(getContactsResponse response) {
		if (response != null) {
			Account account = AccountDao.getAccountByUserId(Prefs.getUid(this));
			// The count restarts on every fetch; isAdmin is not cleared here, but showUnbindDialog
			// clears it after each use.
			mContactSize = 0;
			for (int i = 0; i < response.getDataList().size(); i++) {
				Contacts contact = new Contacts();
				contact.setWatchId(watchId);
				contact.setContactId(response.getContactId(i));
				contact.setUserId(response.getUserId(i));
				contact.setType(response.getType(i));
				contact.setAppNickName(response.getNickName(i));
				contact.setAppAvatar(response.getAvatar(i));
				contact.setAppMobile(response.getMobile(i));
				contact.setShortcut(response.getShortcut(i));
				contact.setReceive_sos(response.getReceive_sos(i));
				contact.save();

				if (response.getType(i) == 3) {
					Log.e("bbbbbbbb",
							"getUserId():" + response.getUserId(i) + "account.getUserId()()=" + account.getUserId());
					if (response.getUserId(i) == account.getUserId()) {
						isAdmin = true;
					}
				}
				if (response.getType(i) == 2) {
					mContactSize++;
				}

				Log.e("bbbbbbbb", "mContactSize():" + mContactSize);

			}
		}
	}

	/**
	 * Fetches the contacts before unbinding, so the dialog reflects the server's current list.
	 */
	private void requestUnbind() {
		showLoading(getString(R.string.dlg_msg_requesting_network));
		String token = Prefs.getUserToken(context);
		WatchApi.createWatchService().getContacts(token, watchId, new Callback<getContactsResponse>() {
			@Override
			public void success(getContactsResponse responseOK, Response response) {
				handleSuccess(responseOK, response);
			}

			public void handleSuccess(getContactsResponse responseOK, Response response) {
				if (responseOK.isFunctionOK()) {
					hideLoading();
					// The contact table must be cleared and saved before the dialog opens, because
					// the dialog reads the flags saveContacts sets.
					clearContactsData();
					saveContacts(responseOK);
					showUnbindDialog(getString(R.string.delete_watch), getString(R.string.delete_watch_ask_message));
				} else {
					hideLoading();
					TokenErrorHandler.handleErrorCode(WatchDetailActivity.this, responseOK.getResultCode());
					ToastUtils.showToast(context, responseOK.getResultMsg());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				hideLoading();
				RetrofitError.Kind errorKind = error.getKind();
				ToastUtils.showToast(context,
						getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
			}
		});
	}

	/**
	 * Unbinds the watch by keyId; adminId is the user to receive the admin role, and the dialog
	 * passes 0.
	 */
	private void unbindWatch(long keyId, long adminId) {
		showLoading(getString(R.string.dlg_msg_requesting_network));
		String token = Prefs.getUserToken(context);
		WatchApi.createWatchService().unbindWatch(token, keyId, adminId, new Callback<VoidResponse>() {
			@Override
			public void success(VoidResponse responseOK, Response response) {
				handleSuccess(responseOK, response);
			}

			public void handleSuccess(VoidResponse responseOK, Response response) {
				hideLoading();
				if (responseOK.isFunctionOK()) {
					refreshWatchList();
				} else if (responseOK.getResultCode() == 4002) {
					showUnbindDialog(getString(R.string.delete_watch), getString(R.string.delete_watch_ask_message));
				} else {
					TokenErrorHandler.handleErrorCode(WatchDetailActivity.this, responseOK.getResultCode());
					ToastUtils.showToast(context, responseOK.getResultMsg());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				hideLoading();
				RetrofitError.Kind errorKind = error.getKind();
				ToastUtils.showToast(context,
						getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
			}
		});
	}

	/**
	 * Reloads the user's watch list after an unbind and rebuilds the local watch table from it.
	 */
	public void refreshWatchList() {
		String token = Prefs.getUserToken(context);
		WatchApi.createWatchService().getMyWatches(token, new Callback<getMyWatchesResponse>() {
			@Override
			public void success(getMyWatchesResponse responseOK, Response response) {
				handleSuccess(responseOK, response);
			}

			public void handleSuccess(getMyWatchesResponse responseOK, Response response) {
				if (responseOK.isFunctionOK()) {
					// The table is emptied first, so the unbound watch does not stay in local
					// storage.
					WatchDao.clearData();
					WatchDao.doSaveWatchList(responseOK);
					// With no watches left, the user must add one or sign out; otherwise the home
					// list is marked for reload and this screen closes.
					if (WatchDao.findAllWatch().size() <= 0) {
						showAddWatchDialog();
					} else {
						HomeFragment.getInstance();
						HomeFragment.watchesLoaded = false;
						finish();
					}
				} else {
					TokenErrorHandler.handleErrorCode(WatchDetailActivity.this, responseOK.getResultCode());
					ToastUtils.showToast(context, responseOK.getResultMsg());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				RetrofitError.Kind errorKind = error.getKind();
				ToastUtils.showToast(context,
						getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
			}
		});
	}

	/**
	 * Built at most once while noWatchDialog is null, so repeated calls do not stack dialogs.
	 */
	protected void showAddWatchDialog() {
		String title = getString(R.string.settings_watch_manager_add_watch);
		String message = getString(R.string.text_no_watch_add_watch);
		if (noWatchDialog == null) {
			if (noWatchDialogBuilder == null) {
				noWatchDialogBuilder = new AlertDialog.Builder(WatchDetailActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			}
			noWatchDialog = noWatchDialogBuilder.setTitle(title).setMessage(message)
					.setPositiveButton(R.string.label_btn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// The field is cleared so a later call can build the dialog again and
							// so the back-key handler stops acting.
							noWatchDialog.dismiss();
							noWatchDialog = null;
							WatchApplication.getInstance().finishAllActivities();
							Intent intent = new Intent(WatchDetailActivity.this, MipcaActivityCapture.class);
							intent.putExtra("intent_mipcaactivity_with_titlebar", true);
							intent.putExtra("watchNo", true);
							startActivity(intent);
						}
					}).setNegativeButton(R.string.label_btn_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// Cancel clears the session and closes every activity before opening
							// the login screen.
							SessionCleaner.clearSession(WatchDetailActivity.this);
							WatchApplication.getInstance().finishAllActivities();
							WatchDetailActivity.this
									.startActivity(new Intent(WatchDetailActivity.this, LoginActivity.class));
						}
					}).show();
			noWatchDialog.setCanceledOnTouchOutside(false);
			// Touching outside is disabled; Back with the dialog still open closes all activities
			// and ends the process.
			noWatchDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && noWatchDialog != null) {
						WatchApplication.getInstance().finishAllActivities();
						System.exit(0);
					}
					return false;
				}
			});
		}
	}

	/**
	 * Sends name and avatar together, so both the rename path and the avatar path must pass the
	 * current value of the other field. On success only the name is written locally, since the
	 * avatar was already saved, and the activity finishes.
	 */
	private void saveWatchInfo(long watchId, long keyId, final String name, String avatar) {
		String token = Prefs.getUserToken(context);
		WatchApi.createWatchService().updateWatchInfo(token, watchId, keyId, name, avatar, new Callback<VoidResponse>() {
			@Override
			public void success(VoidResponse responseOK, Response response) {
				handleSuccess(responseOK, response);
			}

			public void handleSuccess(VoidResponse responseOK, Response response) {
				if (responseOK.isFunctionOK()) {
					watch.setWatchName(name);
					watch.save();
					finish();
				} else {
					TokenErrorHandler.handleErrorCode(WatchDetailActivity.this, responseOK.getResultCode());
					ToastUtils.showToast(context, responseOK.getResultMsg());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				RetrofitError.Kind errorKind = error.getKind();
				ToastUtils.showToast(context,
						getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Pre-fills the input with the shown name and moves the cursor to the end. OK updates the
	 * on-screen name first, then calls saveWatchInfo.
	 */
	private void showModifyNameDialog() {
		final InputDialog inputDialog = new InputDialog(WatchDetailActivity.this);
		EditText inputEdit = (EditText) inputDialog.getInputView();
		inputEdit.setText(nameEdit.getText().toString());
		inputEdit.setSelection(inputEdit.getText().length());
		inputDialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reads the inner dialog's private field directly; the outer class can access it
				// as a member of an inner class.
				String newName = inputDialog.inputEdit.getText().toString();
				nameEdit.setText(newName);
				saveWatchInfo(watchId, keyId, newName, avatar);
				inputDialog.dismiss();
			}
		});
		inputDialog.setNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				inputDialog.dismiss();
			}
		});
		inputDialog.show();
	}

	/**
	 * Centered dialog with one text field limited to 4 characters, sized to 80 percent of the
	 * screen width. It exposes the field and the two button listeners.
	 */
	public class InputDialog extends Dialog {
		private EditText inputEdit;
		private TextView titleView;
		private Button positiveButton, negativeButton;

		public InputDialog(Context context) {
			super(context, R.style.CustomDialog);
			initViews();
		}

		private void initViews() {
			// The layout is inflated without a parent, so the window settings in initWindow
			// control its size and position.
			View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_dialog, null);
			titleView = (TextView) view.findViewById(R.id.title);
			inputEdit = (EditText) view.findViewById(R.id.number);
			inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
			initWindow();
			positiveButton = (Button) view.findViewById(R.id.positiveButton);
			negativeButton = (Button) view.findViewById(R.id.negativeButton);
			// Calls the superclass directly because this class overrides every setContentView
			// variant with an empty body; a plain setContentView call would do nothing.
			super.setContentView(view);
		}

		private void initWindow() {
			Window window = getWindow();
			window.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.gravity = Gravity.CENTER;
			Point outPoint = new Point();
			DisplayMetrics outMetrics = new DisplayMetrics();
			WatchDetailActivity.this.getWindowManager().getDefaultDisplay().getSize(outPoint);
			// For example, a 1080-pixel-wide display gives a width of 864.
			lp.width = (int) (outPoint.x * 0.8);
			window.setAttributes(lp);
		}

		public View getInputView() {
			return inputEdit;
		}

		/**
		 * All three overrides do nothing, so callers cannot replace the layout set in initViews.
		 */
		@Override
		public void setContentView(int layoutResID) {

		}

		@Override
		public void setContentView(View view, ViewGroup.LayoutParams params) {

		}

		@Override
		public void setContentView(View view) {

		}

		/**
		 * The buttons exist only after the constructor has run initViews, so these setters must
		 * not be called earlier.
		 */
		public void setPositiveListener(View.OnClickListener l) {
			positiveButton.setOnClickListener(l);
		}

		public void setNegativeListener(View.OnClickListener l) {
			negativeButton.setOnClickListener(l);
		}
	}
}
