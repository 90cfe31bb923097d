/*
 * Installs itself as the process-wide default uncaught-exception handler and chains to whatever
 * handler was there before. getInstance gives the one shared object, and init must run once before
 * it has any effect. uncaughtException then decides for each throwable whether to log it and drop
 * it or pass it on, using isIgnored to search the throwable's cause chain.
 */
package com.fennolor.work.download;

import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the game alive when the system refuses or times out the foreground service that runs the
 * download worker: those exceptions are logged and dropped. Any other uncaught exception goes to
 * the handler that was installed before.
 */
public class IgnoreSpecificUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "AzureDownloads";
    private static final IgnoreSpecificUncaughtExceptionHandler instance = new IgnoreSpecificUncaughtExceptionHandler();
    /**
     * The classes are matched by name, so they never have to be referenced in code. A throwable
     * counts as ignored if it or any of its causes has one of these names.
     */
    private static final Set<String> IGNORED_EXCEPTIONS = new HashSet<>(Arrays.asList(
            "android.app.ForegroundServiceStartNotAllowedException",
            "android.app.RemoteServiceException$ForegroundServiceDidNotStartInTimeException",
            "android.app.RemoteServiceException$CannotPostForegroundServiceNotificationException"));

    /**
     * init sets this to the handler it found there. It stays null when no default handler existed,
     * and then uncaughtException passes nothing on.
     */
    private Thread.UncaughtExceptionHandler previousHandler = null;

    private IgnoreSpecificUncaughtExceptionHandler() {
    }

    public static IgnoreSpecificUncaughtExceptionHandler getInstance() {
        return instance;
    }

    /**
     * Installs this handler once; calling it again keeps the handler it found the first time.
     */
    public synchronized void init() {
        final Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would store this handler as its own predecessor and
        // keep handing exceptions back to itself.
        if (current == this) {
            return;
        }

        previousHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * The system throws these on the main thread, whose message loop has ended by then: after an
     * ignored exception the main thread runs its loop again.
     */
    @Override
    public void uncaughtException(final Thread thread, final Throwable error) {
        Throwable current = error;
        // This is a loop because the resumed main loop can throw again. Each new throwable is
        // checked the same way, and the first one that is not ignored leaves the loop with current
        // set to it.
        while (isIgnored(current)) {
            Logger.w(TAG, String.format("IgnoreSpecificUncaughtExceptionHandler.uncaughtException@ignored|thread=%s", thread.getName()), current);
            // Any other thread is simply allowed to end after the log line.
            if (thread != Looper.getMainLooper().getThread()) {
                return;
            }
            try {
                // This blocks for the rest of the main loop's life and returns only if the loop
                // quits normally.
                Looper.loop();
                return;
            } catch (final Throwable next) {
                current = next;
            }
        }

        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, current);
        }
    }

    private static boolean isIgnored(final Throwable error) {
        for (Throwable cause = error; cause != null; cause = cause.getCause()) {
            if (IGNORED_EXCEPTIONS.contains(cause.getClass().getName())) {
                return true;
            }
        }
        return false;
    }
}
