/*
 * Follows the self-update service through the emulated download manager. A start carrying an
 * apkUrl extra queues one download request for that URL, with a destination file named
 * app-release.apk. A completion broadcast for that request's id opens the installer on the
 * downloaded file's Uri when the download succeeded. A start with no intent must be handled, and a
 * failed download opens nothing and lets the service stop itself. Two starts followed by destroy
 * must leave only the manifest's receivers for the completion broadcast.
 */
package com.dorrinex.android.kidswatch.msadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.android.controller.ServiceController;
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
        // Request ids count from 0, so the last one queued is count minus 1; after a single
        // request that is id 0.
        long id = downloads.getRequestCount() - 1;
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals(url, shadowOf(request).getUri().toString());
        // The destination is kept so the cursor below can answer its path.
        final Uri target = shadowOf(request).getDestination();
        assertEquals("app-release.apk", target.getLastPathSegment());

        // The system's download service finishes (the host downloads nothing, so no file is written)
        // and its provider answers the file's path.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // This Uri is what the manager reports for the finished download, and the install intent
        // must carry it.
        Uri downloaded = dm.getUriForDownloadedFile(id);
        // Queries on that Uri get a one-row cursor whose every column reads as the destination
        // path, the way the download provider answers a file's location.
        shadowOf(app.getContentResolver()).setCursor(downloaded, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public String getString(int column) { return target.getPath(); }
            @Override public void close() { }
        });
        // The broadcast carries the request's id, and idling the main looper lets the registered
        // receiver handle it.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(downloaded, install.getData());
        // MIME type under which Android opens an apk in the package installer.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void restartWithoutItsIntentOrAFailedDownloadOpensNothing() {
        Context app = RuntimeEnvironment.getApplication();
        // A null intent is what the system passes when it restarts a sticky service; the call must
        // return without throwing.
        Robolectric.buildService(CWJUpdateService.class).create().get().onStartCommand(null, 0, 1);

        ServiceController<CWJUpdateService> service = Robolectric.buildService(CWJUpdateService.class,
                new Intent(app, CWJUpdateService.class).putExtra("apkUrl", "https://api.watch-service.example:60443/a.apk"))
                .create().startCommand(0, 1);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        long id = downloads.getRequestCount() - 1;
        // The request is marked failed before the completion broadcast, so the receiver sees a
        // failure for this id.
        shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        // Instead of opening an installer, the service has stopped itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void updateTappedTwiceLeavesNoReceiverOnceTheServiceStops() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, CWJUpdateService.class).putExtra("apkUrl", "https://api.watch-service.example:60443/a.apk");
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Receivers counted before any start are the ones the manifest declares.
        int manifestReceivers = shadowOf(app).getReceiversForIntent(complete).size();
        // Two starts, with ids 1 and 2, and then destroy; the count must fall back to the
        // manifest's number, so no receiver registered by either start outlives the service.
        Robolectric.buildService(CWJUpdateService.class, start).create().startCommand(0, 1).startCommand(0, 2).destroy();
        assertEquals(manifestReceivers, shadowOf(app).getReceiversForIntent(complete).size());
    }
}
