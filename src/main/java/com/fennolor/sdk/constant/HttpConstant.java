/*
 * Holds process-wide server settings in static fields: app keys and ids, the agreement and privacy
 * URLs, and two parallel lists of server URLs and host names selected by one shared index. init
 * fills these from a parameter table and the caller's lists and resets the index to 0. getZlSvrUrl
 * and getZlSvrHost read the entry at that index. changeNextUrl advances the index, alternating
 * between the next domain and an IP for the previous one obtained through TencentHttpDnsMgr.
 * checkHost tests a host against both lists.
 */
package com.fennolor.sdk.constant;

import android.text.TextUtils;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.http.TencentHttpDnsMgr;
import com.fennolor.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Hashtable;

// 全局变量配置
public final class HttpConstant {

	/**
	 * onNext means the index now points at a new entry to retry with; onFinish means every host
	 * has been tried and the index has reached the list size.
	 */
	public interface UrlCallback{
		void onNext();
		void onFinish();
	}

	// 全局唯一参数
	private static String appKey = "";
	private static int zlSvrIndex = 0;
	private static ArrayList<String> zlSvrUrlArr;
	private static ArrayList<String> zlSvrHostArr;
	private static String zlAppId = "";

	public static int getZlSvrIndex() {
		return zlSvrIndex;
	}

	public static void setZlSvrIndex(int zlSvrIndex) {
		HttpConstant.zlSvrIndex = zlSvrIndex;
	}

	public static ArrayList<String> getZlSvrUrlArr() {
		return zlSvrUrlArr;
	}
	public static ArrayList<String> getZlSvrHostArr(){ return zlSvrHostArr; }

	public final static String appKeyTag = "app_key";
	public final static String appTag = "zl_appId";
	public final static String wxAppTag = "wx_appId";
	public final static String tenAppTag = "ten_appId";
	public final static String tapClientIdTag = "tap_clientId";

	private static String wxpay_appid = "";

	private static String tenpay_appid = "";

	private static String tap_client_id = "";

	private static String _agreementUrl = "";

	private static String _privateUrl = "";

	public static String getZlAppId() {
		return zlAppId;
	}

	public static String getAppKey() {
		return appKey;
	}

	/**
	 * Needs init to have run, and is only valid before changeNextUrl reports onFinish, because the
	 * index then equals the list size.
	 */
	public static String getZlSvrUrl() {
		return zlSvrUrlArr.get(zlSvrIndex);
	}
	public static String getZlSvrHost() { return zlSvrHostArr.get(zlSvrIndex); }

	public static String getWxpay_appid() {
		return wxpay_appid;
	}

	public static String getTenpay_appid() {
		return tenpay_appid;
	}

	public static String getTap_client_id() {
		return tap_client_id;
	}

	public static String getAgreementUrl() {
		return _agreementUrl;
	}

	/**
	 * A null or empty url keeps the previous value and only logs.
	 */
	public static void setAgreementUrl(String url) {
		if(url!=null&&!url.isEmpty()){
			_agreementUrl=url;
		}else {
			ZLLog.getInstance().d("HttpConstant agreementUrl null");
		}
	}

    public static String getPrivateUrl() {
        return _privateUrl;
    }

    public static void setPrivateUrl(String url) {
       if(url!=null&&!url.isEmpty()){
           _privateUrl=url;
       }else {
           ZLLog.getInstance().d("HttpConstant privateUrl error!");
       }
    }
	
	public static void init(Hashtable<String, String> params,ArrayList<String> svrUrlArr,ArrayList<String> svrHostArr) {
		// If any input is null or empty, the call returns before touching any state, so earlier
		// values stay as they were.
		if (params == null || params.isEmpty()
				|| svrUrlArr == null || svrUrlArr.isEmpty()
				|| svrHostArr == null || svrHostArr.isEmpty()) {
			ZLLog.getInstance().d("HttpConstant init function info is null or empty");
			return ;
		}

		appKey = formatString(params.get(appKeyTag), "");
		zlAppId = formatString(params.get(appTag), "");
		wxpay_appid = formatString(params.get(wxAppTag), "");
		tenpay_appid = formatString(params.get(tenAppTag), "");
		tap_client_id = formatString(params.get(tapClientIdTag), "");
		// The caller's lists are stored by reference, not copied; changeNextUrl inserts IP entries
		// into them, so the caller's lists grow as well.
		zlSvrUrlArr = svrUrlArr;
		zlSvrHostArr = svrHostArr;
		zlSvrIndex = 0;
		ZLLog.getInstance().d("HttpConstant init info:"+params);
		ZLLog.getInstance().d("HttpConstant init success!");
	}

	private static String formatString(String value, String defaultValue) {

		return StringUtil.formatString(value, defaultValue);
	}

	/**
	 * 按顺序切换svrUrl 和 svrHost
	 */
	public static void changeNextUrl(final UrlCallback callback){
		ZLLog.getInstance().d("changeNextUrl");
		// Example with hosts [a, b] and useDns false. Index 1 resolves a; a valid IP inserts a's
		// IP URL at index 1, giving [a, a-ip, b], and sets useDns. The next call moves to index 2
		// and, with useDns set, just clears it and retries b. The call after that resolves b into
		// index 3. The one after reaches 4, equal to the size, and calls onFinish.
		zlSvrIndex++;
		//尝试全部host都失败之后不再切换
		if(useDns && zlSvrIndex >= zlSvrHostArr.size()){
			callback.onFinish();
			return;
		}
		if (!useDns) {
			final String host = zlSvrHostArr.get(zlSvrIndex - 1);
			TencentHttpDnsMgr.getInstance().getTencentHttpDnsIpWithSdk(host, new TencentHttpDnsMgr.DnsCallback() {
				@Override
				public void onResult(String ip) {
					ZLLog.getInstance().d("getTencentHttpDnsIpWithSdk url : " + host + ", ip : " + ip);
					useDns = true;

					if (TextUtils.isEmpty(ip) || !StringUtil.isIP(ip)){
						// On a bad IP the index steps back before recursing. Since useDns is now
						// true, the recursive call moves on to the next domain without resolving
						// again, or finishes if none is left.
						zlSvrIndex--;
						changeNextUrl(callback);
					}else {
						// Both lists get an entry at the same index so that they stay the same
						// length and the IP URL (same port) stays paired with its domain.
						zlSvrUrlArr.add(zlSvrIndex, zlSvrUrlArr.get(zlSvrIndex - 1).replaceFirst("//[^/:]+", "//" + ip));
						zlSvrHostArr.add(zlSvrIndex, host);
						callback.onNext();
					}
				}
			});
		}else {
			useDns = false;
			callback.onNext();
		}
	}

	/**
	 * host比对
	 * @param host host
	 */
	public static boolean checkHost(final String host){
		// Matching is by substring, so a short value such as "api" matches any listed host or URL
		// that contains it. The lists must already be set by init.
		if(host != null && !TextUtils.isEmpty(host)){
			for(String hostStr : zlSvrHostArr) {
				if(hostStr != null && hostStr.contains(host)){
					return true;
				}
			}

			//同时比对zlSvrUrlArr
			for(String hostUrl : zlSvrUrlArr){
				if(hostUrl != null && hostUrl.contains(host)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True after a DNS lookup has returned and false after moving on to a domain entry.
	 * changeNextUrl reads it to choose between resolving the previous domain and advancing to the
	 * next one.
	 */
	public static boolean useDns = false;
}
