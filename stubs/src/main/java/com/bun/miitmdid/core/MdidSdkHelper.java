// Stand-in for the MSA OAID SDK's MdidSdkHelper, which is not served here. Its work is done by the
// stand-in native library msaoaidsec (stubs/native/msaoaidsec.c), which the caller loads first:
// the certificate check reads the PEM it is given, and the device answers that it does not
// support OAID.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static int SDK_VERSION_CODE = 20230202;

    private static boolean certInit = false;
    private static long globalTimeout = 0L;

    private static native boolean nativeCheckCert(String packageName, String certPem);

    private static native int nativeInitSdk(boolean certInit, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID);

    public static boolean InitCert(Context context, String certPem) {
        certInit = certPem != null && nativeCheckCert(context.getPackageName(), certPem);
        return certInit;
    }

    public static void setGlobalTimeout(long timeoutMillis) {
        // Only stored: nothing in this stub reads globalTimeout, while the MSA SDK uses this
        // timeout to bound its id lookup.
        globalTimeout = timeoutMillis;
    }

    public static int InitSdk(Context context, boolean isLogOn, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, IIdentifierListener listener) {
        return nativeInitSdk(certInit, isGetOAID, isGetVAID, isGetAAID);
    }
}
