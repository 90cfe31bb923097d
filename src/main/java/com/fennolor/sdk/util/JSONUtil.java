/*
 * Converts between strings and org.json values. It turns a key=value string into a JSONObject,
 * JSON object or array text into maps and lists of strings, and lists and maps back into JSON
 * text, and it also looks up a single key. Empty or unparsable input is logged and gives an empty
 * container, or null from the key lookup, instead of an exception.
 */
package com.fennolor.sdk.util;

import android.util.Log;

import com.fennolor.log.ZLLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 针对json处理的工具类
 */
public class JSONUtil {

	private final static String TAG="JSONUtil";
	/**
	 * 解析字符串转成 JSONObject
	 *
	 * @param str
	 * @param separator
	 * @return
	 */
	public static JSONObject splitString2Json(String str, String separator) {
		JSONObject jsonObject = new JSONObject();
		if (StringUtil.isEmpty(str) || StringUtil.isEmpty(separator)) {
			ZLLog.getInstance().d(TAG+"splitString2Json string or split is null !");
			return jsonObject;
		}
		try {
			// separator is a regular expression, so separators such as "|" or "." must be escaped.
			String[] params = str.split(separator, -1);//-1 表示最后一个值为空也会解析出来
			for (int i = 0; i < params.length; i++) {
				String[] paramVal = params[i].split("=");
				// The value is everything after the first "=", so values may themselves contain
				// "=": "a=1&b=x=y" split on "&" gives a=1 and b=x=y. A piece without "=",
				// including an empty trailing piece, makes substring throw. Parsing then stops
				// there and only the earlier pairs are kept.
				jsonObject.put(paramVal[0], params[i].substring(paramVal[0].length() + 1));
			}
		}catch (Exception e) {
			Log.w(TAG, "",e);
			ZLLog.getInstance().d(TAG+"splitString2Json Exception"+e.getMessage());
		}
		return jsonObject;
	}

	/**
	 * 解析json字符串到 Map<String,String>
	 *
	 * @param json
	 * @return
	 */
	public static Map<String, String> parseJson(String json) {
		return getStringMap(json);
	}

	/**
	 * 解析json数据转成 Map序列
	 *
	 * @param json
	 * @return
	 */
	public static Map<String, String> getStringMap(String json) {
		Map<String, String> map = new HashMap<String, String>();
		if (json == null || json.equals("")) {
			ZLLog.getInstance().d(TAG+"getStringMap json is empty !");
			return map;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			Iterator<String> it = jsonObject.keys();
			while (it.hasNext()) {
				String key = it.next();
				// Nested objects and arrays become their JSON text, and numbers and booleans
				// become their string form, so every value fits a String map. Malformed JSON fails
				// in the constructor and leaves the map empty.
				String value = jsonObject.get(key).toString();
				map.put(key, value);
			}
		} catch (JSONException e) {
			Log.w(TAG, "",e);
			ZLLog.getInstance().d(TAG+"getStringMap JSONException"+e.getMessage());
		}
		return map;
	}

	/**
	 * 获取json数组的每个字段
	 *
	 * @param json
	 * @return
	 */
	public static List<String> getStringList(String json) {
		List<String> list = new ArrayList<String>();
		if (StringUtil.isEmpty(json)) {
			ZLLog.getInstance().d(TAG+"getStringList json is empty !");
			return list;
		}
		try {
			JSONArray jsonArray = new JSONArray(json);
			int i = 0;
			while (i < jsonArray.length()) {
				list.add(jsonArray.get(i).toString());
				i++;
			}
		} catch (JSONException e) {
			Log.w(TAG, "getStringList",e);
			ZLLog.getInstance().d(TAG+"getStringList JSONException");
		}
		return list;
	}

	/**
	 * 将列表数据转换成json
	 * 
	 * @param list
	 * @return
	 */
	public static String toJsonString(List<String> list) {
		// A null or empty list gives "[]".
		JSONArray jsonArray = new JSONArray();
		if (list != null && !list.isEmpty()) {
			for (String str : list) {
				jsonArray.put(str);
			}
		}
		return jsonArray.toString();
	}

	/**
	 * 将map数据转换成json
	 *
	 * @param data
	 * @return
	 */
	public static String toJsonString(Map<String, String> data) {
		// A null or empty map gives "{}"; if a put fails, the entries added before it are kept.
		JSONObject jo = new JSONObject();
		if (data != null && !data.isEmpty()) {
			try {
				for (Map.Entry<String, String> e : data.entrySet()) {
					jo.put(e.getKey(), e.getValue());
				}
			} catch (JSONException ex) {
				Log.w(TAG, "",ex);
				ZLLog.getInstance().e(TAG+"toJsonString JSONException",ex);
			}
		}
		return jo.toString();
	}




	/**
	 * 根据key属性获取对应的value
	 *
	 * @param json
	 * @param key
	 * @return
	 */
	public static String parseJson(String json, String key) {
		String value = null;
		if (StringUtil.isEmpty(json) || StringUtil.isEmpty(key)) {
			return value;
		}
		// The whole string is parsed into a map on every call. A missing key or unparsable JSON
		// returns null, just as empty arguments do.
		value = parseJson(json).get(key);
		return value;
	}
}
