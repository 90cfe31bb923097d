/*
 * Step codes passed as the first argument to ZLLog's d and e calls, so each log line carries a
 * fixed numeric tag. The codes are eight-digit strings numbered consecutively from 50000001 to
 * 50000039 with no repeats. They are grouped as SDK initialization, then share entry and
 * not-initialized checks, then per-platform share results, with the XHS codes last.
 */
package com.zalmemex.share.utils;

public class ShareLogStep {
    // 项目交互统一log code 记录
    public static final String STEPCODE_SHARE_INIT = "50000001";
    public static final String STEPCODE_SHARE_INIT_TEN_FAIL = "50000002";
    public static final String STEPCODE_SHARE_INIT_TEN_SUCCESS = "50000003";
    public static final String STEPCODE_SHARE_INIT_WX_FAIL = "50000004";
    public static final String STEPCODE_SHARE_INIT_WX_SUCCESS = "50000005";
    public static final String STEPCODE_SHARE_INIT_WB_FAIL = "50000006";
    public static final String STEPCODE_SHARE_INIT_WB_SUCCESS = "50000007";
    public static final String STEPCODE_SHARE = "50000008";
    public static final String STEPCODE_SHARE_PLATFORM_NULL = "50000009";
    public static final String STEPCODE_SHARE_TEN_NOT_INIT = "50000010";
    public static final String STEPCODE_SHARE_WX_NOT_INIT = "50000011";
    public static final String STEPCODE_SHARE_WB_NOT_INIT = "50000012";
    public static final String STEPCODE_SHARE_QQ = "50000013";
    public static final String STEPCODE_SHARE_QQ_WARN = "50000014";
    public static final String STEPCODE_SHARE_QQ_FAIL = "50000015";
    public static final String STEPCODE_SHARE_QQ_SUCCESS = "50000016";
    public static final String STEPCODE_SHARE_QQ_CANCEL = "50000017";

    public static final String STEPCODE_SHARE_QZ = "50000018";
    public static final String STEPCODE_SHARE_QZ_WARN = "50000019";
    public static final String STEPCODE_SHARE_QZ_EXCEPTION = "50000020";
    public static final String STEPCODE_SHARE_QZ_FAIL = "50000021";
    public static final String STEPCODE_SHARE_QZ_SUCCESS = "50000022";
    public static final String STEPCODE_SHARE_QZ_CANCEL = "50000023";

    public static final String STEPCODE_SHARE_WX = "50000024";
    public static final String STEPCODE_SHARE_WX_FAIL = "50000025";
    public static final String STEPCODE_SHARE_WX_SUCCESS = "50000026";
    public static final String STEPCODE_SHARE_WX_CANCEL = "50000027";
    public static final String STEPCODE_SHARE_WB = "50000028";
    public static final String STEPCODE_SHARE_WB_FAIL = "50000029";
    public static final String STEPCODE_SHARE_WB_SUCCESS = "50000030";
    public static final String STEPCODE_SHARE_WB_CANCEL = "50000031";
    public static final String STEPCODE_SHARE_NO_EXISTS_SHARE_PLATFORM = "50000032";
    /**
     * XHSShareManager logs these two from its registration callbacks. Success gets an empty
     * message, and failure gets a brace-wrapped key=value string.
     */
    public static final String STEPCODE_SHARE_INIT_XHS_FAIL = "50000033";
    public static final String STEPCODE_SHARE_INIT_XHS_SUCCESS = "50000034";
    public static final String STEPCODE_SHARE_XHS_NOT_INIT = "50000035";
    public static final String STEPCODE_SHARE_XHS = "50000036";
    /**
     * Used both for SDK-reported failures and for the shareImagePaths parse failure in
     * XHSShareManager, so only the message text tells them apart.
     */
    public static final String STEPCODE_SHARE_XHS_FAIL = "50000037";
    public static final String STEPCODE_SHARE_XHS_SUCCESS = "50000038";
    /**
     * Logged at debug level from both error callbacks in XHSShareManager, while failures are
     * logged at error level.
     */
    public static final String STEPCODE_SHARE_XHS_CANCEL = "50000039";


}
