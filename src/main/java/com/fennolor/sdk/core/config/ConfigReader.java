/*
 * Base for a channel's configuration parser: read loads the whole asset as UTF-8 JSON, then calls
 * the three abstract hooks, each with its own section, and keeps the maps they return for the
 * getters. The getters return null until read has run.
 */
package com.fennolor.sdk.core.config;

import android.content.Context;

import com.fennolor.sdk.core.param.Param;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Reads the channel configuration that ships as the asset {@link #CONFIG_ASSET}
 * ({"init":{...},"login":{...},"pay":{...}}) and hands each section to the channel's hook.
 */
public abstract class ConfigReader {
    public static final String CONFIG_ASSET = "unisdk/channel_config.json";

    private final Context context;
    private Map<String, Param> initParams;
    private Map<String, Param> loginParams;
    private Map<String, Param> payParams;

    public ConfigReader(Context context) {
        this.context = context;
    }

    /**
     * Throws IOException when the asset is missing, and JSONException when the text is not a JSON
     * object or lacks any of the three sections, since getJSONObject gives no default.
     */
    public void read() throws IOException, JSONException {
        JSONObject config;
        try (InputStream in = context.getAssets().open(CONFIG_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end; the bytes are gathered first and decoded once, so a
            // multi-byte UTF-8 character split across two buffers still decodes correctly.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            config = new JSONObject(out.toString("UTF-8"));
        }
        // The hooks run in the order init, login, pay; if one throws, the fields after it keep
        // their earlier values.
        initParams = readChannelInitParams(config.getJSONObject("init"));
        loginParams = readChannelLoginParams(config.getJSONObject("login"));
        payParams = readChannelPayParams(config.getJSONObject("pay"));
    }

    public Map<String, Param> getInitParams() {
        return initParams;
    }

    public Map<String, Param> getLoginParams() {
        return loginParams;
    }

    public Map<String, Param> getPayParams() {
        return payParams;
    }

    protected abstract Map<String, Param> readChannelInitParams(JSONObject paramInfo) throws JSONException;

    protected abstract Map<String, Param> readChannelLoginParams(JSONObject paramInfo) throws JSONException;

    protected abstract Map<String, Param> readChannelPayParams(JSONObject paramInfo) throws JSONException;
}
