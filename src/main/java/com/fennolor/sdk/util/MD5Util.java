/*
 * Computes MD5 digests of strings, returned either as lowercase hex text or as raw bytes.
 * MD5Encode hashes the string's bytes and passes the digest through byteArrayToHexString, which
 * turns each byte into two characters from hexDigits. Failures are logged and yield null.
 */
package com.fennolor.sdk.util;

import android.util.Log;

import com.fennolor.log.ZLLog;

import java.security.MessageDigest;

public class MD5Util {
    private static final String TAG = "MD5Util";

    /**
     * Two characters per byte, so a 16-byte MD5 digest gives a 32-character string.
     */
    private static String byteArrayToHexString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            sb.append(byteToHexString(b[i]));
        }
        return sb.toString();
    }

    private static String byteToHexString(byte b) {
        int n = b;
        // Java bytes are signed, so adding 256 maps negatives into 0..255; for example -1 becomes
        // 255, giving d1=15 and d2=15, so "ff".
        if (n < 0) {
            n = 256 + n;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    public static String MD5Encode(String origin, String charsetName) {
        String resultString = null;
        try {
            // A null origin or an unsupported charset throws and is caught, so the result is null.
            resultString = new String(origin);
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null or empty charset name falls back to the platform default encoding of
            // getBytes().
            if (charsetName == null || "".equals(charsetName)) {
                resultString = byteArrayToHexString(md.digest(resultString
                        .getBytes()));
            } else {
                resultString = byteArrayToHexString(md.digest(resultString
                        .getBytes(charsetName)));
            }
        } catch (Exception e) {
            Log.w(TAG, "", e);
            ZLLog.getInstance().d(TAG + "MD5Encode Exception" + e.getMessage());
            resultString = null;
        }
        return resultString;
    }

    /**
     * Returns the raw 16-byte digest; a null origin throws inside the try, so the result stays
     * null.
     */
    public static byte[] MD5EncodeBytes(String origin) {
        byte[] md5bytes = null;
        try {
            String resultString = new String(origin);
            MessageDigest md = MessageDigest.getInstance("MD5");
            md5bytes = md.digest(resultString.getBytes());
        } catch (Exception ex) {
            Log.w(TAG, "", ex);
            ZLLog.getInstance().d(TAG + "MD5Encode Exception" + ex.getMessage());
        }
        return md5bytes;
    }

    private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };
}
