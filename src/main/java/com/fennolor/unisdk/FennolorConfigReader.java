/*
 * Turns the channel sections of a JSON config into name-keyed Param maps for the ConfigReader base
 * class. The init section yields a single appKey entry, while the login and pay sections copy
 * every key as it is. The init read also stores the app key in a public static field that other
 * code reads later.
 */
package com.fennolor.unisdk;

import android.content.Context;

import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.param.Param;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FennolorConfigReader extends ConfigReader {

	public static String CHANNEL_APP_KEY;
	public FennolorConfigReader(Context context) {
		super(context);
	}

	@Override
	protected Map<String, Param> readChannelInitParams(JSONObject _paramInfo) throws JSONException {
		Map<String, Param> params = new HashMap<String, Param>();
		// getString throws JSONException when appKey is absent, so CHANNEL_APP_KEY keeps its
		// previous value, which is null if it was never set.
		CHANNEL_APP_KEY = _paramInfo.getString("appKey");
		Param param = new Param("channel_appKey", CHANNEL_APP_KEY, true);
		params.put("appKey", param);
		return params;
	}

	@Override
	protected Map<String, Param> readChannelLoginParams(JSONObject _paramInfo)
			throws JSONException {
		Map<String, Param> params = new HashMap<String, Param>();
		Iterator<String> it = _paramInfo.keys();
		while (it.hasNext()) {
			String key = it.next();
			params.put(key, new Param(key, _paramInfo.getString(key), true));
		}
		return params;
	}

	@Override
	protected Map<String, Param> readChannelPayParams(JSONObject _paramInfo)
			throws JSONException {
		Map<String, Param> params = new HashMap<String, Param>();
		Iterator<String> it = _paramInfo.keys();
		while (it.hasNext()) {
			String key = it.next();
			params.put(key, new Param(key, _paramInfo.getString(key), true));
		}
		return params;
	}

}
