/*
 * Process-wide logger reached through getInstance: the setters change shared settings that every
 * later call reads, and each of d, i, w and e funnels into log. log filters by level, then fans
 * the entry out to the console, to a file through save, and to the BI library through upload. The
 * three outputs are independent, each with its own switch, and the file and upload outputs also
 * need a path and a step code respectively. A changed setting takes effect from the next entry.
 */
package com.fennolor.log;

import android.util.Log;

import com.fennolor.log.constants.LogLevel;
import com.fennolor.log.utils.DaizongUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's logger. An entry below the set level is dropped; the others are printed through
 * android.util.Log when printing is on, appended to zl_sdk.log under the set path when saving is on,
 * and, when uploading is on and the entry carries a step code, handed to the BI library together
 * with the parameters given to setDaizongParameter.
 */
public class ZLLog {
    private static final String TAG = "ZLLog";
    public static final String LOG_FILE_NAME = "zl_sdk.log";
    public static final String UPLOAD_EVENT_NAME = "zl_sdk_log";

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile ZLLog instance;

    private String path;
    private boolean printEnabled = true;
    private boolean saveEnabled = false;
    private boolean uploadEnabled = false;
    private LogLevel logLevel = LogLevel.DEBUG;
    private String appId = "";
    private String packageName = "";
    private String appVersion = "";
    private String sdkVersion = "";

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * loggers.
     */
    public static ZLLog getInstance() {
        if (instance == null) {
            synchronized (ZLLog.class) {
                if (instance == null) {
                    instance = new ZLLog();
                }
            }
        }
        return instance;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPrintEnabled(boolean enabled) {
        this.printEnabled = enabled;
    }

    public void setSaveEnabled(boolean enabled) {
        this.saveEnabled = enabled;
    }

    public void setUploadEnabled(boolean enabled) {
        this.uploadEnabled = enabled;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * Stored as given and written into every later upload; until this is called all four are empty
     * strings.
     */
    public void setDaizongParameter(String appId, String packageName, String appVersion, String sdkVersion) {
        this.appId = appId;
        this.packageName = packageName;
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
    }

    /**
     * Without a code the entry is printed and saved but never uploaded.
     */
    public void d(String msg) {
        log(LogLevel.DEBUG, null, msg);
    }

    public void d(String code, String msg) {
        log(LogLevel.DEBUG, code, msg);
    }

    public void i(String code, String msg) {
        log(LogLevel.INFO, code, msg);
    }

    public void w(String code, String msg) {
        log(LogLevel.WARN, code, msg);
    }

    public void e(String code, String msg) {
        log(LogLevel.ERROR, code, msg);
    }

    /**
     * The whole stack trace, causes included, becomes the message, so it is printed, saved and
     * uploaded as one multi-line text. t must not be null.
     */
    public void e(String code, Throwable t) {
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        log(LogLevel.ERROR, code, trace.toString());
    }

    private void log(LogLevel level, String code, String msg) {
        // Ordinals follow LogLevel's declaration order: with the level set to WARN (2), an INFO
        // entry (1) is dropped while WARN and ERROR pass.
        if (level.ordinal() < logLevel.ordinal()) {
            return;
        }
        // With code "E01" and msg "boom" the text is "E01 boom"; with no code a null msg becomes
        // "null" instead of throwing.
        String text = code == null ? String.valueOf(msg) : code + " " + msg;
        if (printEnabled) {
            switch (level) {
                case DEBUG:
                    Log.d(TAG, text);
                    break;
                case INFO:
                    Log.i(TAG, text);
                    break;
                case WARN:
                    Log.w(TAG, text);
                    break;
                default:
                    Log.e(TAG, text);
                    break;
            }
        }
        // Without a path nothing is saved, even when saving is on.
        if (saveEnabled && path != null) {
            save(level, text);
        }
        // The upload carries the raw msg rather than the combined text, since the code goes in its
        // own field.
        if (uploadEnabled && code != null) {
            upload(level, code, msg);
        }
    }

    /**
     * synchronized keeps entries from different threads from interleaving in the file. Each call
     * creates the directory if needed, opens the file, appends one line and closes it, so nothing
     * stays open between entries.
     */
    private synchronized void save(LogLevel level, String text) {
        File dir = new File(path);
        dir.mkdirs();
        // Locale.US keeps the digits of the timestamp ASCII whatever the device locale.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // true opens in append mode, so the file grows across runs; a failed mkdirs or write
        // surfaces here as an IOException and is only logged.
        try (FileWriter writer = new FileWriter(new File(dir, LOG_FILE_NAME), true)) {
            writer.write(time + " " + level + " " + text + "\n");
        } catch (IOException e) {
            Log.w(TAG, "save log failed", e);
        }
    }

    /**
     * Each entry becomes one JSON object string sent as the value of the UPLOAD_EVENT_NAME event;
     * if building it fails, nothing is sent.
     */
    private void upload(LogLevel level, String code, String msg) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("app_id", appId);
            entry.put("package_name", packageName);
            entry.put("app_version", appVersion);
            entry.put("sdk_version", sdkVersion);
            entry.put("level", level.name());
            entry.put("code", code);
            entry.put("msg", msg);
        } catch (JSONException e) {
            Log.w(TAG, "upload log failed", e);
            return;
        }
        DaizongUtil.dzLogEvent(UPLOAD_EVENT_NAME, entry.toString());
    }
}
