/*
 * Broadcast receiver that, when the download manager reports a finished download, asks the system
 * to open the downloaded file with the MIME type in MimeTypes.apkMimeType.
 */
package com.dorrinex.android.kidswatch.amap.support.receiver;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorrinex.android.kidswatch.util.Logger;
import com.dorrinex.android.kidswatch.util.MimeTypes;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    public static String TAG = Logger.buildTagFor(DownloadManager.class);
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){

            // Falls back to -1 when the intent carries no download id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Log.d(TAG, "onReceive"+downloadId);

            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            Intent in = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required to start an activity from a receiver's non-Activity context.
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.setDataAndType(dm.getUriForDownloadedFile(downloadId), MimeTypes.apkMimeType);

            try {
                // If no installed app handles this data and type, the exception is logged and
                // nothing opens.
                context.startActivity(in);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
