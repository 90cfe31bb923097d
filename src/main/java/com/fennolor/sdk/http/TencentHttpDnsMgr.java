/*
 * Wraps an HTTP DNS resolver library in a lazily created singleton. initTencentHttpDns reads the
 * resolver settings from the app's string and bool resources, falling back to built-in defaults.
 * It then initialises the resolver with HTTPS, a timeout and a pre-lookup of the SDK server host.
 * getTencentHttpDnsIpWithSdk resolves a host name asynchronously and passes the first returned
 * address to the caller's callback. Because the resolver keeps a single response observer, each
 * lookup's callback is stored under a unique tag in a concurrent map, and the observer uses that
 * tag to route each result back.
 */
package com.fennolor.sdk.http;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.msdk.dns.DnsConfig;
import com.tencent.msdk.dns.MSDKDnsResolver;
import com.tencent.msdk.dns.HttpDnsResponseObserver;
import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 腾讯DNS管理类
 * <p/>
 * 配置信息从res/values/string.xml中取
 */
public class TencentHttpDnsMgr {

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile TencentHttpDnsMgr instance;

    /**
     * Each default is used only when the matching resource is missing. The timeout default is a
     * string because it is parsed the same way as the resource value.
     */
    private static final String DEFAULT_DNS_ID = "YOUR_DNS_ID";
    private static final String DEFAULT_DNS_KEY = "YOUR_DNS_KEY";
    private static final String DEFAULT_DNS_IP = "119.29.29.99";
    private static final String DEFAULT_DNS_TIMEOUT = "6000";
    private static final String DEFAULT_DNS_TOKEN = "YOUR_DNS_TOKEN";

    /**
     * The resolver has one observer for all lookups, so each lookup's callback waits here under its
     * own tag.
     */
    private final Map<String, DnsCallback> dnsCallbacks = new ConcurrentHashMap<>();
    /**
     * Keeps lookup tags unique even when two lookups start in the same millisecond.
     */
    private final AtomicLong lookupCount = new AtomicLong();

    public static TencentHttpDnsMgr getInstance() {
        if (instance == null) {
            synchronized (TencentHttpDnsMgr.class) {
                if (instance == null)
                    instance = new TencentHttpDnsMgr();
            }
        }
        return instance;
    }

    /**
     * Sdk 腾讯HttpDns 初始化
     *
     * @param context Android Context
     */
    public void initTencentHttpDns(Context context) {


        String dns_id;
        String dns_key;
        String dns_ip;

        String dns_token;
        String dns_timeout;
        boolean dns_debug;

        try {
            // getIdentifier returns 0 for a missing name, and getString(0) then throws
            // NotFoundException, which selects the default. The same pattern repeats for each
            // setting below.
            dns_id = context.getString(context.getResources().getIdentifier(
                    "dns_id", "string", context.getPackageName()));
        } catch (Resources.NotFoundException e) {
            ZLLog.getInstance().d("res dns_id not found");
            dns_id = DEFAULT_DNS_ID;
        }

        try {
            dns_key = context.getString(context.getResources().getIdentifier(
                    "dns_key", "string", context.getPackageName()));
        } catch (Resources.NotFoundException e) {
                        ZLLog.getInstance().d("res dns_key not found");
            dns_key = DEFAULT_DNS_KEY;
        }

        try {
            dns_ip = context.getString(context.getResources().getIdentifier(
                    "dns_ip", "string", context.getPackageName()));
        } catch (Resources.NotFoundException e) {
                        ZLLog.getInstance().d("res dns_ip not found");
            dns_ip = DEFAULT_DNS_IP;
        }

        try {
            dns_token = context.getString(context.getResources().getIdentifier(
                    "dns_token", "string", context.getPackageName()));
        } catch (Resources.NotFoundException e) {
                        ZLLog.getInstance().d("res dns_token not found");
            dns_token = DEFAULT_DNS_TOKEN;
        }

        try {
            dns_timeout = context.getString(context.getResources().getIdentifier(
                    "dns_timeout", "string", context.getPackageName()));
        } catch (Resources.NotFoundException e) {
            ZLLog.getInstance().d("res dns_timeout not found");
            dns_timeout = DEFAULT_DNS_TIMEOUT;
        }

        try {
            // The debug flag is a bool resource. When it is missing, resolver logging stays at
            // ERROR level.
            dns_debug = context.getResources().getBoolean(context.getResources().getIdentifier(
                    "dns_enable_debug", "bool", context.getPackageName()));
        } catch (Resources.NotFoundException e) {
            ZLLog.getInstance().d("res dns_timeout not found");
            dns_debug = false;
        }

        // The timeout string must parse as an int, for example "6000" gives 6000 ms. A
        // NumberFormatException is not caught here. The host from getZlSvrHost is looked up ahead
        // of first use.
        DnsConfig dnsConfig = new DnsConfig.Builder()
                .dnsId(dns_id)
                .dnsKey(dns_key)
                .dnsIp(dns_ip)
                .https()
                .token(dns_token)
                .logLevel(dns_debug ? Log.VERBOSE : Log.ERROR)
                .preLookupDomains(HttpConstant.getZlSvrHost())
                .setCustomNetStack(1)
                .timeoutMills(Integer.parseInt(dns_timeout))
                .build();
        MSDKDnsResolver.getInstance().init(context, dnsConfig);

    }


    /**
     * 获取腾讯HttpDNS获取IP和回调
     *
     * @param httpDnsUrl 需要解析IP的Url
     * @param dnsCallback 解析回调
     */
    public void getTencentHttpDnsIpWithSdk(final String httpDnsUrl, final DnsCallback dnsCallback) {
        // Null or empty input and IP literals need no lookup, so the callback receives null at
        // once without any tag being stored.
        if (httpDnsUrl == null || httpDnsUrl.isEmpty()) {
          ZLLog.getInstance().w(LogStep.STEPCODE_INIT_GET_HTTP_DNS_FAIL,"Url Null");
            dnsCallback.onResult(null);
            return;
        }
        //如果是IP直接跳出
        if (StringUtil.isIP(httpDnsUrl)) {
            ZLLog.getInstance().w(LogStep.STEPCODE_INIT_GET_HTTP_DNS_FAIL,"Url is IP");
            dnsCallback.onResult(null);
            return;
        }
        //如果是Vpn 暂时不使用HTTPDNS
        String proxyHost = java.lang.System.getProperty("http.proxyHost");
        String proxyPort = java.lang.System.getProperty("http.proxyPort");
        // When both proxy system properties are set, HTTP DNS is skipped. The callback then
        // receives an empty string rather than null, so this case differs from the ones above.
        if (proxyHost != null && proxyPort != null) {
            ZLLog.getInstance().w(LogStep.STEPCODE_INIT_GET_HTTP_DNS_FAIL,"User on VPN");
            dnsCallback.onResult("");
            return;
        }
        // The tag is the current millis plus the counter. For example, millis 12345 with counter 3
        // gives "12345_3".
        final String lookupTag = System.currentTimeMillis() + "_" + lookupCount.incrementAndGet();
        // Stored before the lookup starts, so even an immediate reply finds its callback.
        dnsCallbacks.put(lookupTag, dnsCallback);
        //设置解析结果监听器
        MSDKDnsResolver.getInstance().setHttpDnsResponseObserver(new HttpDnsResponseObserver() {
            @Override
            public void onHttpDnsResponse(String tag, String domain, Object result) {
                // remove makes each callback fire at most once. A tag not in the map, because it
                // was already served or never stored, is ignored.
                DnsCallback callback = dnsCallbacks.remove(tag);
                if (callback == null) {
                    return;
                }
                // The result is cast to String. A reply with several addresses separated by ';'
                // keeps only the first, so "a;b" gives "a".
                String ipStr = (String) result;
                String ip;
                if (ipStr.contains(";")) {
                    ip = ipStr.split(";")[0];
                } else
                    ip = ipStr;
                // An empty address is logged as a failure but still passed to the callback, so
                // callers receive an empty string in that case.
                if (TextUtils.isEmpty(ip)) {
                  ZLLog.getInstance().w(LogStep.STEPCODE_INIT_GET_HTTP_DNS_FAIL,"HttpDns IP Null");
                } else {
                    ZLLog.getInstance().i(LogStep.STEPCODE_INIT_GET_HTTP_DNS_SUCCESS, "{url=" + domain + ",ip=" + ip + "}");
                }
                callback.onResult(ip);
            }
        });
        //进行解析
        MSDKDnsResolver.getInstance().getAddrByNameAsync(httpDnsUrl, lookupTag);
    }


    /**
     * Dns回调
     */
    public interface DnsCallback {
        /**
         * Called once per lookup with the resolved address, with null when no lookup was made, or
         * with an empty string for the proxy case or an empty reply.
         */
        void onResult(String ip);
    }
}
