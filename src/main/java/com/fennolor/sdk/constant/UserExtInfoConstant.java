/*
 * Keeps one process-wide string in a static field; the setter turns null into "", so the getter
 * never returns null.
 */
package com.fennolor.sdk.constant;

/**
 * The game's extra user information ("ext_from_auany"), sent with real-name and user-centre requests.
 */
public class UserExtInfoConstant {
    private static String userAuanyExtInfoStr = "";

    public static String getUserAuanyExtInfoStr() {
        return userAuanyExtInfoStr;
    }

    public static void setUserAuanyExtInfoStr(String extInfo) {
        userAuanyExtInfoStr = extInfo == null ? "" : extInfo;
    }
}
