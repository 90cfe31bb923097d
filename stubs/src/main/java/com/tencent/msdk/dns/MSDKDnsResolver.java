// Stand-in for the Tencent HTTPDNS SDK's MSDKDnsResolver, which is not served here. Instead of
// asking Tencent's HTTPDNS service it resolves with the platform resolver (InetAddress), on a
// worker thread, and answers through the response observer: the first IPv4 address, then ';' and
// the first IPv6 address if there is one; "" when the name does not resolve. Domains given to
// preLookupDomains are resolved at init and the answers cached.
package com.tencent.msdk.dns;

import android.content.Context;
import android.util.Log;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MSDKDnsResolver {
    private static final String TAG = "MSDKDnsResolver";
    private static final MSDKDnsResolver INSTANCE = new MSDKDnsResolver();

    private final Map<String, String> cache = new ConcurrentHashMap<>();
    private volatile HttpDnsResponseObserver observer;

    public static MSDKDnsResolver getInstance() {
        return INSTANCE;
    }

    /**
     * This stub reads only the pre-lookup domains from the config. It ignores the id, key, server
     * address, https flag, token, log level and timeout, which the HTTPDNS SDK uses to query its
     * service.
     */
    public void init(Context context, DnsConfig dnsConfig) {
        cache.clear();
        for (final String domain : dnsConfig.preLookupDomains) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    resolve(domain);
                }
            }, "httpdns-prelookup").start();
        }
    }

    public void setHttpDnsResponseObserver(HttpDnsResponseObserver observer) {
        this.observer = observer;
    }

    public void getAddrByNameAsync(final String domain, final String tag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cached = cache.get(domain);
                String result = cached != null ? cached : resolve(domain);
                HttpDnsResponseObserver current = observer;
                if (current != null) {
                    current.onHttpDnsResponse(tag, domain, result);
                }
            }
        }, "httpdns-lookup").start();
    }

    private String resolve(String domain) {
        String ipv4 = "";
        String ipv6 = "";
        try {
            for (InetAddress address : InetAddress.getAllByName(domain)) {
                if (address instanceof Inet4Address && ipv4.isEmpty()) {
                    ipv4 = address.getHostAddress();
                } else if (address instanceof Inet6Address && ipv6.isEmpty()) {
                    ipv6 = address.getHostAddress();
                }
            }
        } catch (UnknownHostException | SecurityException e) {
            Log.w(TAG, "lookup of " + domain + " failed: " + e);
            return "";
        }
        String result = ipv6.isEmpty() ? ipv4 : ipv4 + ";" + ipv6;
        if (!result.isEmpty()) {
            cache.put(domain, result);
        }
        return result;
    }
}
