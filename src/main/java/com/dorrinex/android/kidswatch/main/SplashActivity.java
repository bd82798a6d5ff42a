/*
 * Splash screen that runs a chain of startup checks before leaving for another screen. onCreate
 * calls checkSysmsg; a system message with data shows a blocking dialog whose OK button ends the
 * process, while no data or a network failure moves on to checkUpdate. checkUpdate compares the
 * server's version number with the installed versionCode and offers an update, and every path that
 * does not start an update ends in startNextPage. startNextPage waits splashDelay and then opens
 * the guide, home or login screen.
 */
package com.dorrinex.android.kidswatch.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.umeng.analytics.MobclickAgent;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.helper.AppSettings;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.dorrinex.android.kidswatch.msadd.CWJUpdateService;
import com.dorrinex.android.kidswatch.msadd.DialogUtils;
import com.dorrinex.android.kidswatch.server.bean.CheckSysmsgResponse;
import com.dorrinex.android.kidswatch.server.bean.UpdateResponse;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;
import com.dorrinex.android.kidswatch.ui.login.LoginActivity;
import com.dorrinex.android.kidswatch.userguide.Guide;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashActivity extends Activity {
    /**
     * Delay in milliseconds before the next screen is opened.
     */
    private final int splashDelay=1000;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        context=this;
        checkSysmsg();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }
    private void checkSysmsg() {
        WatchApi.createWatchServiceSecondary().checkSysmsg(1,new Callback<CheckSysmsgResponse>() {
            @Override
            public void success(CheckSysmsgResponse checkSysmsgResponse, Response response) {
                handleSysmsg(checkSysmsgResponse,response);
            }
            @Override
            public void failure(RetrofitError retrofitError) {
                ToastUtils.showToast(SplashActivity.this,"网络异常");
                checkUpdate();
            }

            public void handleSysmsg(CheckSysmsgResponse sysMsg,Response rep){
                // Non-null data is treated as a blocking notice: the dialog can't be cancelled,
                // and its only button finishes this activity and exits the process, so the update
                // check never runs.
                if(sysMsg.getData()!=null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    builder.setTitle(sysMsg.getTitle());
                    builder.setMessage(sysMsg.getContent());
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            System.exit(0);
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }
                else{
                    checkUpdate();
                }
            }
        });
    }

    private void checkUpdate(){
        WatchApi.createWatchServiceSecondary().checkupdate( new Callback<UpdateResponse>() {
            @Override
            public void success(UpdateResponse updateResponse, Response response) {
                handleUpdate(updateResponse,response);
            }
            @Override
            public void failure(RetrofitError retrofitError) {
                // A failed update check still continues to the next page.
                DialogUtils.showToast(retrofitError.toString());
                System.out.println("------1----------------------");
                startNextPage();
            }
            public void handleUpdate(final UpdateResponse updateResponse,Response rep){
                System.out.println("------------------apkUrl----------" + updateResponse.getAppurl());
                // Any exception in the comparison or dialog setup lands in the catch below, which
                // still calls startNextPage, so the splash does not stall on bad data.
                try {
                    System.out.println("---------updateResponse-------------------" + updateResponse.getVersion());
                    System.out.println("---------getAPPVersionCode(context)-------------------" + getAppVersionCode(context));
                    // Example: server version 12 and installed versionCode 11 shows the dialog; 11
                    // against 11 goes straight on. If the installed code could not be read it is
                    // 0, so any positive server version counts as newer.
                    if (updateResponse.getVersion() > getAppVersionCode(context)) {
                        DialogUtils.showDialog(context, "检测到新版本", "更新内容：\n" + updateResponse.getUpdatemessage() + "\n是否更新?",
                                "是", "否", -1, new DialogUtils.DialogCallback() {
                                    @Override
                                    public void onConfirm() {
                                        if (updateResponse.getAppurl().startsWith("http")
                                                && updateResponse.getAppurl().endsWith(".apk")) {
                                            Intent i = new Intent(context, CWJUpdateService.class);
                                            i.putExtra("apkUrl", updateResponse.getAppurl());
                                            context.startService(i);
                                            // This branch does not call startNextPage, so the
                                            // splash stays behind a spinner that the user can't
                                            // cancel.
                                            ProgressDialog pd = new ProgressDialog(context);
                                            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                            pd.setCancelable(false);
                                            pd.show();
                                            ToastUtils.showToast(SplashActivity.this,"开始更新");
                                        } else {
                                            DialogUtils.showToast("apk地址解析错误");
                                            System.out.println("------6---------------");
                                            startNextPage();
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        System.out.println("------4-----------------");
                                        startNextPage();
                                    }
                                });
                    } else {
                        System.out.println("------3-------------------");
                        startNextPage();
                    }
                } catch (Exception e) {
                    System.out.println("------2--------------------"+e.getMessage());
                    startNextPage();
                }
            }
        });

    }

    public void startNextPage(){

        // Marks startup as done on the application before any next screen is opened.
        WatchApplication.initialized=true;// 应用程序已初始化完毕

        SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true when the preference was never set, so the delayed route below is the
        // usual path.
        boolean splashEnabled=pref.getBoolean("isSplashEnabled", true);
        if(splashEnabled){
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When isFirstRunDismissed returns true the guide is shown; otherwise the
                    // saved login state picks home or login.
                    if(AppSettings.getInstance(SplashActivity.this).isFirstRunDismissed()){
                        goToGuide();
                    }else{
                        if(Prefs.isLoggedIn(SplashActivity.this)){
                            goToHome();
                        }else{
                            goToLogin();
                        }
                    }

                }
            }, splashDelay);
        }else{
            // With the splash turned off, home opens at once, without the guide or login checks.
            finish();
            startActivity(new Intent(this, HomeActivity.class));
        }
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    public void goToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void goToGuide(){
        startActivity(new Intent(this, Guide.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    public void goToHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is added before starting home, and the splash then finishes
        // itself.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Reads the installed package's versionCode; on any failure it prints the error and returns 0.
     */
    public static int getAppVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        String version = "";
        int version_code = 0;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
            version_code = pi.versionCode;
            System.out.println(version_code + " " + version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version_code;
    }
}
