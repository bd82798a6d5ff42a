/*
 * Lets the signed-in user change their nickname and avatar and open the password screen. Setup
 * loads the stored Account for the saved user id, fills the form and shows the avatar from a local
 * path or a server link. A picked image goes through ImagePicker and onActivityResult, is shown
 * cropped, saved to the user's head image path and uploaded. A successful upload stores the
 * returned link in avatarUrl, which the save button later sends with the nickname. Each success
 * writes the Account locally and sends a local broadcast so other screens can refresh.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.helper.TokenErrorHandler;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.util.BitmapFileUtils;
import com.dorrinex.android.kidswatch.util.BitmapUtil;
import com.dorrinex.android.kidswatch.util.ImagePicker;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;
import com.dorrinex.android.kidswatch.server.bean.VoidResponse;
import com.dorrinex.android.kidswatch.server.database.Account;
import com.dorrinex.android.kidswatch.server.database.AccountDao;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.ui.view.UrlImageView;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.RetrofitError.Kind;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class AccountManagerActivity extends xBaseFragmentActivity implements View.OnClickListener {

    private Context context;
    private EditText phoneEdit;
    private EditText nickNameEdit;
    private long userId;
    /**
     * Loaded in initViews and written back after each successful upload or save; both server
     * callbacks assume it is non-null.
     */
    private Account account;
    private UrlImageView headIcon;
    /**
     * Server-side avatar link. It starts as the stored value, is replaced by a successful upload,
     * and is sent unchanged by updateUserInfo when no new image was uploaded.
     */
    private String avatarUrl = null;
    /**
     * Passed to every setRoundWithUrl call on the avatar view.
     */
    private String tag = this.getClass().getSimpleName();
    Bitmap avatarBitmap;
    /**
     * Built in onCreate before initViews, because the avatar click handler and onActivityResult
     * both call into it.
     */
    private ImagePicker photoPicker = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, even though it contains edit
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.account_manager_layout);

        if (context == null) {
            context = this;
        }
        photoPicker = new ImagePicker(this);

        this.initViews(savedInstanceState);

        this.initTitleBar();
    }

    private void initTitleBar() {
        TitleBarView titleBar = this.getTitleBar();
        if (titleBar != null) {
            titleBar.setTitle(R.string.settings_account_manager);
        }
    }

    /**
     * Reads the user id from Prefs and looks up the Account; getAvatar is called on the result at
     * once, so a user id with no stored Account fails here.
     */
    public void initViews(Bundle savedInstanceState){
        userId = Prefs.getUid(context);
        account = AccountDao.getAccountByUserId(userId);
        avatarUrl = account.getAvatar();
        LinearLayout line;
        line = (LinearLayout) findViewById(R.id.settings_account_manager_change_password);
        line.setOnClickListener(this);
        ImageView imgView = (ImageView) line.findViewById(R.id.list_item_image);
        imgView.setBackgroundResource(R.drawable.settings_icon_account);

        // The change-password row reuses a shared list-item layout; its icon is set and then
        // hidden, so only the title shows.
        imgView.setVisibility(View.GONE);
        TextView txtView = (TextView) line.findViewById(R.id.list_item_title);

        txtView.setText(R.string.settings_account_change_password);
        line.setVisibility(View.VISIBLE);

        Button submitButton = (Button) findViewById(R.id.button_settings_save);
        submitButton.setOnClickListener(this);

        // These fields hold the phone number (disabled and unfocusable) and the nickname. The save
        // button submits the text of nickNameEdit.
        phoneEdit = (EditText) findViewById(R.id.edit_password_old);
        nickNameEdit = (EditText) findViewById(R.id.edit_password_new);
        String phone = Prefs.getMobilePhone(this);
        phoneEdit.setText(phone);
        phoneEdit.setEnabled(false);
        phoneEdit.setFocusable(false);
        nickNameEdit.setText(account.getNickName());

        headIcon = (UrlImageView) findViewById(R.id.child_item_head_icon);
        headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickDialog();
            }
        });

        // With no stored avatar both strings stay empty and load falls back to the
        // contact_detail_icon drawable. Otherwise the local file path is keyed by the user id and
        // the link comes from getFileUrl.
        String path = "";
        String avatarLink = "";
        if (!TextUtils.isEmpty(avatarUrl)) {
            path = WatchApplication.getInstance().getHeadImagePath(""+userId);
            avatarLink = WatchApplication.getInstance().getFileUrl(avatarUrl);
        }
        headIcon.setRoundWithUrl(true,tag);
        headIcon.load(avatarLink, path, R.drawable.contact_detail_icon,
                R.drawable.contact_detail_icon, 1);
    }

    /**
     * Item position picks the source: 0 opens the camera, 1 the gallery. This ordering must match
     * the entries in pick_picture_items.
     */
    private void showPickDialog(){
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
                })
                .show();
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled pick or crop changes nothing. Each
     * request code is passed to a different ImagePicker step; only 8210 yields a file path to use.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 8208) {
                photoPicker.processOutput();
            } else if (requestCode == 8209) {
                photoPicker.handleGalleryResult(data);
            } else if (requestCode == 8210) {
                photoPicker.process(new ImagePicker.OnImageReadyListener() {
                    @Override
                    public void onImageReady(String path) {
                        avatarBitmap = BitmapFactory.decodeFile(path);
                        headIcon.setRoundWithUrl(true, tag);
                        if (avatarBitmap != null) {
                            // The target is a quarter of the screen width; on a 1080-pixel-wide
                            // display that is 270. An image shorter than 270 is first scaled to
                            // 270 by 270, then cropped to that size for display.
                            int targetSize = (getWindowManager().getDefaultDisplay().getWidth()) / 4;
                            if (avatarBitmap.getHeight() < targetSize) {
                                avatarBitmap = BitmapFileUtils.scaleBitmap(avatarBitmap, targetSize, targetSize);
                            }
                            Bitmap bm = BitmapUtil.cropToSize(avatarBitmap,targetSize);
                            headIcon.setImageBitmap(bm);

                            // The bitmap written and uploaded is avatarBitmap, which may be scaled
                            // but is not cropped; only the displayed copy bm is cropped. The file
                            // overwrites the same per-user path that initViews loads from.
                            String localPath= WatchApplication.getInstance().getHeadImagePath(""+userId);
                            BitmapFileUtils.saveBitmap(avatarBitmap, localPath);
                            File file = new File(localPath);
                            uploadAvatar(file);
                        }
                    }
                });
            }
        }
    }

    public void uploadAvatar(File file) {
        if (file != null) {
            try {
                if (file != null) {
                    String userToken = Prefs.getUserToken(context);
                    TypedFile typedImg = new TypedFile("image/*", file);

                    final TypedString userTokenInBody = new TypedString(userToken);

                    WatchApi.createWatchService().updateImage(typedImg, userTokenInBody, new Callback() {
                        @Override
                        public void success(Object o, Response response) {
                            handleResponse((VoidResponse) o, response);
                        }

                        // On success the returned data becomes the new avatar link and is saved
                        // into the local Account at once, so the link survives even if the
                        // nickname is never saved.
                        public void handleResponse(VoidResponse vo, Response response) {
                            AccountManagerActivity.this.hideLoading();
                            if (vo.isFunctionOK()) {
                                avatarUrl = vo.getData();
                                account.setAvatar(avatarUrl);
                                account.save();

                                sendUpdateBroadcast();
                            } else {
                                // A failed result code goes to TokenErrorHandler first, then the
                                // server's message is toasted.
                                TokenErrorHandler.handleErrorCode(AccountManagerActivity.this,vo.getResultCode());
                                ToastUtils.showToast(context,vo.getResultMsg());
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            AccountManagerActivity.this.hideLoading();
                            Kind errorKind = error.getKind();
                            // The message appends the ordinal of the Retrofit error Kind to the
                            // default server error text, e.g. ordinal 0 for the first Kind
                            // constant.
                            String msg = getString(R.string.server_error_DEFAULT)+ "error code:" + errorKind.ordinal();
                            ToastUtils.showToast(context, msg);
                        }
                    });
                } else {
                    this.onDestroy();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_settings_save:
                // The nickname is sent as typed, with no trim or empty check.
                String nickName = nickNameEdit.getText().toString();
                updateUserInfo(nickName);
                break;
            case R.id.settings_account_manager_change_password:
                Intent intent = new Intent(AccountManagerActivity.this,UpdatePasswordActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a loading dialog, then sends the token, nickname and current avatarUrl with the last
     * two fields empty. On success the local Account gets the same values, including empty address
     * and email, so it matches what was sent.
     */
    private void updateUserInfo(final String nickName) {
        this.showLoading(getString(R.string.dlg_msg_requesting_network));
        String userToken = Prefs.getUserToken(context);
        WatchApi.createWatchService().updateUserInfo(userToken, nickName, avatarUrl,"","",
                new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        handleResponse((VoidResponse) o, response);
                    }

                    public void handleResponse(VoidResponse vo, Response response) {
                        AccountManagerActivity.this.hideLoading();
                        if (vo.isFunctionOK()) {
                            account.setAvatar(avatarUrl);
                            account.setNickName(nickName);
                            account.setAddress("");
                            account.setEmail("");
                            account.save();

                            // The broadcast is sent before finish so listeners hear about the
                            // change while this screen is still closing.
                            sendUpdateBroadcast();
                            AccountManagerActivity.this.finish();
                        } else {
                            TokenErrorHandler.handleErrorCode(AccountManagerActivity.this,vo.getResultCode());
                            ToastUtils.showToast(context,vo.getResultMsg());
                        }
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        AccountManagerActivity.this.hideLoading();
                        Kind errorKind = error.getKind();
                        String errorMsg = getString(R.string.server_error_DEFAULT)+ "error code:" + errorKind.ordinal();
                        ToastUtils.showToast(context, errorMsg);
                    }
                });
    }

    /**
     * Uses LocalBroadcastManager, so only receivers registered with it in this process receive the
     * update action.
     */
    private void sendUpdateBroadcast() {
        Intent intentRefresh = new Intent("action_update_user_info");
        LocalBroadcastManager.getInstance(AccountManagerActivity.this).sendBroadcast(intentRefresh);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
