/*
 * Downloads an APK and opens it for installation once the download completes. onStartCommand reads
 * the "apkUrl" extra and passes it to downloadApk, which queues a DownloadManager request and
 * registers DownloadReceiver for completion broadcasts. The receiver turns the finished download
 * id into a content uri through the shared downloadManager field. It then opens the file with an
 * install intent: the uri directly below Android M, or a resolved file path from M on. It stops
 * the service after each completion broadcast, and onDestroy unregisters the receiver.
 */
package com.dorrinex.android.kidswatch.msadd;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.easemob.util.FileUtils;

import java.io.File;

public class CWJUpdateService extends Service {


    /**
     * Assigned in downloadApk and read by DownloadReceiver, so a completion can only be resolved
     * after downloadApk has run.
     */
    DownloadManager downloadManager;
    /**
     * At most one receiver stays registered: the previous one is dropped before a new one replaces
     * it, and onDestroy drops the last one.
     */
    DownloadReceiver receiver;
    private void downloadApk(String apkUrl) {
        Log.d("Fuck", "initDownManager");

        // 初始化下载
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // 注册下载成功通知
        if (receiver != null) {
            // A second start command would otherwise leave the earlier receiver registered, and
            // both would react to the same completion broadcast.
            unregisterReceiver(receiver);
        }
        receiver = new DownloadReceiver();
        // 创建下载请求
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        // 设置允许使用的网络类型，这里是移动网络和wifi都可以
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);

        // setNotificationVisibility exists only from API 11, so older devices keep the download
        // manager's default notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        }
        request.setVisibleInDownloadsUi(true);
        // The fixed name puts every download at the same path inside the app's own external
        // Downloads folder.
        request.setDestinationInExternalFilesDir(CWJUpdateService.this, Environment.DIRECTORY_DOWNLOADS, "app-release.apk");
        // 将下载请求加入下载队列
        downloadManager.enqueue(request);
        // 注册一个广播，用于监听下载完成状态
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts a killed service; with no url there is
        // nothing to fetch, so the service is not rescheduled.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String apkUrl = intent.getStringExtra("apkUrl");
        downloadApk(apkUrl);
        Log.d("Fuck", apkUrl);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取下载的文件id
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // If the extra is missing the id is -1; getUriForDownloadedFile returns null for
                // an id it can't resolve, and the null check below covers that.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // 自动安装apk
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                    Uri uri = downloadManager.getUriForDownloadedFile(id);
                    Log.d("kodulf", "uri=" + uri);
                    if (uri != null) {
                        openDownloadedApk(uri);
                    }
                }
                // Runs whether or not an installer was started, and stopping triggers onDestroy,
                // which unregisters this receiver.
                stopSelf();
            }
        }

        private void openDownloadedApk(Uri uri) {
            // Below M the content uri from the download manager goes straight into the view
            // intent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setType("application/vnd.android.package-archive");
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                // Service context and not from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                // setData clears the type set above, so this call is what leaves both the uri and
                // the package-archive MIME type on the intent.
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {

                System.out.println("--------------- "+ "MSCommonUtils.getFileAbsolutePath(CWJUpdateService.this,uri))" + "-------------"+ FilePathUtils.getFileAbsolutePath(CWJUpdateService.this, uri));
                // From M on, the content uri is turned into a filesystem path, and only an
                // existing file is passed on as a file uri.
                final File file = new File(FilePathUtils.getFileAbsolutePath(CWJUpdateService.this, uri));
                if (file.exists()) {
                    openApkFile(file);
                } else {
                    System.out.println("--------------不存在--------------");
                }
            }
        }

        public void openApkFile(File file) {

            //核心是下面几句代码
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The MIME type is taken from the file by the library helper and not hard-coded as in
            // the branch below M.
            String type = com.easemob.util.FileUtils.getMIMEType(file);
            intent.setDataAndType(Uri.fromFile(file), type);
            try {
                startActivity(intent);
                stopSelf();
                // Ends the whole app process right after the installer is started; none of it runs
                // if startActivity throws.
                System.exit(0);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(CWJUpdateService.this, "没有找到打开此类文件的程序", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
