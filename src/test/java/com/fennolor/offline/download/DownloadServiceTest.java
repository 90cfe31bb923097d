/*
 * Drives DownloadService through the binder that bindService returns, serves files from
 * RangeFileServer, and reads the results as the lines GameSide records for each native callback.
 * setUp must run in this order: fake the network and free space, start the service, register its
 * binder with Robolectric, then idle the main looper so onServiceConnected sets binder before any
 * test uses it. In the per-file callback the tests expect flag 0 for done, -1 for too little
 * space, -2 for paused, -3 for resumed and -4 for cancelled. The all-done callback reports 0, -1
 * or -2.
 */
package com.fennolor.offline.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.fennolor.downloads.GameSide.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.fennolor.downloads.GameSide;
import com.fennolor.downloads.RangeFileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

/** DownloadService as the game uses it: bindService, then the binder's calls; callbacks through the game's library. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private RangeFileServer server;
    private DownloadService.DownloadBinder binder;
    private GameSide game;
    private File dir;

    @Before
    public void setUp() throws Exception {
        game = new GameSide();
        dir = Files.createTempDirectory("service").toFile();
        server = new RangeFileServer();
        GameSide.setNetwork(ctx, ConnectivityManager.TYPE_WIFI);
        // 64 MB is enough for every file here; a test shrinks it with freeSpace to reach the
        // no-space path.
        freeSpace(64L * 1024 * 1024);
        final DownloadService service = Robolectric.setupService(DownloadService.class);
        final ComponentName name = new ComponentName(ctx, DownloadService.class);
        // Maps the component to the binder from onBind, so the bindService call below hands that
        // binder to the connection.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name, service.onBind(new Intent()));
        ctx.bindService(new Intent(ctx, DownloadService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service) {
                binder = (DownloadService.DownloadBinder) service;
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection callback is posted to the main looper, so binder stays null until this
        // idle runs it.
        shadowOf(Looper.getMainLooper()).idle();
        // Every test starts with downloads not allowed off Wi-Fi.
        binder.setShouldDownloadWhenNoWifi(false);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void addedFilesArriveWithProgressNotificationThenPauseResumeAndCancel() throws Exception {
        final File a = new File(dir, "a.bin");
        final File b = new File(dir, "b.bin");
        final String urlA = server.add("/a.bin", 96 * 1024);
        final String urlB = server.add("/b.bin", 16 * 1024);
        // The speed limit of 48 * 1024 keeps the 96 KB file in progress long enough to be paused
        // midway.
        binder.SetDownloadTotalLengthAndLimitSpeed(0, 48 * 1024);
        assertTrue(binder.AddDownloadTask(urlA, a.getPath(), 96 * 1024));
        assertTrue(binder.AddDownloadTask(urlB, b.getPath(), 16 * 1024));
        // Waits for the first progress callback for a.bin, so the notification with id 1 has been
        // posted before it is read.
        waitUntil(() -> game.callbacks().stream().anyMatch(line -> line.startsWith("DownloadService.nativeOnDownloadProgressBack\t" + urlA)));
        final Notification progress = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // A transfer still under one megabyte shows 0 in the title.
        assertEquals("Downloading 0 mb", progress.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(progress.extras.getInt(Notification.EXTRA_PROGRESS) > 0);

        binder.pauseDownload();
        waitUntil(() -> game.callbacks().contains(call(urlA, a, "-2")));
        assertTrue(binder.isDownloadTaskPaused());
        // Read after the pause callback, so it holds what had arrived; the resumed request must
        // start at exactly this byte.
        final long partial = a.length();
        binder.resumeDownload();
        waitUntil(() -> game.callbacks().contains(call(urlB, b, "0")));
        assertTrue(game.callbacks().contains(call(urlA, a, "-3")));
        // Proves the resume sent "Range: bytes=<partial>-" and did not start over.
        assertTrue(server.requests.contains("/a.bin bytes=" + partial + "-"));
        assertTrue(server.isWhole("/a.bin", a.toPath()));
        assertTrue(server.isWhole("/b.bin", b.toPath()));
        // The all-done callback with 0 arrives once both files are complete.
        assertTrue(game.callbacks().contains("DownloadService.nativeOnAllDownloadCallBack\t0"));

        final File c = new File(dir, "c.bin");
        final String urlC = server.add("/c.bin", 96 * 1024);
        assertTrue(binder.AddDownloadTask(urlC, c.getPath(), 96 * 1024));
        // Cancels only after bytes exist, so the later assertFalse shows that cancelDownload(true)
        // removed a partly written file.
        waitUntil(() -> c.length() > 0);
        binder.cancelDownload(true);
        waitUntil(() -> game.callbacks().contains(call(urlC, c, "-4")));
        assertFalse(c.exists());
        assertTrue(game.callbacks().contains("DownloadService.nativeOnAllDownloadCallBack\t-1"));
        assertFalse(binder.hasDownloadTask());
    }

    @Test
    public void tooLittleSpaceFailsNamingThatFileAndTheNextTryCountsAfresh() throws Exception {
        final File a = new File(dir, "a.bin");
        final String urlA = server.add("/a.bin", 4 * 1024);
        assertTrue(binder.AddDownloadTask(urlA, a.getPath(), 4 * 1024));
        waitUntil(() -> game.callbacks().contains(call(urlA, a, "0")));

        // Leaves 2 available blocks, 8192 bytes, for an 8 KB file, which the test expects to fail
        // with -1.
        freeSpace(8 * 1024);
        final File big = new File(dir, "big.bin");
        final String urlBig = server.add("/big.bin", 8 * 1024);
        assertTrue(binder.AddDownloadTask(urlBig, big.getPath(), 8 * 1024));
        waitUntil(() -> game.callbacks().contains(call(urlBig, big, "-1")));
        assertTrue(game.callbacks().contains("DownloadService.nativeOnAllDownloadCallBack\t-2"));
        // The failed download leaves no file behind.
        assertFalse(big.exists());

        freeSpace(64L * 1024 * 1024);
        // Same URL and path again with space back: it must finish with 0 and report 100.00, so
        // nothing from the failed try carries over.
        assertTrue(binder.AddDownloadTask(urlBig, big.getPath(), 8 * 1024));
        waitUntil(() -> game.callbacks().contains(call(urlBig, big, "0")));
        // Progress is the last tab-separated field, written with two decimals.
        assertTrue(game.callbacks().stream().anyMatch(line -> line.startsWith("DownloadService.nativeOnDownloadProgressBack\t" + urlBig) && line.endsWith("\t100.00")));
    }

    @Test
    public void switchingToMobileDataPausesUnlessAllowed() throws Exception {
        final File a = new File(dir, "a.bin");
        final String urlA = server.add("/a.bin", 64 * 1024);
        binder.SetDownloadTotalLengthAndLimitSpeed(0, 32 * 1024);
        assertTrue(binder.AddDownloadTask(urlA, a.getPath(), 64 * 1024));
        waitUntil(() -> a.length() > 0);
        // Moving to mobile data while downloads off Wi-Fi are not allowed must pause the task with
        // -2.
        GameSide.setNetwork(ctx, ConnectivityManager.TYPE_MOBILE);
        waitUntil(() -> game.callbacks().contains(call(urlA, a, "-2")));

        binder.setShouldDownloadWhenNoWifi(true);
        binder.resumeDownload();
        // Fires a second network change to mobile; with off-Wi-Fi downloads now allowed it must
        // not pause again, which the count of one -2 below checks.
        GameSide.setNetwork(ctx, ConnectivityManager.TYPE_MOBILE);
        waitUntil(() -> game.callbacks().contains(call(urlA, a, "0")));
        assertEquals(1, game.callbacks().stream().filter(line -> line.equals(call(urlA, a, "-2"))).count());
        assertTrue(server.isWhole("/a.bin", a.toPath()));
    }

    @Test
    public void backOnWifiTheDownloadPausedOffWifiGoesOn() throws Exception {
        final File a = new File(dir, "a.bin");
        final String urlA = server.add("/a.bin", 64 * 1024);
        binder.SetDownloadTotalLengthAndLimitSpeed(0, 32 * 1024);
        assertTrue(binder.AddDownloadTask(urlA, a.getPath(), 64 * 1024));
        waitUntil(() -> a.length() > 0);
        GameSide.setNetwork(ctx, ConnectivityManager.TYPE_MOBILE);
        waitUntil(() -> game.callbacks().contains(call(urlA, a, "-2")));
        // Returning to Wi-Fi must continue the paused task without resumeDownload.
        GameSide.setNetwork(ctx, ConnectivityManager.TYPE_WIFI);
        waitUntil(() -> game.callbacks().contains(call(urlA, a, "0")));
        assertTrue(server.isWhole("/a.bin", a.toPath()));
    }

    private static void freeSpace(long bytes) {
        // Counts are in 4096-byte blocks: total is one more than free, and free equals available,
        // so 8 * 1024 gives 3, 2 and 2.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (bytes / 4096) + 1, (int) (bytes / 4096), (int) (bytes / 4096));
    }

    private static String call(String url, File file, String flag) {
        // Builds the exact line GameSide records for nativeOnDownloadCallBack: URL, file path and
        // flag, separated by tabs.
        return "DownloadService.nativeOnDownloadCallBack\t" + url + "\t" + file.getPath() + "\t" + flag;
    }



}
