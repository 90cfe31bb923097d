/*
 * Keeps a queue of downloads in a Room database and serves it to a WorkManager worker,
 * DownloadWorker. The database holds one coordinator row (status, total lengths, clean-file flag),
 * pending rows, and the downloading row promoted from them. Public methods post their work to one
 * single-thread executor, so transactions and cache updates run one at a time in call order; each
 * reports through a Callback and then calls notifyAll on it. Methods that take pendingDownloadId
 * and downloadingId fetch the next item, record progress, read the coordinator status and finish
 * an item. Results and progress go to native methods on the main thread, which init must capture
 * first, or those callbacks are dropped.
 */
package com.fennolor.work.download;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.room.Room;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.fennolor.work.download.db.Callback;
import com.fennolor.work.download.db.DownloadCoordinatorInfoStatus;
import com.fennolor.work.download.db.DownloadedInfoStatus;
import com.fennolor.work.download.db.DownloadsDatabase;
import com.fennolor.work.download.db.RoomTransactionRollbackException;
import com.fennolor.work.download.db.dao.DownloadCoordinatorInfoDAO;
import com.fennolor.work.download.db.dao.DownloadedInfoDAO;
import com.fennolor.work.download.db.dao.DownloadingInfoDAO;
import com.fennolor.work.download.db.dao.PendingDownloadInfoDAO;
import com.fennolor.work.download.db.entities.DownloadCoordinatorInfo;
import com.fennolor.work.download.db.entities.DownloadedInfo;
import com.fennolor.work.download.db.entities.DownloadingInfo;
import com.fennolor.work.download.db.entities.PendingDownloadInfo;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class AzureDownloadsManager {
    /**
     * Must stay declared before instance. Static fields initialize in order, and the constructor
     * of instance builds both executors from this factory. Moved below instance, it would still be
     * null at that point, and Executors.newSingleThreadExecutor throws NullPointerException for a
     * null factory.
     */
    private static final AzureWorkDownloadThreadFactory threadFactory = new AzureWorkDownloadThreadFactory();
    /**
     * Eager singleton created at class load; getInstance always returns this object.
     */
    private static final AzureDownloadsManager instance = new AzureDownloadsManager();

    /**
     * Runs every database task and every callback hop one at a time, in submission order. Within
     * this class, dbHandler, receiver and the main-thread targets are read and written only on
     * this thread, which is why those plain fields carry no locks.
     */
    private final Executor executor = Executors.newSingleThreadExecutor(threadFactory);
    /**
     * A second single-thread executor on the same factory, reachable only through
     * getNotificationExecutor, so work posted there never queues behind the database tasks on
     * executor.
     */
    private final Executor notificationExecutor = Executors.newSingleThreadExecutor(threadFactory);
    /**
     * Public switch read by shouldShowOnNotification; while it is true that method returns false
     * whatever row it is given.
     */
    public final AtomicBoolean foregroundInfoDisabled = new AtomicBoolean(false);
    /**
     * Created lazily by initDataBaseHandlerIfNeed and set back to null by close, so the first
     * getDatabaseHandler after a close builds a fresh database handle.
     */
    private DownloadsDatabase dbHandler = null;
    /**
     * Non-null only while registered; close unregisters it and clears the field so a later init
     * registers a new one.
     */
    private NetworkReceiver receiver = null;
    /**
     * In-memory only: set by pauseDownload and cleared by resumeDownload, so resumeDownload acts
     * only after a pause made through this instance. It is volatile because those two methods run
     * on the caller's thread, not on the executor.
     */
    private volatile boolean pauseDownloadFlag = false;
    // 总长度
    private final AtomicLong downloadTotalLengthCache = new AtomicLong(0);
    // 已下载长度
    final AtomicLong downloadedTotalLengthCache = new AtomicLong(0);
    // 下载进度缓存
    private final AtomicLong downloadProgressCacheId = new AtomicLong(0);
    /**
     * Holds the last reported per-item progress as the raw bits of a double, because the JDK has
     * no atomic double; it is read with Double.longBitsToDouble and written with
     * Double.doubleToLongBits.
     */
    private final AtomicLong downloadProgressLongBits = new AtomicLong(Double.doubleToLongBits(0));
    /**
     * Wall-clock time in milliseconds of the last progress report that passed the throttle in
     * onDownloadProgress.
     */
    private final AtomicLong downloadProgressTimestamp = new AtomicLong(0);
    /**
     * Main-thread target on API 28 and up, where Context.getMainExecutor exists; mainUIHandler
     * plays the same role below API 28. Each method picks one of the two by the same SDK check, so
     * on a given device only one is ever set.
     */
    private Executor mainExecutor = null;
    /**
     * Handler bound to the main looper, used only below API 28; posting to it runs the native
     * callbacks on the main thread.
     */
    private Handler mainUIHandler = null;
    // Wifi连接标志
    private AtomicBoolean wifiConnected = new AtomicBoolean(false);
    // 无WIFI下载标志
    public final AtomicBoolean shouldDownloadWhenNoWifi = new AtomicBoolean(false);
    // 预期总下载长度
    public final AtomicLong expectDownloadTotalLength = new AtomicLong(0);
    // 下载速度限制
    public final AtomicLong downloadLimitSpeed = new AtomicLong(4 * 1024 * 1024);

    private static final String TAG = "AzureDownloads";
    // 下载work名称和tag
    private static final String DOWNLOADER_WORK_TAG = "com.fennolor.navi.acoral_downloader_work";
    /**
     * Unique work name. With ExistingWorkPolicy.KEEP, every enqueue made while work of this name
     * exists shares that one work. It is the same string as DOWNLOADER_WORK_TAG.
     */
    private static final String DOWNLOADER_WORK_NAME = "com.fennolor.navi.acoral_downloader_work";
    /**
     * File name handed to Room, which resolves it in the app's default database directory.
     */
    private static final String DOWNLOADS_DATABASE_NAME = "acoral_downloads.db";

    /**
     * Private, so the eager instance above stays the only one; it has no body because every field
     * has its own initializer.
     */
    private AzureDownloadsManager() {

    }

    /**
     * Releases what init set up: it closes the database, unregisters the receiver and drops the
     * main-thread target. It always returns true. If unregisterReceiver throws, for example for a
     * receiver not registered on this context, the exception reaches the public close, which
     * reports false; the database field, already cleared, stays null.
     */
    private boolean close(final @NonNull Context context) {
        if (dbHandler != null) {
            dbHandler.close();
            dbHandler = null;
        }

        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }

        // Clears only the field that initUIThreadHandlerIfNeed sets on this SDK level, because the
        // other one is never assigned on the same device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (mainExecutor != null) {
                mainExecutor = null;
            }
        } else {
            if (mainUIHandler != null) {
                mainUIHandler = null;
            }
        }

        return true;
    }

    /**
     * Hands a native callback to the main thread. It returns false when runnable is null, when no
     * main-thread target exists yet (before init) or any more (after close), when Handler.post
     * refuses the message, or when execute throws. Callers only log a false result, so such a
     * callback is dropped, not retried.
     */
    private boolean executeInMainUIThread(final Runnable runnable) {
        if (runnable == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (mainExecutor == null) {
                return false;
            }

            try {
                mainExecutor.execute(runnable);
                return true;
            } catch (final Throwable error) {
                Logger.e(TAG, String.format("AzureDownloadsManager.executeInMainUIThread@main executor execute runnable error|runnable=%s", runnable), error);
                return false;
            }
        } else {
            if (mainUIHandler == null) {
                return false;
            }

            try {
                return mainUIHandler.post(runnable);
            } catch (final Throwable error) {
                Logger.e(TAG, String.format("AzureDownloadsManager.executeInMainUIThread@main executor execute runnable error|runnable=%s", runnable), error);
                return false;
            }
        }
    }

    /**
     * Opens the database on first use, so database tasks work even before init. The lazy open is
     * not synchronized; every call in this class comes from the executor thread.
     */
    final DownloadsDatabase getDatabaseHandler(@NonNull final Context context) {
        initDataBaseHandlerIfNeed(context);

        return dbHandler;
    }

    // ！！！only allow to call in self DownloadsDatabase transaction.
    final DownloadCoordinatorInfo getDownloadCoordinatorInfo(@NonNull final DownloadCoordinatorInfoDAO downloadCoordinatorInfoDAO) {
        // The coordinator is a single row fetched with get(). When none exists, a default row is
        // inserted and that same object is returned; null comes back only when insert reports -1.
        // Because of the insert, callers must be inside their own transaction, so the new row
        // commits or rolls back with the rest of their work.
        DownloadCoordinatorInfo ret = downloadCoordinatorInfoDAO.get();
        if (ret != null) {
            return ret;
        }

        ret = new DownloadCoordinatorInfo();
        final long id = downloadCoordinatorInfoDAO.insert(ret);
        if (id == -1) {
            return null;
        }

        return ret;
    }

    /**
     * True when the worker shows its progress in a notification (the foreground info is not
     * disabled) for an existing coordinator row. Then a finishing step tolerates rows already gone.
     */
    final boolean shouldShowOnNotification(@Nullable final DownloadCoordinatorInfo downloadCoordinatorInfo) {
        return downloadCoordinatorInfo != null && !foregroundInfoDisabled.get();
    }

    @NonNull
    public static AzureDownloadsManager getInstance() {
        return instance;
    }

    /**
     * Registers the receiver, opens the database and captures the main thread, then enqueues the
     * worker and returns that result, which is always true. Each setup step returns early when
     * already done, so a repeated init only re-enqueues, and KEEP ignores that while the work
     * exists.
     */
    private boolean init(final @NonNull Context context) {
        initNetworkReceiverIfNeed(context);
        initDataBaseHandlerIfNeed(context);
        initUIThreadHandlerIfNeed(context);

        return tryEnqueueUniqueWork(context);
    }

    /**
     * Room.databaseBuilder with no migrations or extra options; the database file itself is opened
     * on the first query, not here.
     */
    private void initDataBaseHandlerIfNeed(@NonNull final Context context) {
        if (dbHandler != null) {
            return;
        }

        dbHandler = Room.databaseBuilder(context, DownloadsDatabase.class, DOWNLOADS_DATABASE_NAME)
                .build();
    }

    /**
     * Seeds wifiConnected with the current state before registering, so the flag is right without
     * waiting for a connectivity broadcast.
     */
    private void initNetworkReceiverIfNeed(@NonNull final Context context) {
        if (receiver != null) {
            return;
        }

        wifiConnected.set(isWifiConn(context));

        receiver = new NetworkReceiver();
        final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
    }

    /**
     * Captures the main thread once: Context.getMainExecutor on API 28 and up, a Handler on the
     * main looper below it.
     */
    private void initUIThreadHandlerIfNeed(@NonNull final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (mainExecutor != null) {
                return;
            }

            mainExecutor = context.getMainExecutor();
        } else {
            if (mainUIHandler != null) {
                return;
            }

            mainUIHandler = new Handler(context.getMainLooper());
        }
    }

    /**
     * The overloads narrow step by step from Context to database to DAO to row. This Context form
     * opens no transaction of its own and simply reads the current row.
     */
    private boolean isDownloadCanceled(@NonNull final Context context) {
        return isDownloadCanceled(getDatabaseHandler(context));
    }

    // ！！！only allow to call in self DownloadsDatabase transaction.
    private boolean isDownloadCanceled(@NonNull final DownloadsDatabase database) {
        return isDownloadCanceled(database.downloadCoordinatorInfoDao());
    }

    // ！！！only allow to call in self DownloadsDatabase transaction.
    private boolean isDownloadCanceled(@NonNull final DownloadCoordinatorInfoDAO downloadCoordinatorInfoDAO) {
        return isDownloadCanceled(downloadCoordinatorInfoDAO.get());
    }

    /**
     * Canceled only when a row exists and its status equals STATUS_CANCELED.code. A missing row
     * counts as not canceled, unlike isDownloading, which treats a missing row as downloading.
     */
    private boolean isDownloadCanceled(@Nullable final DownloadCoordinatorInfo coordinatorInfo) {
        if (coordinatorInfo == null) {
            return false;
        }

        return coordinatorInfo.status == DownloadCoordinatorInfoStatus.STATUS_CANCELED.code;
    }

    private boolean isDownloadPaused(@NonNull final Context context) {
        return isDownloadPaused(getDatabaseHandler(context));
    }

    /**
     * Paused only when a coordinator row exists with STATUS_PAUSED.code; no row, or any other
     * status, gives false. It reads without a transaction and never creates the row.
     */
    private boolean isDownloadPaused(@NonNull final DownloadsDatabase database) {
        final DownloadCoordinatorInfoDAO downloadCoordinatorInfoDAO = database.downloadCoordinatorInfoDao();
        final DownloadCoordinatorInfo coordinatorInfo = downloadCoordinatorInfoDAO.get();
        if (coordinatorInfo == null) {
            return false;
        }

        return coordinatorInfo.status == DownloadCoordinatorInfoStatus.STATUS_PAUSED.code;
    }

    private boolean isDownloading(@NonNull final Context context) {
        return isDownloading(getDatabaseHandler(context));
    }

    // ！！！only allow to call in self DownloadsDatabase transaction.
    private boolean isDownloading(@NonNull final DownloadsDatabase database) {
        return isDownloading(database.downloadCoordinatorInfoDao());
    }

    // ！！！only allow to call in self DownloadsDatabase transaction.
    private boolean isDownloading(@NonNull final DownloadCoordinatorInfoDAO downloadCoordinatorInfoDAO) {
        return isDownloading(downloadCoordinatorInfoDAO.get());
    }

    /**
     * A missing row counts as downloading, so a database without a coordinator does not block the
     * queue; otherwise only STATUS_DOWNLOADING.code qualifies.
     */
    private boolean isDownloading(@Nullable final DownloadCoordinatorInfo coordinatorInfo) {
        if (coordinatorInfo == null) {
            return true;
        }

        return coordinatorInfo.status == DownloadCoordinatorInfoStatus.STATUS_DOWNLOADING.code;
    }

    // WiFi连接状态
    private boolean isWifiConn(@NonNull final Context context) {
        // Looks only at the active network: true when one exists and its type is Wi-Fi, false with
        // no active network or with any other type.
        final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Queues nativeOnAllDownloadCallBack for the main thread. The toString override gives the
     * runnable a readable form in the log lines of executeInMainUIThread. Codes sent in this class
     * are 0 from onAllDownloadSuccess and -1 after a cancel.
     */
    private void onAllDownloadCallBack(final int retcode) {
        try {
            final boolean ret = executeInMainUIThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnAllDownloadCallBack(retcode);
                }

                @NonNull
                @Override
                public String toString() {
                    return String.format("AzureDownloadsManager.onAllDownloadCallBack.Runnable(retcode=%d)", retcode);
                }
            });

            if (!ret) {
                Logger.w(TAG, String.format("AzureDownloadsManager.onAllDownloadCallBack@execute runnable failed|retcode=%d", retcode));
            }
        } catch (final Throwable error) {
            Logger.e(TAG, String.format("AzureDownloadsManager.onAllDownloadCallBack@execute runnable error|retcode=%d", retcode), error);
        }
    }

    /**
     * Same main-thread hop for a single item. Codes sent in this class: 0 from onDownloadSuccess,
     * -1 from onDownloadFailed, -2 from onDownloadPaused and -4 after a cancel. clearDownloadTask
     * passes an empty url and dir there, because its cancel covers every item.
     */
    private void onDownloadCallBack(@NonNull final String download_url, @NonNull final String download_dir, final int retcode) {
        try {
            final boolean ret = executeInMainUIThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnDownloadCallBack(download_url, download_dir, retcode);
                }

                @NonNull
                @Override
                public String toString() {
                    return String.format("AzureDownloadsManager.onDownloadCallBack.Runnable(download_url=%s, download_dir=%s, retcode=%d)", download_url, download_dir, retcode);
                }
            });

            if (!ret) {
                Logger.w(TAG, String.format("AzureDownloadsManager.onDownloadCallBack@execute runnable failed|download_url=%s|download_dir=%s|retcode=%d", download_url, download_dir, retcode));
            }
        } catch (final Throwable error) {
            Logger.e(TAG, String.format("AzureDownloadsManager.onDownloadCallBack@execute runnable error|download_url=%s|download_dir=%s|retcode=%d", download_url, download_dir, retcode), error);
        }
    }

    /**
     * Reads the Data built in updateDownloadingInfo; missing keys read as 0. A content_length of 0
     * or less leaves progress at 0, so nothing is divided by zero.
     */
    private void onDownloadProgress(@NonNull final Data data) {
        final long download_id = data.getLong("download_id", 0);
        final long content_length = data.getLong("content_length", 0);
        final long downloaded_length = data.getLong("downloaded_length", 0);
        final long download_total_length = downloadTotalLengthCache.get();
        final long downloaded_total_length = downloadedTotalLengthCache.get();

        double progress = 0;
        if (content_length > 0) {
            progress = 100 * (double)downloaded_length / content_length;
        }

        final double oldProgress = Double.longBitsToDouble(downloadProgressLongBits.get());
        final long ts = System.currentTimeMillis();
        // For the same download, a report is dropped unless it gained at least 0.5 percentage
        // points and at least 1000 ms passed since the last sent one. Example: last sent 40.9 at
        // t=0; 41.2 at t=1200 is dropped (below 41.4), 41.5 at t=1200 is sent, 45.0 at t=800 is
        // dropped. A new download_id always passes, and a lower value for the same id is dropped.
        if (download_id == downloadProgressCacheId.get() && (progress < oldProgress + 0.5 || ts < downloadProgressTimestamp.get() + 1000)) {
            return;
        }

        {
            // Recorded before the report is posted, so the next call compares against this report
            // even if the main-thread hop then fails.
            downloadProgressCacheId.set(download_id);
            downloadProgressLongBits.set(Double.doubleToLongBits(progress));
            downloadProgressTimestamp.set(ts);
        }

        double total_progress = 0;
        if (download_total_length > 0) {
            // Overall percent from the cached totals: with 8000 queued and 2000 done, the item's
            // progress is paired with 25.0; a total of 0 gives 0. Within this class the caches
            // change only after addDownloadTask, onDownloadDone, tryToGetNextDownloadInfo or
            // clearDownloadTask commit; downloadedTotalLengthCache is package-private, so other
            // classes of the package can also write it.
            total_progress = 100 * (double)downloaded_total_length / download_total_length;
        }

        // Both percentages narrow to float for the native call; url and dir are those of the
        // downloading row that produced the Data.
        onDownloadProgressBack(data.getString("download_url"), data.getString("download_dir"), (float)progress, (float)total_progress);
    }

    /**
     * Posts nativeOnDownloadProgressBack to the main thread. A failed post is only logged, and
     * that report is lost, while later reports still go through the throttle as usual.
     */
    private void onDownloadProgressBack(@NonNull final String download_url, @NonNull final String download_dir, final float progress, final float total_progress) {
        try {
            final boolean ret = executeInMainUIThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnDownloadProgressBack(download_url, download_dir, progress, total_progress);
                }

                @NonNull
                @Override
                public String toString() {
                    return String.format("AzureDownloadsManager.onDownloadProgressBack.Runnable(download_url=%s, download_dir=%s, progress=%f, total_progress=%f)",
                            download_url, download_dir, progress, total_progress);
                }
            });

            if (!ret) {
                Logger.w(TAG, String.format("AzureDownloadsManager.onDownloadProgressBack@execute runnable failed|download_url=%s|download_dir=%s|progress=%f|total_progress=%f",
                        download_url, download_dir, progress, total_progress));
            }
        } catch (final Throwable error) {
            Logger.e(TAG, String.format("AzureDownloadsManager.onDownloadProgressBack@execute runnable error|download_url=%s|download_dir=%s|progress=%f|total_progress=%f",
                    download_url, download_dir, progress, total_progress), error);
        }
    }

    /**
     * Enqueues DownloadWorker as unique work that needs any connected network. Under
     * ExistingWorkPolicy.KEEP, a call while work of that name is still enqueued or running keeps
     * the existing work and drops this request, so callers may invoke it repeatedly. A retried run
     * waits linearly longer: 10 s, 20 s, 30 s after the first, second and third attempt. The
     * enqueue result is not inspected, and it returns true.
     */
    private boolean tryEnqueueUniqueWork(@NonNull final Context context) {
        // Enqueue the download job.
        final WorkManager workManager = WorkManager.getInstance(context);

        final OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownloadWorker.class)
                .addTag(DOWNLOADER_WORK_TAG)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10 * 1000, TimeUnit.MILLISECONDS)
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build())
                .build();
        workManager.enqueueUniqueWork(DOWNLOADER_WORK_NAME, ExistingWorkPolicy.KEEP, request);

        return true;
    }

    /**
     * In one transaction, appends one pending item, grows the coordinator's total by length and
     * switches the coordinator to downloading, then makes sure the worker is enqueued. The
     * callback gets true only when the transaction commits, and downloadTotalLengthCache then
     * takes the new total.
     */
    public void addDownloadTask(final @NonNull Context ctx, final String downloadURL, final String downloadDir, final long length, final Callback<Boolean> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ret = false;
                try {
                    final DownloadsDatabase db = getDatabaseHandler(ctx);
                    // The pair carries the success flag and the new total out of the transaction,
                    // because the total is only known inside it.
                    final Pair<Boolean, Long> addRet =
                            db.runInTransaction(new Callable<Pair<Boolean, Long>>() {
                                // Written in callImp and returned by call after it succeeds; the
                                // cache is set from it only once the transaction has committed.
                                private long downloadTotalLength = 0;

                                private boolean callImp() {
                                    try {
                                        final DownloadCoordinatorInfoDAO downloadCoordinatorInfoDAO = db.downloadCoordinatorInfoDao();
                                        DownloadCoordinatorInfo downloadCoordinatorInfo = getDownloadCoordinatorInfo(downloadCoordinatorInfoDAO);
                                        // Any status other than downloading, including paused or
                                        // canceled, is overwritten, so adding a task also resumes
                                        // or revives the queue. The DAO must report exactly one
                                        // changed row; any other count rolls the transaction back.
                                        if (downloadCoordinatorInfo.status != DownloadCoordinatorInfoStatus.STATUS_DOWNLOADING.code) {
                                            if (downloadCoordinatorInfoDAO.updateStatus(DownloadCoordinatorInfoStatus.STATUS_DOWNLOADING.code) != 1) {
                                                Logger.e(TAG, String.format("AzureDownloadsManager.addDownloadTask@update coordinator info status failed|download_url=%s|download_dir=%s|length=%d", downloadURL, downloadDir, length));
                                                return false;
                                            }
                                        }

                                        // The new total is built from the row read above. Example:
                                        // a stored total of 5000 and length 3000 store 8000; a row
                                        // just created by getDownloadCoordinatorInfo starts from
                                        // its default total.
                                        downloadTotalLength = downloadCoordinatorInfo.downloadTotalLength + length;
                                        if (1 != downloadCoordinatorInfoDAO.updateDownloadTotalLength(downloadTotalLength)) {
                                            Logger.e(TAG, String.format("AzureDownloadsManager.addDownloadTask@update download total length failed|download_url=%s|download_dir=%s|length=%d|download_total_length=%d", downloadURL, downloadDir, length, downloadTotalLength));
                                            return false;
                                        }

                                        // Hash codes are stored beside the text columns. A null
                                        // downloadURL or downloadDir throws here, and the catch
                                        // turns that into false and a rollback.
                                        final int downloadURLCode = downloadURL.hashCode();
                                        final int downloadDirCode = downloadDir.hashCode();
                                        final PendingDownloadInfoDAO pendingDownloadInfoDAO = db.pendingDownloadInfoDao();
                                        final PendingDownloadInfo info = new PendingDownloadInfo();
                                        info.downloadURL = downloadURL;
                                        info.downloadURLCode = downloadURLCode;
                                        info.downloadDir = downloadDir;
                                        info.downloadDirCode = downloadDirCode;
                                        info.length = length;
                                        // Insert must return a row id; -1 also undoes the status
                                        // and total updates above, because they share this
                                        // transaction.
                                        final int id = (int)pendingDownloadInfoDAO.insert(info);
                                        if (id == -1) {
                                            Logger.e(TAG, String.format("AzureDownloadsManager.addDownloadTask@insert pending download info failed|download_url=%s|download_dir=%s|length=%d", downloadURL, downloadDir, length));
                                            return false;
                                        }

                                        if (Logger.isInfoEnable()) {
                                            Logger.i(TAG, String.format("AzureDownloadsManager.addDownloadTask@add download task done|download_url=%s|download_dir=%s|length=%d|download_total_length=%d", downloadURL, downloadDir, length, downloadTotalLength));
                                        }

                                        // Enqueueing happens before the transaction commits. Its
                                        // result becomes the result of callImp, and it is always
                                        // true.
                                        return AzureDownloadsManager.this.tryEnqueueUniqueWork(ctx);
                                    } catch (final Throwable error) {
                                        Logger.e(TAG, String.format("AzureDownloadsManager.addDownloadTask@add download task failed|download_url=%s|download_dir=%s|length=%d", downloadURL, downloadDir, length), error);
                                        return false;
                                    }
                                }

                                @Override
                                public Pair<Boolean, Long> call() throws Exception {
                                    final boolean ret = callImp();
                                    // A false callImp becomes RoomTransactionRollbackException.
                                    // Since call then never returns normally, Room ends the
                                    // transaction without marking it successful, every write made
                                    // in callImp is undone, and the exception reaches the matching
                                    // catch of the outer runnable.
                                    if (!ret) {
                                        throw new RoomTransactionRollbackException();
                                    }

                                    return new Pair<>(true, downloadTotalLength);
                                }
                            });

                    // Reached only after a commit, and then first is always true, because every
                    // failure throws instead of returning.
                    ret = addRet.first;
                    if (ret) {
                        downloadTotalLengthCache.set(addRet.second);
                    }
                } catch (final RoomTransactionRollbackException rollbackException) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.addDownloadTask@add download task failed, because of transaction rollback|download_url=%s|download_dir=%s|length=%d", downloadURL, downloadDir, length), rollbackException);
                } catch (final Throwable error) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.addDownloadTask@add download task failed|download_url=%s|download_dir=%s|length=%d", downloadURL, downloadDir, length), error);
                } finally {
                    // The finally reports even after an exception: the result goes to the callback
                    // first, then notifyAll on the callback's monitor wakes any thread waiting on
                    // it. A callback that throws is logged, and the notify still runs.
                    if (callback != null) {
                        try {
                            callback.onResult(ret);
                        } catch (final Throwable error) {
                            Logger.e(TAG, String.format("AzureDownloadsManager.addDownloadTask@callback failed|download_url=%s|download_dir=%s|length=%d", downloadURL, downloadDir, length), error);
                        } finally {
                            synchronized(callback) {
                                callback.notifyAll();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks NotificationManagerCompat only on API 31 (S) and later; on earlier versions it returns
     * true without checking.
     */
    public boolean areNotificationsEnabled(@NonNull final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            return notificationManager.areNotificationsEnabled();
        }

        return true;
    }

    /**
     * Queues a clear that keeps or deletes the partly downloaded file as cleanDownloadingFile
     * says. The result is only logged at debug level, so a caller that needs it should call
     * clearDownloadTask.
     */
    public void cancelDownload(@NonNull final Context context, boolean cleanDownloadingFile) {
        clearDownloadTask(context, cleanDownloadingFile, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean value) {
                if (Logger.isDebugEnable()) {
                    Logger.d(TAG, String.format("AzureDownloadsManager.cancelDownload.onResult@cancel download done|clean_downloading_file=%b|result=%b", cleanDownloadingFile, value));
                }
            }
        });
    }

    /**
     * Public form of the clear; it always asks for the partly downloaded file to be deleted.
     */
    public void clearDownloadTask(final @NonNull Context ctx, final Callback<Boolean> callback) {
        clearDownloadTask(ctx, true, callback);
    }

    /**
     * cleanDownloadingFile is stored in the coordinator, where the worker reads whether to delete
     * the file it was downloading.
     */
    private void clearDownloadTask(final @NonNull Context ctx, final boolean cleanDownloadingFile, final Callback<Boolean> callback) {
        // In one transaction, marks the coordinator canceled, stores the clean-file flag, and
        // empties both the pending and the downloading tables. A row count check after each
        // deleteAll turns any leftover into a rollback.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ret = false;
                try {
                    final DownloadsDatabase db = getDatabaseHandler(ctx);
                    ret = db.runInTransaction(new Callable<Boolean>() {
                        private boolean callImp() {
                            try {
                                final DownloadCoordinatorInfoDAO downloadCoordinatorInfoDAO = db.downloadCoordinatorInfoDao();
                                DownloadCoordinatorInfo downloadCoordinatorInfo = getDownloadCoordinatorInfo(downloadCoordinatorInfoDAO);
                                // getDownloadCoordinatorInfo creates the row when it is missing,
                                // so null here means that insert failed.
                                if (downloadCoordinatorInfo == null) {
                                    Logger.e(TAG, String.format("AzureDownloadsManager.clearDownloadTask@download coordinator info is null|status=%s", DownloadCoordinatorInfoStatus.STATUS_CANCELED));
                                    return false;
                                }

                                // Both updates must touch exactly one row. Short-circuit
                                // evaluation skips the flag update when the cancel update fails,
                                // and either failure rolls back.
                                if (downloadCoordinatorInfoDAO.cancelDownload(DownloadCoordinatorInfoStatus.STATUS_CANCELED.code) != 1
                                        || downloadCoordinatorInfoDAO.updateCleanDownloadingFile(cleanDownloadingFile) != 1) {
                                    Logger.e(TAG, String.format("AzureDownloadsManager.clearDownloadTask@update coordinator info failed|status=%s", DownloadCoordinatorInfoStatus.STATUS_CANCELED));
                                    return false;
                                }

                                final PendingDownloadInfoDAO pendingDownloadInfoDAO = db.pendingDownloadInfoDao();
                                // Rows left after deleteAll fail the clear, so a partial delete
                                // never commits alongside a status already set to canceled.
                                int rows = pendingDownloadInfoDAO.deleteAll();
                                if (Logger.isInfoEnable()) {
                                    Logger.i(TAG, String.format("AzureDownloadsManager.clearDownloadTask@delete all pending download info done|rows=%d", rows));
                                }

                                int count = pendingDownloadInfoDAO.getCount();
                                if (count > 0) {
                                    Logger.e(TAG, String.format("AzureDownloadsManager.clearDownloadTask@delete all pending download info failed|count=%d", count));
                                    return false;
                                }

                                final DownloadingInfoDAO downloadingInfoDAO = db.downloadingInfoDao();
                                rows = downloadingInfoDAO.deleteAll();
                                if (Logger.isInfoEnable()) {
                                    Logger.i(TAG, String.format("AzureDownloadsManager.clearDownloadTask@delete all downloading info done|rows=%d", rows));
                                }

                                count = downloadingInfoDAO.getCount();
                                if (count > 0) {
                                    Logger.e(TAG, String.format("AzureDownloadsManager.clearDownloadTask@delete all downloading info failed|count=%d", count));
                                    return false;
                                }

                                return true;
                            } catch (final Throwable error) {
                                Logger.e(TAG, String.format("AzureDownloadsManager.clearDownloadTask@clear task failed"), error);
                                return false;
                            }
                        }

                        @Override
                        public Boolean call() throws Exception {
                            final boolean ret = callImp();

                            if (!ret) {
                                throw new RoomTransactionRollbackException();
                            }

                            return ret;
                        }
                    });

                    if (ret) {
                        // After a commit the caches restart from zero. Resetting the cached id
                        // lets the first report of the next download pass the throttle, since a
                        // different id always passes.
                        downloadTotalLengthCache.set(0);

                        downloadedTotalLengthCache.set(0);

                        downloadProgressCacheId.set(0);
                        downloadProgressLongBits.set(Double.doubleToLongBits(0));
                    }
                } catch (final RoomTransactionRollbackException rollbackException) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.clearDownloadTask@clear task failed, because of transaction rollback"), rollbackException);
                } catch (final Throwable error) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.clearDownloadTask@clear task failed"), error);
                } finally {
                    // Only a committed clear notifies native code, with the -4 item code and the
                    // -1 all-items code that onDownloadCanceled also sends, and with empty url and
                    // dir. These are posted before the callback runs, so the main thread receives
                    // them first.
                    if (ret) {
                        onDownloadCallBack("", "", -4);
                        onAllDownloadCallBack(-1);
                    }

                    if (callback != null) {
                        try {
                            callback.onResult(ret);
                        } catch (final Throwable error) {
                            Logger.e(TAG, String.format("AzureDownloadsManager.clearDownloadTask@callback failed"), error);
                        } finally {
                            synchronized(callback) {
                                callback.notifyAll();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs the teardown on the executor, after every task queued before it. A task queued after it
     * that needs the database reopens it through getDatabaseHandler.
     */
    public void close(@NonNull final Context ctx, Callback<Boolean> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ret = false;
                try {
                    ret = close(ctx);
                } catch (final Throwable error) {
                    Logger.e(TAG, "AzureDownloadsManager.close@close failed", error);
                } finally {
                    if (callback != null) {
                        try {
                            callback.onResult(ret);
                        } catch (final Throwable error) {
                            Logger.e(TAG, String.format("AzureDownloadsManager.close@callback error|result=%b", ret), error);
                        } finally {
                            synchronized(callback) {
                                callback.notifyAll();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Cached copy of the coordinator's total length, refreshed only after committed transactions;
     * no database access.
     */
    public long getDownloadTotalLength() {
        return downloadTotalLengthCache.get();
    }

    /**
     * Cached downloaded total, set when onDownloadDone or tryToGetNextDownloadInfo commit and
     * zeroed by a committed clear.
     */
    public long getDownloadedTotalLength() {
        return downloadedTotalLengthCache.get();
    }

    public Executor getNotificationExecutor() {
        return notificationExecutor;
    }

    /**
     * True only when a downloading row exists; items that are still only pending give false, and
     * so does any error. It reads without a transaction.
     */
    public void hasDownloadTask(@NonNull final Context ctx, final Callback<Boolean> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ret = false;

                try {
                    final DownloadsDatabase db = getDatabaseHandler(ctx);
                    final DownloadingInfoDAO downloadingInfoDAO = db.downloadingInfoDao();
                    ret = downloadingInfoDAO.getCount() > 0;
                } catch (final Throwable error) {
                    Logger.e(TAG, "AzureDownloadsManager.hasDownloadTask@occurs error", error);
                } finally {
                    if (callback != null) {
                        try {
                            callback.onResult(ret);
                        } catch (final Throwable error) {
                            Logger.e(TAG, "AzureDownloadsManager.hasDownloadTask@callback failed", error);
                        } finally {
                            synchronized(callback) {
                                callback.notifyAll();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs the private init on the executor. The callback gets its result, or false when a step
     * throws, for example registerReceiver.
     */
    public void init(@NonNull final Context ctx, Callback<Boolean> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ret = false;
                try {
                    ret = init(ctx);
                } catch (final Throwable error) {
                    Logger.e(TAG, "AzureDownloadsManager.init@init failed", error);
                } finally {
                    if (callback != null) {
                        try {
                            callback.onResult(ret);
                        } catch (final Throwable error) {
                            Logger.e(TAG, String.format("AzureDownloadsManager.init@callback error|result=%b", ret), error);
                        } finally {
                            synchronized(callback) {
                                callback.notifyAll();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Reports the status stored in the database, not pauseDownloadFlag, so it also sees a pause
     * made by an earlier process; an error reports false.
     */
    public void isDownloadTaskPaused(final @NonNull Context ctx, final Callback<Boolean> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ret = false;

                try {
                    ret = isDownloadPaused(ctx);
                } catch (final Throwable error) {
                    Logger.e(TAG, "AzureDownloadsManager.isDownloadTaskPaused@occurs error", error);
                } finally {
                    if (callback != null) {
                        try {
                            callback.onResult(ret);
                        } catch (final Throwable error) {
                            Logger.e(TAG, "AzureDownloadsManager.isDownloadTaskPaused@callback failed", error);
                        } finally {
                            synchronized(callback) {
                                callback.notifyAll();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Implemented in native code; within this class all three native methods are called only from
     * runnables posted through executeInMainUIThread.
     */
    public native void nativeOnAllDownloadCallBack(int retcode);

    public native void nativeOnDownloadCallBack(String download_url, String download_dir, int retcode);

    public native void nativeOnDownloadProgressBack(String download_url, String download_dir, float progress, float total_progress);

    /**
     * Sends the same pair of codes as a committed clear, but for a named item. Going through the
     * executor keeps these callbacks behind database work queued earlier.
     */
    public void onDownloadCanceled(@NonNull final String downloadURL, @NonNull final String downloadDir) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onDownloadCallBack(downloadURL, downloadDir, -4);
                onAllDownloadCallBack(-1);
            }
        });
    }

    /**
     * In one transaction, finishes one item and may start the next. Once no downloading row is
     * left, it promotes the first pending item, unless the coordinator is paused or canceled or
     * Wi-Fi is required and missing. The callback gets true whenever the transaction commits,
     * including the cases that stop without promoting.
     */
    public void onDownloadDone(@NonNull final Context context, final int pendingDownloadId, final int downloadingId, final UUID request, @NonNull final DownloadedInfoStatus status, final Callback<Boolean> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ret = false;

                try {
                    final DownloadsDatabase db = getDatabaseHandler(context);
                    final Pair<Boolean, Pair<Long, Long>> doneRet =
                            db.runInTransaction(new Callable<Pair<Boolean, Pair<Long, Long>>>() {
                                // Both are carried out of the transaction in the result of call.
                                // They stay 0 unless set below, and a committed result copies them
                                // into the caches.
                                private long downloadTotalLength = 0;
                                private long downloadedTotalLength = 0;

                                private boolean callImp() {
                                    try {
                                        final DownloadingInfoDAO downloadingInfoDAO = db.downloadingInfoDao();
                                        final DownloadingInfo downloadingInfo = downloadingInfoDAO.getById(downloadingId);
                                        // The downloading row must still exist. A missing row,
                                        // such as one a clear has deleted, rolls back and reports
                                        // false.
                                        if (downloadingInfo == null) {
                                            Logger.e(TAG, String.format("AzureDownloadsManager.onDownloadDone@downloading info is null|pending_download_id=%d|downloading_id=%d|request=%s|status=%s", pendingDownloadId, downloadingId, request, status));
                                            return false;
                                        }

                                        final DownloadedInfoDAO downloadedInfoDAO = db.downloadedInfoDao();
                                        final DownloadedInfo downloadedInfo = downloadedInfoDAO.getByDownloadId(downloadingInfo.id);

                                        // The finishing steps of DownloadDoneTransaction: the
                                        // pending and downloading rows go, a downloaded row comes,
                                        // and the length is added to the downloaded total.
                                        if (downloadedInfo == null) {
                                            // When a downloaded row already exists, this step is
                                            // skipped, downloadedTotalLength stays 0, and the
                                            // caches take 0 on commit. The call runs directly
                                            // while this transaction is open, and the second value
                                            // of its pair becomes the downloaded total.
                                            downloadedTotalLength = new DownloadDoneTransaction(new DownloadDoneTask(AzureDownloadsManager.this, context, pendingDownloadId, downloadingId, request, status, null), db).call().second;
                                        }

                                        // Any downloading row left after the finish means another
                                        // item is active, so the method commits without promoting.
                                        final int count = downloadingInfoDAO.getCount();
                                        if (count > 0) {
                                            Logger.e(TAG, String.format("AzureDownloadsManager.onDownloadDone@download not finish|pending_download_id=%d|downloading_id=%d|request=%s|status=%s|downloading_info=%s|count=%d", pendingDownloadId, downloadingId, request, status, downloadingInfo, count));
                                            return true;
                                        }

                                        final DownloadCoordinatorInfoDAO downloadCoordinatorInfoDAO = db.downloadCoordinatorInfoDao();
                                        final DownloadCoordinatorInfo downloadCoordinatorInfo = getDownloadCoordinatorInfo(downloadCoordinatorInfoDAO);
                                        if (downloadCoordinatorInfo == null) {
                                            return false;
                                        }

                                        // Read here so the committed result carries the stored
                                        // total even when a check below stops early.
                                        downloadTotalLength = downloadCoordinatorInfo.downloadTotalLength;

                                        // Paused commits the finish but starts nothing;
                                        // updatePauseStatus with false enqueues the worker again
                                        // later.
                                        if (downloadCoordinatorInfo.status == DownloadCoordinatorInfoStatus.STATUS_PAUSED.code) {
                                            Logger.w(TAG, String.format("AzureDownloadsManager.onDownloadDone@download paused|pending_download_id=%d|downloading_id=%d|request=%s|status=%s|download_coordinator_info=%s", pendingDownloadId, downloadingId, request, status, downloadCoordinatorInfo));
                                            return true;
                                        }

                                        if (Logger.isInfoEnable()) {
                                            Logger.i(TAG, String.format("AzureDownloadsManager.onDownloadDone@download coordinator info|pending_download_id=%d|downloading_id=%d|request=%s|status=%s|download_coordinator_info=%s", pendingDownloadId, downloadingId, request, status, downloadCoordinatorInfo));
                                        }

                                        // do { } while (false) forms a block that break can leave.
                                        // Each check either returns, or breaks to the
                                        // invalid-state log after the loop, which rolls back.
                                        do {
                                            // With no Wi-Fi and no permission to use other
                                            // networks, the finish commits and the next item
                                            // waits. wifiConnected is refreshed by
                                            // onNetworkConnectivityActionReceive.
                                            if (!AzureDownloadsManager.this.wifiConnected.get() && !AzureDownloadsManager.this.shouldDownloadWhenNoWifi.get()) {
                                                Logger.w(TAG, String.format("AzureDownloadsManager.onDownloadDone@wifi disconnected.|pending_download_id=%d|downloading_id=%d|request=%s|status=%s|download_coordinator_info=%s", pendingDownloadId, downloadingId, request, status, downloadCoordinatorInfo));
                                                return true;
                                            }

                                            // Canceled is tested before the generic status test,
                                            // so a cancel commits the finish. Any status other
                                            // than downloading, canceled or paused breaks out and
                                            // rolls back.
                                            if (AzureDownloadsManager.this.isDownloadCanceled(downloadCoordinatorInfo)) {
                                                Logger.w(TAG, String.format("AzureDownloadsManager.onDownloadDone@download already canceled|pending_download_id=%d|downloading_id=%d|request=%s|status=%s|download_coordinator_info=%s", pendingDownloadId, downloadingId, request, status, downloadCoordinatorInfo));
                                                return true;
                                            }

                                            final DownloadCoordinatorInfoStatus coordinatorStatus = DownloadCoordinatorInfoStatus.valueOf(downloadCoordinatorInfo.status);
                                            if (coordinatorStatus != DownloadCoordinatorInfoStatus.STATUS_DOWNLOADING) {
                                                break;
                                            }

                                            final PendingDownloadInfoDAO pendingDownloadInfoDAO = db.pendingDownloadInfoDao();
                                            final PendingDownloadInfo pendingDownloadInfo = pendingDownloadInfoDAO.getFirst();
                                            // Empty queue: the stored totals are reset and both
                                            // values here become 0, so the caches also read 0
                                            // after the commit.
                                            if (pendingDownloadInfo == null) {
                                                if (downloadCoordinatorInfoDAO.resetTotalLength() != 1) {
                                                    Logger.e(TAG, String.format("AzureDownloadsManager.onDownloadDone@reset total length failed|pending_download_id=%d|downloading_id=%d|request=%s|status=%s|download_coordinator_info=%s", pendingDownloadId, downloadingId, request, status, downloadCoordinatorInfo));
                                                    return false;
                                                }

                                                downloadTotalLength = 0;
                                                downloadedTotalLength = 0;

                                                if (Logger.isInfoEnable()) {
                                                    Logger.i(TAG, String.format("AzureDownloadsManager.onDownloadDone@pending download info is empty|pending_download_id=%d|downloading_id=%d|request=%s|status=%s|download_coordinator_info=%s", pendingDownloadId, downloadingId, request, status, downloadCoordinatorInfo));
                                                }

                                                return true;
                                            }

                                            final int nextPendingDownloadId = pendingDownloadInfo.id;
                                            // The new downloading row is built from the pending
                                            // one; its generated id then links the two through
                                            // updateDownloadingId.
                                            final DownloadingInfo newDownloadingInfo = new DownloadingInfo(pendingDownloadInfo);
                                            final int nextDownloadingId = (int)downloadingInfoDAO.insert(newDownloadingInfo);
                                            if (nextDownloadingId == -1) {
                                                Logger.e(TAG, String.format("AzureDownloadsManager.onDownloadDone@insert next downloading info failed|pending_download_id=%d|downloading_id=%d|request=%s|status=%s|nextPendingDownloadId=%d|nextDownloadInfo=%s", pendingDownloadId, downloadingId, request, status, nextPendingDownloadId, newDownloadingInfo));
                                                return false;
                                            }

                                            // Exactly one downloading row must exist after the
                                            // insert. Any other count rolls back the promotion
                                            // and, since it is one transaction, the finish above
                                            // as well.
                                            if (1 != downloadingInfoDAO.getCount()) {
                                                Logger.e(TAG, String.format("AzureDownloadsManager.onDownloadDone@downloading count does not equal to one|pending_download_id=%d|downloading_id=%d|request=%s|status=%s|next_pending_download_id=%d|nextDownloadInfo=%s", pendingDownloadId, downloadingId, request, status, nextPendingDownloadId, newDownloadingInfo));
                                                return false;
                                            }

                                            if (1 != pendingDownloadInfoDAO.updateDownloadingId(nextPendingDownloadId, nextDownloadingId)) {
                                                Logger.e(TAG, String.format("AzureDownloadsManager.onDownloadDone@update next downloading id failed|pending_download_id=%d|downloading_id=%d|request=%s|status=%s|nextPendingDownloadId=%d|nextDownloadInfo=%s", pendingDownloadId, downloadingId, request, status, nextPendingDownloadId, newDownloadingInfo));
                                                return false;
                                            }

                                            if (Logger.isInfoEnable()) {
                                                Logger.i(TAG, String.format("AzureDownloadsManager.onDownloadDone@insert next downloading info done|pending_download_id=%d|downloading_id=%d|request=%s|status=%s|fileInfoId=%d|nextDownloadInfo=%s", pendingDownloadId, downloadingId, request, status, nextPendingDownloadId, newDownloadingInfo));
                                            }

                                            return true;
                                        } while (false);

                                        Logger.e(TAG, String.format("AzureDownloadsManager.onDownloadDone@invalid coordinator info.|pending_download_id=%d|downloading_id=%d|request=%s|status=%s|download_coordinator_info=%s", pendingDownloadId, downloadingId, request, status, downloadCoordinatorInfo));
                                        return false;
                                    } catch (final Throwable error) {
                                        Logger.e(TAG, String.format("AzureDownloadsManager.onDownloadDone@occurs error|pending_download_id=%d|downloading_id=%d|request=%s|status=%s", pendingDownloadId, downloadingId, request, status), error);
                                        return false;
                                    }
                                }

                                @Override
                                public Pair<Boolean, Pair<Long, Long>> call() throws Exception {
                                    final boolean ret = callImp();
                                    if (!ret) {
                                        throw new RoomTransactionRollbackException();
                                    }

                                    // Nested pair: first the total length, second the downloaded
                                    // total, in that order for the cache updates below.
                                    return new Pair<>(true, new Pair<>(downloadTotalLength, downloadedTotalLength));
                                }
                            });

                    // A commit copies both totals into the caches used for total progress in
                    // onDownloadProgress.
                    ret = doneRet.first;
                    if (ret) {
                        downloadTotalLengthCache.set(doneRet.second.first);
                        downloadedTotalLengthCache.set(doneRet.second.second);
                    }
                } catch (final RoomTransactionRollbackException rollbackException) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.onDownloadDone@operate failed, because of transaction rollback|pending_download_id=%d|downloading_id=%d|request=%s|status=%s", pendingDownloadId, downloadingId, request, status), rollbackException);
                } catch (final Throwable error) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.onDownloadDone@operate failed|pending_download_id=%d|downloading_id=%d|request=%s|status=%s", pendingDownloadId, downloadingId, request, status), error);
                } finally {
                    if (callback != null) {
                        try {
                            callback.onResult(ret);
                        } catch (final Throwable error) {
                            Logger.e(TAG, String.format("AzureDownloadsManager.onDownloadDone@callback failed|pending_download_id=%d|downloading_id=%d|request=%s|status=%s", pendingDownloadId, downloadingId, request, status), error);
                        } finally {
                            synchronized (callback) {
                                callback.notifyAll();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Item code -1, routed through the executor so it reaches the main thread after callbacks
     * queued earlier.
     */
    public void onDownloadFailed(@NonNull final String downloadURL, @NonNull final String downloadDir) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onDownloadCallBack(downloadURL, downloadDir, -1);
            }
        });
    }

    /**
     * Item code -2, by the same route as the other item notices; no database state changes here.
     */
    public void onDownloadPaused(@NonNull final String downloadURL, @NonNull final String downloadDir) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onDownloadCallBack(downloadURL, downloadDir, -2);
            }
        });
    }

    /**
     * All-done code 0, sent by the worker once the queue is empty.
     */
    public void onAllDownloadSuccess() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onAllDownloadCallBack(0);
            }
        });
    }

    /**
     * Item code 0 for one finished item; onAllDownloadSuccess sends the all-items code separately.
     */
    public void onDownloadSuccess(@NonNull final String downloadURL, @NonNull final String downloadDir) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onDownloadCallBack(downloadURL, downloadDir, 0);
            }
        });
    }

    /**
     * Refreshes wifiConnected on the executor, in order with the database tasks that read it, such
     * as onDownloadDone and queryDownloadCoordinatorInfoStatus.
     */
    public void onNetworkConnectivityActionReceive(@NonNull final Context ctx) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                wifiConnected.set(isWifiConn(ctx));
            }
        });
    }

    /**
     * Sets the in-memory flag at once on the caller's thread, then writes STATUS_PAUSED through
     * updatePauseStatus. Nothing here stops a running worker; onDownloadDone stops promoting new
     * items while the status is paused.
     */
    public void pauseDownload(@NonNull final Context context) {
        pauseDownloadFlag = true;

        updatePauseStatus(context, true, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean value) {
                if (Logger.isDebugEnable()) {
                    Logger.d(TAG, String.format("AzureDownloadsManager.pauseDownload.onResult@pause download done|result=%b", value));
                }
            }
        });
    }

    /**
     * Reports the coordinator's status and clean-file flag. If the transaction rolls back or
     * throws, the callback still gets the starting value: downloading, with clean-file true.
     */
    public void queryDownloadCoordinatorInfoStatus(final @NonNull Context ctx, final UUID request, final int pendingDownloadId, final int downloadingId, final Callback<Pair<DownloadCoordinatorInfoStatus, Boolean>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Pair<DownloadCoordinatorInfoStatus, Boolean> ret = new Pair<>(DownloadCoordinatorInfoStatus.STATUS_DOWNLOADING, true);

                try {
                    final DownloadsDatabase db = getDatabaseHandler(ctx);
                    ret = db.runInTransaction(new Callable<Pair<DownloadCoordinatorInfoStatus, Boolean>>() {
                        private Pair<DownloadCoordinatorInfoStatus, Boolean> result = null;

                        private boolean callImp() {
                            try {
                                final DownloadCoordinatorInfoDAO downloadCoordinatorInfoDAO = db.downloadCoordinatorInfoDao();
                                final DownloadCoordinatorInfo coordinatorInfo = downloadCoordinatorInfoDAO.get();

                                // The pending and downloading rows loaded here serve only the
                                // debug log below; the result depends on the coordinator alone.
                                final PendingDownloadInfoDAO pendingDownloadInfoDAO = db.pendingDownloadInfoDao();
                                final PendingDownloadInfo pendingDownloadInfo = pendingDownloadInfoDAO.getById(pendingDownloadId);

                                final DownloadingInfoDAO downloadingInfoDAO = db.downloadingInfoDao();
                                final DownloadingInfo downloadingInfo = downloadingInfoDAO.getById(downloadingId);

                                final DownloadCoordinatorInfoStatus status;
                                final boolean cleanDownloadingFile;
                                // With no coordinator row, the status follows the network flags:
                                // downloading on Wi-Fi or when other networks are allowed, paused
                                // otherwise; the file is never cleaned in this case.
                                if (coordinatorInfo == null) {
                                    if (AzureDownloadsManager.this.wifiConnected.get() || AzureDownloadsManager.this.shouldDownloadWhenNoWifi.get()) {
                                        status = DownloadCoordinatorInfoStatus.STATUS_DOWNLOADING;
                                    } else {
                                        status = DownloadCoordinatorInfoStatus.STATUS_PAUSED;
                                    }
                                    cleanDownloadingFile = false;
                                } else {
                                    status = DownloadCoordinatorInfoStatus.valueOf(coordinatorInfo.status);
                                    cleanDownloadingFile = coordinatorInfo.cleanDownloadingFile;
                                }

                                if (Logger.isDebugEnable()) {
                                    Logger.d(TAG, String.format("AzureDownloadsManager.queryDownloadCoordinatorInfoStatus@query download coordinator info status success|pending_id=%d|downloading_id=%d|uuid=%s|coordinator_info=%s|pending_download_info=%s|downloading_info=%s", pendingDownloadId, downloadingId, request, coordinatorInfo, pendingDownloadInfo, downloadingInfo));
                                }

                                result = new Pair<>(status, cleanDownloadingFile);
                                return true;
                            } catch (final Throwable error) {
                                Logger.e(TAG, String.format("AzureDownloadsManager.queryDownloadCoordinatorInfoStatus@occurs failed|pending_id=%d|downloading_id=%d|uuid=%s", pendingDownloadId, downloadingId, request), error);
                                return false;
                            }
                        }

                        @Override
                        public Pair<DownloadCoordinatorInfoStatus, Boolean> call() throws Exception {
                            final boolean ret = callImp();
                            if (!ret) {
                                throw new RoomTransactionRollbackException();
                            }

                            return result;
                        }
                    });
                } catch (final RoomTransactionRollbackException rollbackException) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.queryDownloadCoordinatorInfoStatus@operate failed, because of transaction rollback|pending_id=%d|downloading_id=%d|uuid=%s", pendingDownloadId, downloadingId, request), rollbackException);
                } catch (final Throwable error) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.queryDownloadCoordinatorInfoStatus@operate failed|pending_id=%d|downloading_id=%d|uuid=%s", pendingDownloadId, downloadingId, request), error);
                } finally {
                    if (callback != null) {
                        try {
                            callback.onResult(ret);
                        } catch (final Throwable error) {
                            Logger.e(TAG, String.format("AzureDownloadsManager.queryDownloadCoordinatorInfoStatus@callback failed|pending_id=%d|downloading_id=%d|uuid=%s", pendingDownloadId, downloadingId, request), error);
                        } finally {
                            synchronized(callback) {
                                callback.notifyAll();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the app's notification settings screen on API 26 and later, where this settings action
     * exists; below that it does nothing. FLAG_ACTIVITY_NEW_TASK is required when an activity is
     * started from a context that is not an activity.
     */
    public void requestNotificationPermission(@NonNull final Context context) {
        final Intent intent = new Intent();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        }
    }

    /**
     * Acts only after pauseDownload ran in this instance. A pause stored by an earlier process is
     * not undone here; updatePauseStatus with false undoes it and enqueues the worker.
     */
    public void resumeDownload(@NonNull final Context context) {
        if (!pauseDownloadFlag) {
            return;
        }

        pauseDownloadFlag = false;

        updatePauseStatus(context, false, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean value) {
                if (Logger.isDebugEnable()) {
                    Logger.d(TAG, String.format("AzureDownloadsManager.resumeDownload.onResult@resume download done|result=%b", value));
                }
            }
        });
    }

    /**
     * Gives the caller the downloading row to work on: an existing one first, otherwise the first
     * pending item promoted to a new downloading row. The callback gets null when the coordinator
     * is not downloading, when the queue is empty, or when the transaction fails.
     */
    public void tryToGetNextDownloadInfo(final @NonNull Context ctx, final int pendingDownloadId, final int downloadingId, final UUID request, final Callback<DownloadingInfo> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Starts as (null, null), so a rollback or exception hands the callback null.
                Pair<DownloadingInfo, DownloadCoordinatorInfo> ret = new Pair<>(null, null);

                try {
                    final DownloadsDatabase db = getDatabaseHandler(ctx);
                    ret = db.runInTransaction(new Callable<Pair<DownloadingInfo, DownloadCoordinatorInfo>>() {
                        private DownloadingInfo downloadingInfoResult = null;
                        private DownloadCoordinatorInfo downloadCoordinatorInfoResult = null;

                        private boolean callImp() {
                            try {
                                final DownloadCoordinatorInfoDAO downloadCoordinatorInfoDAO = db.downloadCoordinatorInfoDao();
                                final DownloadCoordinatorInfo coordinatorInfo = getDownloadCoordinatorInfo(downloadCoordinatorInfoDAO);
                                // Paused or canceled returns with both results null, so the
                                // callback gets null and the caches keep their values.
                                if (!isDownloading(coordinatorInfo)) {
                                    if (Logger.isInfoEnable()) {
                                        Logger.i(TAG, String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@download coordinator status is not downloading|pending_id=%d|downloading_id=%d|uuid=%s|download_coordinator_info=%s", pendingDownloadId, downloadingId, request, coordinatorInfo));
                                    }
                                    return true;
                                }

                                if (Logger.isInfoEnable()) {
                                    Logger.i(TAG, String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@dump download coordinator info|pending_id=%d|downloading_id=%d|uuid=%s|download_coordinator_info=%s", pendingDownloadId, downloadingId, request, coordinatorInfo));
                                }

                                downloadCoordinatorInfoResult = coordinatorInfo;

                                final PendingDownloadInfoDAO pendingDownloadInfoDAO = db.pendingDownloadInfoDao();
                                final DownloadingInfoDAO downloadingInfoDAO = db.downloadingInfoDao();
                                // An existing downloading row is handed back as it is, so an
                                // interrupted item resumes instead of a new one starting.
                                final DownloadingInfo downloadingInfo = downloadingInfoDAO.getFirst();
                                if (downloadingInfo != null) {
                                    if (Logger.isInfoEnable()) {
                                        Logger.i(TAG, String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@opreate success|pending_id=%d|downloading_id=%d|uuid=%s|next_pending_id=%d|next_downloading_id=%d|next_downloading_info=%s", pendingDownloadId, downloadingId, request, downloadingInfo.pendingId, downloadingInfo.id, downloadingInfo));
                                    }

                                    downloadingInfoResult = downloadingInfo;
                                    return true;
                                }

                                final PendingDownloadInfo pendingDownloadInfo = pendingDownloadInfoDAO.getFirst();
                                if (pendingDownloadInfo == null) {
                                    // Empty queue: the stored totals are reset and a default
                                    // coordinator object is returned; with no downloading row to
                                    // pair it with, the caches below are not updated from it.
                                    if (downloadCoordinatorInfoDAO.resetTotalLength() != 1) {
                                        Logger.e(TAG, String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@reset total length failed|pending_id=%d|downloading_id=%d|uuid=%s", pendingDownloadId, downloadingId, request));
                                        return false;
                                    }

                                    // 重置总长度，并未异常
                                    downloadCoordinatorInfoResult = new DownloadCoordinatorInfo();

                                    if (Logger.isInfoEnable()) {
                                        Logger.i(TAG, String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@next pending download info is null|pending_id=%d|downloading_id=%d|uuid=%s", pendingDownloadId, downloadingId, request));
                                    }

                                    return true;
                                }

                                final int nextPendingDownloadId = pendingDownloadInfo.id;
                                final DownloadingInfo newDownloadingInfo = new DownloadingInfo(pendingDownloadInfo);
                                final int nextDownloadingId = (int)downloadingInfoDAO.insert(newDownloadingInfo);
                                if (nextDownloadingId == -1) {
                                    Logger.e(TAG, String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@insert next downloading info failed|pending_id=%d|downloading_id=%d|uuid=%s|next_pending_id=%d|next_downloading_info=%s", pendingDownloadId, downloadingId, request, nextPendingDownloadId, newDownloadingInfo));
                                    return false;
                                }

                                // insert returns the new key; it is copied so the returned row
                                // carries its own id.
                                newDownloadingInfo.id = nextDownloadingId;

                                final int count = downloadingInfoDAO.getCount();
                                // After the insert exactly one downloading row must exist; any
                                // other count rolls the promotion back.
                                if (1 != count) {
                                    Logger.e(TAG, String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@downloading count does not equal to one|pending_id=%d|downloading_id=%d|uuid=%s|next_pending_id=%d|next_downloading_id=%d|next_downloading_info=%s|count=%d", pendingDownloadId, downloadingId, request, nextPendingDownloadId, nextDownloadingId, newDownloadingInfo, count));
                                    return false;
                                }

                                // Links the pending row to its new downloading row; the pending
                                // row itself stays in the table here.
                                if (1 != pendingDownloadInfoDAO.updateDownloadingId(nextPendingDownloadId, nextDownloadingId)) {
                                    Logger.e(TAG, String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@update next downloading id failed|pending_id=%d|downloading_id=%d|uuid=%s|next_pending_id=%d|next_downloading_id=%d|next_downloading_info=%s", pendingDownloadId, downloadingId, request, nextPendingDownloadId, nextDownloadingId, newDownloadingInfo));
                                    return false;
                                }

                                if (Logger.isInfoEnable()) {
                                    Logger.i(TAG, String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@opreate success|pending_id=%d|downloading_id=%d|uuid=%s|next_pending_id=%d|next_downloading_id=%d|next_downloading_info=%s", pendingDownloadId, downloadingId, request, nextPendingDownloadId, nextDownloadingId, newDownloadingInfo));
                                }

                                downloadingInfoResult = newDownloadingInfo;
                                return true;
                            } catch (final Throwable error) {
                                Logger.e(TAG, String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@occurs failed|pending_id=%d|downloading_id=%d|uuid=%s", pendingDownloadId, downloadingId, request), error);
                                return false;
                            }
                        }

                        @Override
                        public Pair<DownloadingInfo, DownloadCoordinatorInfo> call() throws Exception {
                            final boolean ret = callImp();
                            if (!ret) {
                                throw new RoomTransactionRollbackException();
                            }

                            return new Pair<>(downloadingInfoResult, downloadCoordinatorInfoResult);
                        }
                    });

                    // The caches are refreshed only when both a row and a coordinator came back,
                    // so the not-downloading and empty-queue branches leave them as they were.
                    if (ret.first != null && ret.second != null) {
                        downloadTotalLengthCache.set(ret.second.downloadTotalLength);
                        downloadedTotalLengthCache.set(ret.second.downloadedTotalLength);
                    }
                } catch (final RoomTransactionRollbackException rollbackException) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@operate failed, because of transaction rollback|pending_id=%d|downloading_id=%d|uuid=%s", pendingDownloadId, downloadingId, request), rollbackException);
                } catch (final Throwable error) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@operate failed|pending_id=%d|downloading_id=%d|uuid=%s", pendingDownloadId, downloadingId, request), error);
                } finally {
                    if (callback != null) {
                        try {
                            // Only the downloading row reaches the caller; the coordinator half
                            // was only used for the caches.
                            callback.onResult(ret.first);
                        } catch (final Throwable error) {
                            Logger.e(TAG, String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@callback failed|pending_id=%d|downloading_id=%d|uuid=%s", pendingDownloadId, downloadingId, request), error);
                        } finally {
                            synchronized (callback) {
                                callback.notifyAll();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Applies a partial update from Data to the downloading row. Each of content_length,
     * downloaded_length and status is written only when present, the -1 default meaning absent,
     * and a worker UUID only when the worker_id flag is true. The callback gets the input data
     * with true on commit, false otherwise; a new downloaded_length also yields a progress report
     * after the commit.
     */
    public void updateDownloadingInfo(@NonNull final Context ctx, final int pendingDownloadId, final int downloadingId, @NonNull final Data data, final Callback<Pair<Data, Boolean>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // First half is the progress Data, null unless downloaded_length was sent; second
                // half is what the callback gets, here the failure value.
                Pair<Data, Pair<Data, Boolean>> ret = new Pair<>(null, new Pair<>(data, false));

                try {
                    final DownloadsDatabase db = getDatabaseHandler(ctx);
                    ret = db.runInTransaction(new Callable<Pair<Data, Pair<Data, Boolean>>>() {
                        private Data downloadProgressData = null;

                        private boolean callImp() {
                            try {
                                final DownloadingInfoDAO downloadingInfoDAO = db.downloadingInfoDao();
                                final DownloadingInfo downloadingInfo = downloadingInfoDAO.getById(downloadingId);
                                // A missing row is accepted only when the queue is canceled; the
                                // commit then writes nothing and reports true, and every other
                                // case rolls back.
                                if (downloadingInfo == null) {
                                    // 一个任务，订阅回调，取消当前所有后，可能存在Info不存在的情况。
                                    if (AzureDownloadsManager.this.isDownloadCanceled(db)) {
                                        Logger.w(TAG, String.format("AzureDownloadsManager.updateDownloadingInfo@downloading info is null|pending_id=%d|downloading_id=%d|data=%s", pendingDownloadId, downloadingId, data));
                                        return true;
                                    }

                                    Logger.e(TAG, String.format("AzureDownloadsManager.updateDownloadingInfo@downloading info is null|pending_id=%d|downloading_id=%d|data=%s", pendingDownloadId, downloadingId, data));
                                    return false;
                                }

                                // The row found by downloadingId must also belong to
                                // pendingDownloadId; a mismatch rolls back before any write.
                                if (downloadingInfo.id != downloadingId || downloadingInfo.pendingId != pendingDownloadId) {
                                    Logger.e(TAG, String.format("AzureDownloadsManager.updateDownloadingInfo@downloading info not match|pending_id=%d|downloading_id=%d|data=%s|downloading_info=%s", pendingDownloadId, downloadingId, data, downloadingInfo));
                                    return false;
                                }

                                // Example: Data holding only downloaded_length=2048 updates that
                                // column alone, and the progress Data takes content_length from
                                // the stored row.
                                final long content_length = data.getLong("content_length", -1);
                                if (content_length != -1) {
                                    if (1 != downloadingInfoDAO.updateContentLength(downloadingInfo.id, content_length)) {
                                        Logger.e(TAG, String.format("AzureDownloadsManager.updateDownloadingInfo@update content length failed|pending_id=%d|downloading_id=%d|data=%s|downloading_info=%s", pendingDownloadId, downloadingId, data, downloadingInfo));
                                        return false;
                                    }
                                }

                                final long downloaded_length = data.getLong("downloaded_length", -1);
                                if (downloaded_length != -1) {
                                    if (1 != downloadingInfoDAO.updateDownloadedLength(downloadingInfo.id, downloaded_length)) {
                                        Logger.e(TAG, String.format("AzureDownloadsManager.updateDownloadingInfo@update downloaded length failed|pending_id=%d|downloading_id=%d|data=%s|downloading_info=%s", pendingDownloadId, downloadingId, data, downloadingInfo));
                                        return false;
                                    }

                                    // Progress Data is built only for a downloaded_length update;
                                    // content_length comes from this call when sent, otherwise
                                    // from the row read at the start of the transaction.
                                    downloadProgressData = new Data.Builder()
                                        .putLong("download_id", downloadingInfo.id)
                                        .putString("download_url", downloadingInfo.downloadURL)
                                        .putString("download_dir", downloadingInfo.downloadDir)
                                        .putLong("content_length", content_length != -1 ? content_length : downloadingInfo.contentLength)
                                        .putLong("downloaded_length", downloaded_length)
                                        .build();
                                }

                                final int status = data.getInt("status", -1);
                                if (status != -1) {
                                    if (1 != downloadingInfoDAO.updateStatus(downloadingInfo.id, status)) {
                                        Logger.e(TAG, String.format("AzureDownloadsManager.updateDownloadingInfo@update status failed|pending_id=%d|downloading_id=%d|data=%s|downloading_info=%s", pendingDownloadId, downloadingId, data, downloadingInfo));
                                        return false;
                                    }
                                }

                                // worker_id is a boolean flag; the UUID travels as its two 64-bit
                                // halves, which are stored as they are.
                                final boolean worker_id_valid = data.getBoolean("worker_id", false);
                                if (worker_id_valid) {
                                    final long worker_id_least_sig_bits = data.getLong("worker_id_least_sig_bits", 0);
                                    final long worker_id_most_sig_bits = data.getLong("worker_id_most_sig_bits", 0);
                                    if (1 != downloadingInfoDAO.updateWorkerId(downloadingInfo.id, worker_id_least_sig_bits, worker_id_most_sig_bits)) {
                                        Logger.e(TAG, String.format("AzureDownloadsManager.updateDownloadingInfo@update worker id failed|pending_id=%d|downloading_id=%d|data=%s|downloading_info=%s", pendingDownloadId, downloadingId, data, downloadingInfo));
                                        return false;
                                    }
                                }

                                if (Logger.isDebugEnable()) {
                                    Logger.d(TAG, String.format("AzureDownloadsManager.updateDownloadingInfo@update data success|pending_id=%d|downloading_id=%d|data=%s|downloading_info=%s", pendingDownloadId, downloadingId, data, downloadingInfo));
                                }

                                return true;
                            } catch (final Throwable error) {
                                Logger.e(TAG, String.format("AzureDownloadsManager.updateDownloadingInfo@occurs error|pending_id=%d|downloading_id=%d|data=%s", pendingDownloadId, downloadingId, data), error);
                                return false;
                            }
                        }

                        @Override
                        public Pair<Data, Pair<Data, Boolean>> call() throws Exception {
                            final boolean ret = callImp();
                            if (!ret) {
                                throw new RoomTransactionRollbackException();
                            }

                            return new Pair<>(downloadProgressData, new Pair<>(data, true));
                        }
                    });

                    // Progress is reported only after the commit, so it never shows a length that
                    // was rolled back; onDownloadProgress still throttles it.
                    if (ret.first != null) {
                        onDownloadProgress(ret.first);
                    }
                } catch (final RoomTransactionRollbackException rollbackException) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.updateDownloadingInfo@operate failed, because of transaction rollback|pending_id=%d|downloading_id=%d|data=%s", pendingDownloadId, downloadingId, data), rollbackException);
                } catch (final Throwable error) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.updateDownloadingInfo@operate failed|pending_id=%d|downloading_id=%d|data=%s", pendingDownloadId, downloadingId, data), error);
                } finally {
                    if (callback != null) {
                        try {
                            // On rollback or error the callback still gets the caller's data,
                            // paired with false.
                            callback.onResult(ret.second);
                        } catch (final Throwable error) {
                            Logger.e(TAG, String.format("AzureDownloadsManager.updateDownloadingInfo@callback failed|pending_id=%d|downloading_id=%d|data=%s", pendingDownloadId, downloadingId, data), error);
                        } finally {
                            synchronized(callback) {
                                callback.notifyAll();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes STATUS_PAUSED or STATUS_DOWNLOADING to the coordinator, creating the row if needed.
     * Resuming also enqueues the worker inside the transaction; pausing only changes the status.
     * The callback gets false on rollback or error.
     */
    public void updatePauseStatus(@NonNull final Context ctx, boolean pause, Callback<Boolean> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ret = false;

                try {
                    final DownloadsDatabase db = getDatabaseHandler(ctx);
                    ret = db.runInTransaction(new  Callable<Boolean>() {
                        private boolean callImp() {
                            try {
                                final DownloadCoordinatorInfoDAO downloadCoordinatorInfoDAO = db.downloadCoordinatorInfoDao();
                                DownloadCoordinatorInfo downloadCoordinatorInfo = getDownloadCoordinatorInfo(downloadCoordinatorInfoDAO);
                                if (downloadCoordinatorInfo == null) {
                                    Logger.e(TAG, String.format("AzureDownloadsManager.updatePauseStatus@download coordinator info is null|paused=%b", pause));
                                    return false;
                                }

                                final DownloadingInfoDAO downloadingInfoDAO = db.downloadingInfoDao();
                                // Read only for the log lines below; the update does not depend on
                                // it.
                                final DownloadingInfo downloadingInfo = downloadingInfoDAO.getFirst();

                                final DownloadCoordinatorInfoStatus downloadCoordinatorInfoStatus = pause ? DownloadCoordinatorInfoStatus.STATUS_PAUSED : DownloadCoordinatorInfoStatus.STATUS_DOWNLOADING;
                                // The status is written whatever it was before, so resuming a
                                // canceled queue also switches it back to downloading.
                                if (downloadCoordinatorInfoDAO.updateStatus(downloadCoordinatorInfoStatus.code) != 1) {
                                    Logger.e(TAG, String.format("AzureDownloadsManager.updatePauseStatus@update pause status failed|paused=%b|downloading_info=%s", pause, downloadingInfo));
                                    return false;
                                }

                                if (Logger.isDebugEnable()) {
                                    Logger.d(TAG, String.format("AzureDownloadsManager.updatePauseStatus@update pause status success|paused=%b|downloading_info=%s", pause, downloadingInfo));
                                }

                                if (pause) {
                                    return true;
                                }

                                return tryEnqueueUniqueWork(ctx);
                            } catch (final Throwable error) {
                                Logger.e(TAG, String.format("AzureDownloadsManager.updatePauseStatus@occurs error|paused=%b", pause), error);
                                return false;
                            }
                        }

                        @Override
                        public Boolean call() throws Exception {
                            final boolean ret = callImp();
                            if (!ret) {
                                throw new RoomTransactionRollbackException();
                            }

                            return true;
                        }
                    });
                } catch (final RoomTransactionRollbackException rollbackException) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.updatePauseStatus@operate failed, because of transaction rollback|paused=%b", pause), rollbackException);
                } catch (final Throwable error) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.updatePauseStatus@operate failed|paused=%b", pause), error);
                } finally {
                    if (callback != null) {
                        try {
                            callback.onResult(ret);
                        } catch (final Throwable error) {
                            Logger.e(TAG, String.format("AzureDownloadsManager.updatePauseStatus@callback failed|paused=%b", pause), error);
                        } finally {
                            synchronized (callback) {
                                callback.notifyAll();
                            }
                        }
                    }
                }
            }
        });
    }
}
