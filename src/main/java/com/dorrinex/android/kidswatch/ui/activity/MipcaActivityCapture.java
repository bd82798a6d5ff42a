/*
 * Scan flow for adding a watch. QrCodeScanner reads codes while the screen is in front and passes
 * each decoded text to onDecoded. The text is sent with the user token to the watch service's
 * check call. If the answer is valid, the text goes to WatchCodeVerifyActivityOld and this screen
 * closes. Otherwise a message is shown and rescan restarts the camera. inFront ties those restarts
 * to the resume and pause cycle, so a reply that arrives late cannot start the camera behind
 * another screen.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.helper.TokenErrorHandler;
import com.dorrinex.android.kidswatch.server.bean.checkWatchUrlResponse;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.util.Prefs;

import capture.QrCodeScanner;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 扫描手表上的二维码以添加手表：扫描到的内容经服务器检查(/watch/checkWatchUrl)后，
 * 交给WatchCodeVerifyActivityOld(action_barcode_watch_watchurl)绑定手表。
 * 服务器不认可的二维码给出提示，并继续扫描。
 */
public class MipcaActivityCapture extends xBaseFragmentActivity implements QrCodeScanner.OnDecodedListener {

    /**
     * Created in onCreate, started in onResume, stopped in onPause, and restarted only through
     * rescan.
     */
    private QrCodeScanner scanner;
    // True between onResume and onPause, while the camera may read.
    private boolean inFront = false;

    /**
     * @param withTitleBar 是否显示标题栏
     */
    public static void startCapture(Context context, boolean withTitleBar) {
        Intent intent = new Intent(context, MipcaActivityCapture.class);
        // The title-bar choice travels as an extra, so onCreate can read it back under the same
        // key.
        intent.putExtra("intent_mipcaactivity_with_titlebar", withTitleBar);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        TitleBarView titleBar = getTitleBar();
        if (titleBar != null) {
            // A missing extra counts as false, so the title bar is hidden unless the caller asks
            // for it.
            if (getIntent().getBooleanExtra("intent_mipcaactivity_with_titlebar", false)) {
                titleBar.setTitle(R.string.settings_watch_manager_add_watch);
            } else {
                titleBar.setVisibility(View.GONE);
            }
        }
        scanner = new QrCodeScanner(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inFront = true;
        scanner.start();
    }

    @Override
    protected void onPause() {
        // Cleared before the scanner stops, so a network reply arriving during or after the pause
        // does not restart the camera.
        inFront = false;
        scanner.stop();
        super.onPause();
    }

    @Override
    public void onDecoded(String text) {
        // Each decoded text goes to the server check. That path ends either in rescan or in
        // leaving this screen.
        checkWatchUrl(text);
    }

    private void checkWatchUrl(final String watchUrl) {
        // The loading dialog is hidden first on both the success and the failure path.
        showLoading(getString(R.string.dlg_msg_requesting_network));
        String token = Prefs.getUserToken(this);
        WatchApi.createWatchService().checkWatchUrl(token, watchUrl, new Callback<checkWatchUrlResponse>() {

            @Override
            public void success(checkWatchUrlResponse result, Response response) {
                onCheckWatchUrlResult(result, watchUrl);
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoading();
                // The code shown is the position of error.getKind() in Retrofit's error kind enum.
                ToastUtils.showToast(MipcaActivityCapture.this, getString(R.string.server_error_DEFAULT) + "error code:" + error.getKind().ordinal());
                rescan();
            }
        });
    }

    /**
     * A valid code goes on to the code screen and this screen closes; any other answer is told
     * and the camera reads again.
     */
    private void onCheckWatchUrlResult(checkWatchUrlResponse result, String watchUrl) {
        hideLoading();
        // A successful result code alone is not enough: getWatchData must also be true for the
        // code to be accepted.
        if (result.isFunctionOK() && result.getWatchData()) {
            startActivity(new Intent(this, WatchCodeVerifyActivityOld.class)
                    .putExtra("action_barcode_watch_watchurl", watchUrl));
            // Finishing after the start means that going back from the verify screen skips the
            // scanner.
            finish();
            return;
        }
        // A successful call with a rejected code gets the invalid-code message. A failing result
        // code is passed to TokenErrorHandler, and then the server's own message is shown.
        if (result.isFunctionOK()) {
            ToastUtils.showToast(this, R.string.capture_watch_url_invalid);
        } else {
            TokenErrorHandler.handleErrorCode(this, result.getResultCode());
            ToastUtils.showToast(this, result.getResultMsg());
        }
        rescan();
    }

    // Reads again only while this screen is in front; otherwise onResume starts the camera.
    private void rescan() {
        if (inFront) {
            scanner.start();
        }
    }
}
