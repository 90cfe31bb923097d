/*
 * Collects static string helpers for building requests and checking player input. ofTable and
 * formatParams turn key/value arguments into a URL-encoded query string. The is* methods match the
 * whole string against precompiled patterns and return false for null. checkPassword tests its
 * rules in a fixed order and reports only the first one that fails, through the SDK's toast.
 */
package com.fennolor.sdk.util;

import com.fennolor.sdk.constant.UIStrings;
import com.fennolor.sdk.plugin.FennoLorSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * String helpers: request tables and parameters, and the checks of what a player types.
 */
public class StringUtil {
    /**
     * Allows an optional minus, digits and an optional fraction: "-3.5" passes, while "3." and
     * "+3" fail.
     */
    private static final Pattern NUMBER = Pattern.compile("^-?\\d+(\\.\\d+)?$");
    private static final Pattern PHONE_NUMBER = Pattern.compile("^1\\d{10}$");
    private static final Pattern VERIFY_CODE = Pattern.compile("^\\d{4,8}$");
    private static final Pattern EMAIL_ADDRESS = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern IP = Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    /**
     * Allows two to twenty CJK characters, with '·' permitted only strictly between the first and
     * the last.
     */
    private static final Pattern FULL_NAME = Pattern.compile("^[\\u4e00-\\u9fa5][\\u4e00-\\u9fa5·]{0,18}[\\u4e00-\\u9fa5]$");
    private static final Pattern IDENTITY = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");
    /**
     * Used with find(), so a single CJK character anywhere in the password is enough to reject it.
     */
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");
    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 20;

    /**
     * Builds a table from key, value, key, value... A null value becomes "" (Hashtable takes no null);
     * with an odd count the last key is dropped.
     */
    public static Hashtable<String, String> ofTable(String... keyValues) {
        Hashtable<String, String> table = new Hashtable<>();
        // The bound i + 1 < length stops before a lone trailing key, so ("a","1","b") stores only
        // a=1. A repeated key keeps its last value because put replaces it.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            table.put(formatString(keyValues[i]), formatString(keyValues[i + 1]));
        }
        return table;
    }

    /**
     * k=v&k=v with the values URL-encoded as UTF-8.
     */
    public static String formatParams(Hashtable<String, String> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        // Hashtable iteration order is unspecified, so the order of the pairs varies; keys are
        // appended as they are, and only values are encoded.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return builder.toString();
    }

    public static String formatString(String s) {
        return s == null ? "" : s;
    }

    /**
     * Unlike the one-argument form, this also replaces an empty string: formatString("", "x")
     * gives "x", while formatString("") stays "".
     */
    public static String formatString(String s, String defaultValue) {
        return isEmpty(s) ? defaultValue : s;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNumber(String s) {
        return s != null && NUMBER.matcher(s).matches();
    }

    public static boolean isPhoneNumber(String s) {
        return s != null && PHONE_NUMBER.matcher(s).matches();
    }

    public static boolean isVerifyCode(String s) {
        return s != null && VERIFY_CODE.matcher(s).matches();
    }

    public static boolean isEmailAddress(String s) {
        return s != null && EMAIL_ADDRESS.matcher(s).matches();
    }

    public static boolean isIP(String s) {
        return s != null && IP.matcher(s).matches();
    }

    public static boolean isFullName(String s) {
        return s != null && FULL_NAME.matcher(s).matches();
    }

    public static boolean isIdentity(String s) {
        return s != null && IDENTITY.matcher(s).matches();
    }

    /**
     * A new password and its confirmation: present, no spaces or Chinese characters, 6 to 20
     * characters, and the same twice. A failed rule shows its toast and returns false.
     */
    public static boolean checkPassword(String password, String confirmPassword) {
        String error = null;
        // For "ab c", the space rule fires before the length rule, so only the space message is
        // shown.
        if (isEmpty(password)) {
            error = UIStrings.error_msg_password_null;
        } else if (password.contains(" ")) {
            error = UIStrings.error_msg_password_have_space;
        } else if (CHINESE.matcher(password).find()) {
            error = UIStrings.error_msg_password_have_chinese;
        } else if (password.length() < PASSWORD_MIN_LENGTH || password.length() > PASSWORD_MAX_LENGTH) {
            error = UIStrings.error_msg_password_length;
        } else if (!password.equals(confirmPassword)) {
            error = UIStrings.error_msg_differ_password;
        }
        if (error != null) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString(error));
            return false;
        }
        return true;
    }
}
