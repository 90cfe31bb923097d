/*
 * Static wrapper over android.util.Log; the private constructor blocks instances, so it is used
 * only through its two static methods.
 */
package logging;

import android.util.Log;

/**
 * Debug and error lines of the HTTP core, written to the Android log.
 */
public final class Logger {
    private Logger() {
    }

    public static void debug(final String tag, final String msg) {
        Log.d(tag, msg);
    }

    public static void error(final String tag, final String msg) {
        Log.e(tag, msg);
    }
}
