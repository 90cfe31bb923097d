/*
 * Reads a bundled JSON asset once into a process-wide singleton and answers, for each platform
 * tag, whether that third-party integration is enabled. getInstance builds the instance on its
 * first call, and the constructor loads the whole asset text into mConfigData.
 * getSupportThirdPlatform then parses that text on each query and looks up the tag as a boolean
 * key; the tag constants are the keys callers pass in. A missing or unreadable asset enables every
 * tag, while malformed JSON disables every tag.
 */
package com.fennolor.unisdk.configs;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class FennolorAbroadThirdPlatformConfig {

    private static final String TAG = "FennolorAbroadThirdPlatformConfig";
    /**
     * Raw asset text with its lines joined without separators; it is empty when the asset could
     * not be read, which getSupportThirdPlatform treats as enable-all.
     */
    private final String mConfigData;

    /**
     * Path relative to the app's assets directory, opened through AssetManager.
     */
    private final static String configPath = "fennolor/third_platform_support.json";

    public static final String BUGLY_TAG = "Bugly";
    public static final String CRASHSIGHT_TAG = "CrashSight";
    public static final String TPNS_TAG = "TPNS";
    public static final String SHARE_TAG = "Share";
    public static final String REYUN_TAG = "ReYun";
    public static final String RANGERSAPPLOG_TAG = "RangersAppLog";
    public static final String ZLUSERPROTOCOL_TAG = "ZLUserProtocol";
    public static final String PANGOLIN_TAG = "Pangolin";
    public static final String DAIZONG_TAG = "Daizong";
    public static final String ZLNOTIFICATION_TAG = "ZLNotification";
    public static final String DYGAMETHROUGH_TAG = "DYGameThrough";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile FennolorAbroadThirdPlatformConfig single = null;

    /**
     * Only the first call's context is used to read the asset; later calls return the cached
     * instance and ignore their argument.
     */
    public static FennolorAbroadThirdPlatformConfig getInstance(Context context) {
        if (single == null) {
            synchronized (FennolorAbroadThirdPlatformConfig.class) {
                if (single == null) {
                    single = new FennolorAbroadThirdPlatformConfig(context);
                }
            }
        }

        return single;
    }

    private FennolorAbroadThirdPlatformConfig(Context context) {
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        StringBuilder builder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            inputStreamReader = new InputStreamReader(assetManager.open(configPath));
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            Log.w(TAG, "IOException exception:", e);
            // Discards any partially read text, so a failed read falls back to the enable-all
            // result instead of parsing a truncated document.
            builder = new StringBuilder();
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    Log.w(TAG, "IOException exception inputStreamReader:", e);
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Log.w(TAG, "IOException exception bufferedReader:", e);
                }
            }
        }
        mConfigData = builder.toString();
    }

    public boolean getSupportThirdPlatform(String platformTag) {
        // No config text means no restrictions: for example, a missing asset makes every tag
        // report true.
        if (TextUtils.isEmpty(mConfigData)) {
            return true;
        }
        try {
            JSONObject jsonObject = new JSONObject(mConfigData);
            // A tag absent from the JSON, or a value optBoolean cannot coerce to a boolean,
            // reports false; the document is parsed again on every call.
            return jsonObject.optBoolean(platformTag, false);
        } catch (JSONException e) {
            Log.w(TAG, "JSONException exception:", e);
            return false;
        }
    }

}
