package com.dorrinex.android.kidswatch.msadd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDownloadManager;

/** The self-update: the service queues the apk URL; the completed download opens the installer. */
@RunWith(RobolectricTestRunner.class)
public class CWJUpdateServiceTest {

    @Test
    public void queuedApkIsOpenedForInstallWhenItsDownloadCompletes() {
        Context app = RuntimeEnvironment.getApplication();
        String url = "https://api.watch-service.example:60443/files/app-2.apk";
        Robolectric.buildService(CWJUpdateService.class,
                new Intent(app, CWJUpdateService.class).putExtra("apkUrl", url)).create().startCommand(0, 1);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(dm);
        long id = downloads.getRequestCount() - 1;
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals(url, shadowOf(request).getUri().toString());
        final Uri target = shadowOf(request).getDestination();
        assertEquals("app-release.apk", target.getLastPathSegment());

        // The system's download service finishes (the host downloads nothing, so no file is written)
        // and its provider answers the file's path.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Uri downloaded = dm.getUriForDownloadedFile(id);
        shadowOf(app.getContentResolver()).setCursor(downloaded, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public String getString(int column) { return target.getPath(); }
            @Override public void close() { }
        });
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(downloaded, install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
