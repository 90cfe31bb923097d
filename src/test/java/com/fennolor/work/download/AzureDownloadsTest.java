/*
 * Drives the Azure downloader through the game's SimpleClass thunks, with WorkManager running its
 * worker on a real single thread and a RangeFileServer serving the files. A test adds tasks,
 * releases the queued unique work with startWork() and waits for it to finish with waitWork(). It
 * then checks the files, the callbacks GameSide recorded and the rows in acoral_downloads.db.
 * Pause, resume, cancel and clear go through the thunks while the worker runs. tearDown closes the
 * manager, the server and WorkManager's database, in that order.
 */
package com.fennolor.work.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.fennolor.downloads.GameSide.waitUntil;

import android.app.ForegroundServiceStartNotAllowedException;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;


import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.fennolor.downloads.GameSide;
import com.fennolor.downloads.RangeFileServer;
import com.fennolor.work.download.db.Callback;
import com.fennolor.work.download.db.DownloadedInfoStatus;
import com.fennolor.work.download.db.entities.DownloadingInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/** The Azure downloader as the game drives it through SimpleClass's thunks, with the worker run by WorkManager. */
@RunWith(RobolectricTestRunner.class)
public class AzureDownloadsTest {
    /**
     * The unique work name the downloader enqueues under; workInfo() looks the work up by it.
     */
    private static final String WORK = "com.fennolor.navi.acoral_downloader_work";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private RangeFileServer server;
    private SimpleClass game;
    private GameSide gameSide;
    private File dir;

    @Before
    public void setUp() throws Exception {
        gameSide = new GameSide();
        // A new temporary directory per test, so no file left by one test holds bytes for the
        // next.
        dir = Files.createTempDirectory("azure").toFile();
        server = new RangeFileServer();
        // Wi-Fi by default; the mobile-data test switches the network itself.
        GameSide.setNetwork(ctx, ConnectivityManager.TYPE_WIFI);
        // PRESERVE_EXECUTORS keeps the worker on the given single thread instead of running it
        // inline, so the test can pause or cancel while the worker downloads.
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx, new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build(),
                WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS);
        game = Robolectric.buildActivity(SimpleClass.class).get();
        // Total length 0 and a limit of 4 MiB per second, high enough not to slow the small files.
        game.AndroidThunkJava_SetDownloadTotalLengthAndLimitSpeed(0, 4 * 1024 * 1024);
        // No download on mobile data unless a test turns it on.
        game.AndroidThunkJava_setShouldDownloadWhenNoWifi(false);
        game.AndroidThunkJava_Init();
    }

    @After
    public void tearDown() throws Exception {
        // close() reports through a callback; the test waits on the callback's monitor for up to
        // ten seconds before going on.
        final Callback<Boolean> done = value -> { };
        synchronized (done) {
            AzureDownloadsManager.getInstance().close(ctx, done);
            done.wait(10000);
        }
        server.close();
        // WorkManager opens its database on its task thread at start, and Room deadlocks when the
        // database is closed while it opens: a query on that thread waits for the start to end.
        workInfo();
        WorkManagerTestInitHelper.closeWorkDatabase();
    }

    @Test
    public void twoFilesArriveWholeWithProgressPerFileAndAllDoneCallbacks() throws Exception {
        final String a = server.add("/a.bin", 48 * 1024);
        final String b = server.add("/b.bin", 24 * 1024);
        final File fileA = new File(dir, "a.bin");
        final File fileB = new File(dir, "sub/b.bin");
        // Tasks are added before any work runs; the sub directory of b's path does not exist yet,
        // so b arriving whole shows the parent is created.
        assertTrue(game.AndroidThunkJava_AddDownloadTask(a, fileA.getPath(), 48 * 1024));
        assertTrue(game.AndroidThunkJava_AddDownloadTask(b, fileB.getPath(), 24 * 1024));

        assertEquals(WorkInfo.State.SUCCEEDED, runWork());

        assertTrue(server.isWhole("/a.bin", fileA.toPath()));
        assertTrue(server.isWhole("/b.bin", fileB.toPath()));
        final List<String> lines = gameSide.callbacks();
        // Each file ends with a DownloadCallBack of 0, and the queue ends with an all-done
        // callback of 0.
        assertTrue(lines.contains(call("DownloadCallBack", a, fileA, "0")));
        assertTrue(lines.contains(call("DownloadCallBack", b, fileB, "0")));
        assertTrue(lines.contains("AzureDownloadsManager.nativeOnAllDownloadCallBack\t0"));
        // A progress line gives the file's own percentage and then the overall one; file a starts
        // at 0.00 on both.
        assertTrue(lines.contains(call("DownloadProgressBack", a, fileA, "0.00\t0.00")));
        // file b starts with file a's bytes counted in the total: 48 of 72 KiB
        assertTrue(lines.contains(call("DownloadProgressBack", b, fileB, "0.00\t66.67")));
        // Both files are recorded with status 1, and nothing is left pending.
        assertEquals(2, count("downloaded_info WHERE status = 1"));
        assertEquals(0, count("pending_download_info"));
        assertFalse(game.AndroidThunkJava_hasOfflineDownloadTask());
    }

    @Test
    public void aPartialFileShowsItsProgressFromTheFirstReport() throws Exception {
        final String a = server.add("/a.bin", 32 * 1024);
        final File fileA = new File(dir, "a.bin");
        final File half = new File(dir, "half.bin");
        assertTrue(game.AndroidThunkJava_AddDownloadTask(a, fileA.getPath(), 32 * 1024));
        assertEquals(WorkInfo.State.SUCCEEDED, runWork());
        // half.bin holds the first 16 KiB of the 32 KiB file, as an interrupted download would
        // leave it.
        Files.write(half.toPath(), Arrays.copyOf(Files.readAllBytes(fileA.toPath()), 16 * 1024));
        assertTrue(game.AndroidThunkJava_AddDownloadTask(a, half.getPath(), 32 * 1024));
        assertEquals(WorkInfo.State.SUCCEEDED, runWork());
        assertTrue(server.isWhole("/a.bin", half.toPath()));
        // The first progress report for it already reads 50.00: 16 of 32 KiB count as done before
        // any new byte arrives.
        assertTrue(gameSide.callbacks().contains(call("DownloadProgressBack", a, half, "50.00\t0.00")));
    }

    @Test
    public void aFileTheWorkerFinishedStaysInTheDownloadedTotal() throws Exception {
        assertTrue(game.AndroidThunkJava_AddDownloadTask(server.add("/a.bin", 1024), new File(dir, "a.bin").getPath(), 1024));
        assertTrue(game.AndroidThunkJava_AddDownloadTask(server.add("/b.bin", 2048), new File(dir, "b.bin").getPath(), 2048));
        final AzureDownloadsManager manager = AzureDownloadsManager.getInstance();
        // Takes the next task as the worker would, starting from zero bytes, and marks it finished
        // without downloading.
        final DownloadingInfo a = result(cb -> manager.tryToGetNextDownloadInfo(ctx, 0, 0, UUID.randomUUID(), cb));
        assertTrue(result(cb -> manager.onDownloadDone(ctx, a.pendingId, a.id, UUID.randomUUID(), DownloadedInfoStatus.STATUS_SUCCESS, cb)));
        // Only the finished 1024-byte file counts: b's 2048 bytes are still pending, so the total
        // is 1024 and not 3072.
        assertEquals(1024, manager.getDownloadedTotalLength());
    }

    @Test
    public void pauseThenResumeContinuesFromThePartialFileWithinTheSpeedLimit() throws Exception {
        final String a = server.add("/a.bin", 96 * 1024);
        final File fileA = new File(dir, "a.bin");
        // Total 96 KiB and a limit of 32 KiB per second, slow enough to pause partway.
        game.AndroidThunkJava_SetDownloadTotalLengthAndLimitSpeed(96 * 1024, 32 * 1024);
        assertTrue(game.AndroidThunkJava_AddDownloadTask(a, fileA.getPath(), 96 * 1024));
        final long start = System.currentTimeMillis();
        startWork();
        // Pauses once at least 16 KiB are on disk.
        waitUntil(() -> fileA.length() >= 16 * 1024);
        game.AndroidThunkJava_pauseOfflineDownload();
        // A paused worker still finishes as SUCCEEDED; the task stays queued and the file is
        // reported with -2.
        assertEquals(WorkInfo.State.SUCCEEDED, waitWork());
        final long partial = fileA.length();
        // 32 KiB/s: no more than the elapsed time allows, give or take one buffer
        assertTrue(partial <= (System.currentTimeMillis() - start) * 32 * 1024 / 1000 + 8192);
        assertTrue(partial < 96 * 1024);
        assertTrue(gameSide.callbacks().contains(call("DownloadCallBack", a, fileA, "-2")));
        assertTrue(game.AndroidThunkJava_hasOfflineDownloadTask());

        // The limit is raised before resuming so the rest arrives quickly.
        game.AndroidThunkJava_SetDownloadTotalLengthAndLimitSpeed(96 * 1024, 4 * 1024 * 1024);
        game.AndroidThunkJava_resumeOfflineDownload();
        // Resume enqueues the work again, and runWork can release it only once it is ENQUEUED.
        waitUntil(() -> workState() == WorkInfo.State.ENQUEUED);
        assertEquals(WorkInfo.State.SUCCEEDED, runWork());
        // The second run asks for the bytes from the partial length on, for example bytes=20480-
        // after 20 KiB, rather than starting over.
        assertTrue(server.requests.contains("/a.bin bytes=" + partial + "-"));
        assertTrue(server.isWhole("/a.bin", fileA.toPath()));
        assertTrue(gameSide.callbacks().contains(call("DownloadCallBack", a, fileA, "0")));
    }

    @Test
    public void cancelKeepsOrDeletesThePartialFileAndClearEmptiesTheQueue() throws Exception {
        final String a = server.add("/a.bin", 96 * 1024);
        final File fileA = new File(dir, "a.bin");
        game.AndroidThunkJava_SetDownloadTotalLengthAndLimitSpeed(96 * 1024, 32 * 1024);
        // The first round cancels keeping the partial file; the second adds the task again on top
        // of that file and cancels deleting it.
        for (boolean deleteFile : new boolean[] {false, true}) {
            assertTrue(game.AndroidThunkJava_AddDownloadTask(a, fileA.getPath(), 96 * 1024));
            // In the second round the file already holds the first round's bytes, so the wait is
            // for 8 KiB beyond that.
            final long before = fileA.length();
            startWork();
            waitUntil(() -> fileA.length() >= before + 8 * 1024);
            game.AndroidThunkJava_cancelOfflineDownload(deleteFile);
            assertEquals(WorkInfo.State.SUCCEEDED, waitWork());
            // Either way the file is reported with -4 and the queue with -1, and no task is left.
            assertEquals(!deleteFile, fileA.exists());
            assertTrue(gameSide.callbacks().contains(call("DownloadCallBack", a, fileA, "-4")));
            assertTrue(gameSide.callbacks().contains("AzureDownloadsManager.nativeOnAllDownloadCallBack\t-1"));
            assertFalse(game.AndroidThunkJava_hasOfflineDownloadTask());
        }

        final String b = server.add("/b.bin", 1024);
        assertTrue(game.AndroidThunkJava_AddDownloadTask(b, new File(dir, "b.bin").getPath(), 1024));
        // Clearing the queue before any work runs reports -4 with an empty url and path.
        game.AndroidThunkJava_ClearDownloadTask();
        waitUntil(() -> gameSide.callbacks().contains("AzureDownloadsManager.nativeOnDownloadCallBack\t\t\t-4"));
        // The work still runs and succeeds with nothing to do, and b.bin is never written.
        assertEquals(WorkInfo.State.SUCCEEDED, runWork());
        assertFalse(new File(dir, "b.bin").exists());
        assertEquals(0, count("pending_download_info"));
    }

    @Test
    public void onMobileDataFilesDownloadOnlyWhileAllowed() throws Exception {
        GameSide.setNetwork(ctx, ConnectivityManager.TYPE_MOBILE);
        final String a = server.add("/a.bin", 4096);
        final File fileA = new File(dir, "a.bin");
        // With the network set to mobile data and the flag on, the first file downloads normally.
        game.AndroidThunkJava_setShouldDownloadWhenNoWifi(true);
        assertTrue(game.AndroidThunkJava_AddDownloadTask(a, fileA.getPath(), 4096));
        assertEquals(WorkInfo.State.SUCCEEDED, runWork());
        assertTrue(server.isWhole("/a.bin", fileA.toPath()));

        game.AndroidThunkJava_setShouldDownloadWhenNoWifi(false);
        final File fileB = new File(dir, "b.bin");
        assertTrue(game.AndroidThunkJava_AddDownloadTask(server.add("/b.bin", 4096), fileB.getPath(), 4096));
        startWork();
        // the worker asks to be retried after the back-off, without touching the file
        waitUntil(() -> workInfo().getRunAttemptCount() == 1 && workState() == WorkInfo.State.ENQUEUED);
        assertFalse(fileB.exists());
        // The only request the server has seen is a.bin's, so b.bin was not fetched.
        assertEquals(1, server.requests.size());
    }


    @Test
    public void crashFilterDropsOnlyTheRefusedForegroundService() {
        final List<Throwable> passedOn = new ArrayList<>();
        final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A recording handler is installed first so the filter wraps it and what it passes on can
        // be seen; the old default is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> passedOn.add(error));
        try {
            game.AndroidThunkJava_initIgnoreSpecificUncaughtExceptionHandler();
            final Thread.UncaughtExceptionHandler filter = Thread.getDefaultUncaughtExceptionHandler();
            final Thread worker = new Thread(() -> { });
            // A refused foreground-service start, wrapped as the cause, is dropped; only the other
            // exception reaches the recorder.
            filter.uncaughtException(worker, new RuntimeException(new ForegroundServiceStartNotAllowedException("refused")));
            final IllegalStateException other = new IllegalStateException("other");
            filter.uncaughtException(worker, other);
            assertEquals(List.of(other), passedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    private static String call(String method, String url, File file, String rest) {
        // Builds the tab-separated line GameSide records for a per-file callback: method, url and
        // path, then the rest.
        return "AzureDownloadsManager.nativeOn" + method + "\t" + url + "\t" + file.getPath() + "\t" + rest;
    }


    /** Calls the manager as the worker does and waits for the result. */
    private static <R> R result(Consumer<Callback<R>> call) throws Exception {
        // The callback adds each result to the list; results.get(0) throws
        // IndexOutOfBoundsException if nothing came within ten seconds.
        final List<R> results = new ArrayList<>();
        final Callback<R> callback = results::add;
        synchronized (callback) {
            call.accept(callback);
            callback.wait(10000);
        }
        return results.get(0);
    }

    private int count(String tableAndWhere) {
        // Opens the downloader's database read-only; the argument is placed into the SQL as it is,
        // so it must be a table name with an optional WHERE.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("acoral_downloads.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT count(*) FROM " + tableAndWhere, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private WorkInfo workInfo() throws Exception {
        WorkInfo last = null;
        // Returns the first entry not yet finished, else the last finished one, else null when the
        // work was never enqueued.
        for (WorkInfo info : WorkManager.getInstance(ctx).getWorkInfosForUniqueWork(WORK).get()) {
            if (!info.getState().isFinished()) {
                return info;
            }
            last = info;
        }
        return last;
    }

    private WorkInfo.State workState() throws Exception {
        final WorkInfo info = workInfo();
        return info == null ? null : info.getState();
    }

    private void startWork() throws Exception {
        waitUntil(() -> workState() == WorkInfo.State.ENQUEUED);
        // Releases the queued work through the test driver by marking all its constraints met.
        WorkManagerTestInitHelper.getTestDriver(ctx).setAllConstraintsMet(workInfo().getId());
    }

    private WorkInfo.State waitWork() throws Exception {
        // Waits for any finished state: SUCCEEDED, FAILED or CANCELLED.
        waitUntil(() -> workState().isFinished());
        gameSide.callbacks();
        return workState();
    }

    private WorkInfo.State runWork() throws Exception {
        startWork();
        return waitWork();
    }


}
