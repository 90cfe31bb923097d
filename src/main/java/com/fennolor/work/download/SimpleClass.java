/*
 * An Activity whose methods act as thin bridges to the AzureDownloadsManager singleton: each
 * passes the application context to the manager or stores a setting through a field's set method.
 * Init, close, pause, resume, cancel and clear do not wait for any callback, and they log or drop
 * any Boolean result. The two remaining methods turn the manager's asynchronous callback into a
 * blocking call. They capture the result in a CallbackResult holder, wait on the callback's
 * monitor, and return the captured Boolean, which stays false unless onResult runs.
 */
package com.fennolor.work.download;

import android.app.Activity;
import android.content.Context;

import com.fennolor.work.download.db.Callback;

public class SimpleClass  extends Activity {

    /**
     * Mutable holder that lets an anonymous callback hand a value back to the enclosing method,
     * since a captured local variable must be effectively final and cannot be reassigned.
     */
    public static class CallbackResult<R> {
        public R result;

        public CallbackResult(R initResult) {
            this.result = initResult;
        }
    }

        /**
         * Writes both values to the manager singleton with no checks, so zero or negative values
         * are stored as given.
         */
        public void AndroidThunkJava_SetDownloadTotalLengthAndLimitSpeed(
            long expectDownloadTotalLength, long downloadLimitSpeed) {
            AzureDownloadsManager.getInstance().expectDownloadTotalLength.set(expectDownloadTotalLength);
            AzureDownloadsManager.getInstance().downloadLimitSpeed.set(downloadLimitSpeed);
        }


        public void AndroidThunkJava_setShouldDownloadWhenNoWifi(boolean shouldDownloadWhenNoWifi) {
            AzureDownloadsManager.getInstance().shouldDownloadWhenNoWifi.set(shouldDownloadWhenNoWifi);
        }

        public void AndroidThunkJava_setForegroundInfoDisabled(boolean foregroundInfoDisabled) {
            AzureDownloadsManager.getInstance().foregroundInfoDisabled.set(foregroundInfoDisabled);
        }

        public void AndroidThunkJava_setNotifyStrategy(int notifyStrategy, String notifyDescription) {
        }

        public void AndroidThunkJava_cancelOfflineDownload(boolean isAppClose) {
            Context ctx = getApplicationContext();
            AzureDownloadsManager.getInstance().cancelDownload(ctx, isAppClose);
        }

        public void AndroidThunkJava_pauseOfflineDownload() {
            Context ctx = getApplicationContext();
            AzureDownloadsManager.getInstance().pauseDownload(ctx);
        }

        public void AndroidThunkJava_resumeOfflineDownload() {
            Context ctx = getApplicationContext();
            AzureDownloadsManager.getInstance().resumeDownload(ctx);
        }

        public void AndroidThunkJava_initIgnoreSpecificUncaughtExceptionHandler() {
            IgnoreSpecificUncaughtExceptionHandler.getInstance().init();
        }

        public boolean AndroidThunkJava_hasOfflineDownloadTask() {
            // Starts as false, so false is returned when no result arrives before the loop ends.
            CallbackResult<Boolean> result = new CallbackResult<>(false);
            Callback<Boolean> callback = new Callback<Boolean>() {
                @Override
                public void onResult(Boolean value) {
                    result.result = value;
                }
            };
            Context ctx = getApplicationContext();
            // Blocks until the callback delivers the result; the query is retried up to three times if waiting fails.
            int tryTime = 3;
            while (tryTime > 0) {
                try {
                    // The query is issued while this thread holds the callback's monitor. A notify
                    // on the callback from another thread therefore has to wait until wait()
                    // releases the monitor, and cannot be missed.
                    synchronized (callback) {
                        AzureDownloadsManager.getInstance().hasDownloadTask(ctx, callback);
                        try {
                            callback.wait();
                        } catch (Throwable err) {
                            Logger.w(
                                    "ZLOfflineDownload",
                                    "GameActivity.AndroidThunkJava_hasOfflineDownloadTask@wait error while querying whether there is a download task",
                                    err
                            );
                            // Example: an interrupted wait drops tryTime from 3 to 2 and the query
                            // is issued again. After three failed waits the loop ends and returns
                            // whatever result was captured, or false.
                            --tryTime;
                            continue;
                        }
                    }
                } catch (Throwable err) {
                    // Reached when the manager call itself throws. The error is logged and the
                    // break below ends the loop without a retry.
                    Logger.w(
                            "ZLOfflineDownload",
                            "GameActivity.AndroidThunkJava_hasOfflineDownloadTask@query whether there is a download task error",
                            err
                    );
                }
                // Reached after a successful wait or a failed call; only a failed wait skips it,
                // through continue.
                break;
            }
            // Unboxes the Boolean, so a null delivered to onResult makes this line throw
            // NullPointerException.
            return result.result;
        }

        /**
         * Starts manager initialisation without waiting. The callback only logs the outcome, and
         * %b prints false for a null result.
         */
        public void AndroidThunkJava_Init() {
            Context ctx = getApplicationContext();
            AzureDownloadsManager.getInstance().init(
                    ctx,
                    new Callback<Boolean>() {
                        @Override
                        public void onResult(Boolean value) {
                            Logger.i(
                                    "ZLOfflineDownload",
                                    String.format(
                                            "GameActivity.XXX@init azure downloads manager done|result=%b",
                                            value
                                    )
                            );
                        }
                    }
            );
        }

        /**
         * Closes the manager without waiting and logs the Boolean outcome the same way as
         * AndroidThunkJava_Init.
         */
        public void AndroidThunkJava_Close() {
            Context ctx = getApplicationContext();
            AzureDownloadsManager.getInstance().close(
                    ctx,
                    new Callback<Boolean>() {
                        @Override
                        public void onResult(Boolean value) {
                            Logger.i(
                                    "ZLOfflineDownload",
                                    String.format(
                                            "GameActivity.XXX@close azure downloads manager done|result=%b",
                                            value
                                    )
                            );
                        }
                    }
            );
        }

        /**
         * Adds one download from strUrl to outputFilePath with expectSize, blocking the same way
         * as AndroidThunkJava_hasOfflineDownloadTask. Returns the Boolean from the callback, or
         * false if none was captured.
         */
        public boolean AndroidThunkJava_AddDownloadTask(String strUrl, String outputFilePath, long expectSize) {
            CallbackResult<Boolean> result = new CallbackResult<>(false);
            Callback<Boolean> callback = new Callback<Boolean>() {
                @Override
                public void onResult(Boolean value) {
                    result.result = value;
                }
            };
            Context ctx = getApplicationContext();
            // Blocks until the callback delivers the result; the task is re-added up to three times if waiting fails.
            int tryTime = 3;
            while (tryTime > 0) {
                try {
                    // Calling addDownloadTask while holding the monitor keeps a notify on the
                    // callback from being lost before wait starts.
                    synchronized (callback) {
                        AzureDownloadsManager.getInstance().addDownloadTask(
                                ctx,
                                strUrl,
                                outputFilePath,
                                expectSize,
                                callback
                        );
                        try {
                            callback.wait();
                        } catch (Throwable err) {
                            Logger.w(
                                    "ZLOfflineDownload",
                                    String.format(
                                            "GameActivity.AndroidThunkJava_AddDownloadTask@wait error while adding download task|url=%s|output_file_path=%s|expect_size=%d",
                                            strUrl,
                                            outputFilePath,
                                            expectSize
                                    ),
                                    err
                            );
                            // A failed wait leaves the monitor through continue. Example: three
                            // failed waits take tryTime from 3 down to 0, and the method then
                            // returns false unless an earlier onResult set true.
                            --tryTime;
                            continue;
                        }
                    }
                } catch (Throwable err) {
                    Logger.w(
                            "ZLOfflineDownload",
                            String.format(
                                    "GameActivity.AndroidThunkJava_AddDownloadTask@add download task error|url=%s|output_file_path=%s|expect_size=%d",
                                    strUrl,
                                    outputFilePath,
                                    expectSize
                            ),
                            err
                    );
                }
                break;
            }
            return result.result;
        }

        /**
         * Requests clearing without waiting. The callback ignores its value, so the caller learns
         * nothing about success or failure.
         */
        public void AndroidThunkJava_ClearDownloadTask() {
            Context ctx = getApplicationContext();
            AzureDownloadsManager.getInstance().clearDownloadTask(
                    ctx,
                    new Callback<Boolean>() {
                        @Override
                        public void onResult(Boolean value) {

                        }
                    }
            );
        }
}
