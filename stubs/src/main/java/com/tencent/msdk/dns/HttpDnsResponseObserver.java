// Stand-in for the Tencent HTTPDNS SDK's HttpDnsResponseObserver: receives an async lookup's result,
// the addresses separated by ';' (IPv4 first).
package com.tencent.msdk.dns;

public interface HttpDnsResponseObserver {
    void onHttpDnsResponse(String tag, String domain, Object ipResultSemicolonSep);
}
