/*
 * String keys and numeric codes that make up the result maps sent to ShareSDKListener, plus the
 * shareType values accepted per platform. Platform names fill the sharePlatform entry. The two
 * enums hold ints but expose them through getValue as decimal strings, because the maps are
 * Map<String, String>. The share-type classes reuse the same literals across platforms;
 * "shareImageText", for instance, appears in all five. A shareType is therefore only meaningful
 * together with its platform.
 */
package com.zalmemex.share.utils;

public class ShareSDKConstant {

    //ShareSDKPlatform
    public static class ShareSDKPlatform {
        /**
         * XHSShareManager uses "android" for failures it detects before calling the SDK, and "xhs"
         * for results from SDK callbacks.
         */
        public static final String ANDROID_SHARE_PLATFORM = "android";
        public static final String WX_SHARE_PLATFORM = "wx";
        public static final String WB_SHARE_PLATFORM = "wb";
        public static final String QQ_SHARE_PLATFORM = "qq";
        public static final String QZ_SHARE_PLATFORM = "qz";
        public static final String XHS_SHARE_PLATFORM = "xhs";
    }

    //ShareSDK QQShareType
    public static class ShareSDKQQShareType{
        public static final String SHARE_IMAGE = "shareImage";
        public static final String SHARE_IMAGE_TEXT = "shareImageText";
    }

    //ShareSDK QZShareType
    public static class ShareSDKQZShareType{
        public static final String SHARE_IMAGE_TEXT = "shareImageText";
        public static final String SHARE_VIDEO = "shareVideo";
        public static final String SHARE_PUBLISH_MOOD = "sharePublishMood";
    }

    //ShareSDKWXShareType
    public static class ShareSDKWXShareType{
        public static final String SHARE_TEXT = "shareText";
        public static final String SHARE_IMAGE = "shareImage";
        public static final String SHARE_IMAGE_TEXT = "shareImageText";
        public static final String SHARE_VIDEO = "shareVideo";
        public static final String SHARE_WEB = "shareWeb";
    }

    //ShareSDKWBShareType
    public static class ShareSDKWBShareType{
        public static final String SHARE_TEXT = "shareText";
        public static final String SHARE_IMAGE = "shareImage";
        public static final String SHARE_MULTIPLE_IMAGE = "shareMultipleImage";
        public static final String SHARE_IMAGE_TEXT = "shareImageText";
        public static final String SHARE_VIDEO = "shareVideo";
        public static final String SHARE_WEB = "shareWeb";
    }

    //ShareSDKXHSShareType
    public static class ShareSDKXHSShareType{
        /**
         * These must stay compile-time constants because XHSShareManager uses them as switch case
         * labels.
         */
        public static final String SHARE_IMAGE_TEXT = "shareImageText";
        public static final String SHARE_VIDEO = "shareVideo";
    }

    //ShareSDKStateCode
    public enum ShareSDKStateCode{
        /**
         * Listeners receive "0", "1" or "2" in shareState.
         */
        SHARE_SUCCESS(0),
        SHARE_FAILED(1),
        SHARE_CANCEL(2),
        ;
        private final int value;

        ShareSDKStateCode(int value) {
            this.value = value;
        }

        /**
         * Converted on each call with String.valueOf; for example, SHARE_CANCEL gives "2".
         */
        public String getValue() {
            return String.valueOf(value);
        }
    }

    //ShareSDKErrorCode
    public enum ShareSDKErrorCode{
        /**
         * The value is set explicitly and does not come from the ordinal. This first constant has
         * ordinal 0 but value 1, and values run from 1 to 22 in declaration order.
         */
        SHARE_SDK_PARAMS_SHARE_PLATFORM_ERROR(1),
        SHARE_SDK_PARAMS_SHARE_TYPE_ERROR(2),
        SHARE_SDK_PARAMS_SHARE_TITLE_ERROR(3),
        SHARE_SDK_PARAMS_SHARE_SUMMARY_ERROR(4),
        SHARE_SDK_PARAMS_SHARE_DESC_ERROR(5),
        SHARE_SDK_PARAMS_SHARE_TARGET_URL_ERROR(6),
        SHARE_SDK_PARAMS_SHARE_IMAGE_PATH_ERROR(7),
        SHARE_SDK_PARAMS_SHARE_IMAGE_PATHS_ERROR(8),
        SHARE_SDK_PARAMS_IMAGE_PATH_TO_URI_ERROR(9),
        SHARE_SDK_PARAMS_IMAGE_PATH_TO_BITMAP_ERROR(10),
        SHARE_SDK_PARAMS_SHARE_VIDEO_PATH_ERROR(11),
        SHARE_SDK_PARAMS_VIDEO_PATH_TO_URI_ERROR(12),
        SHARE_SDK_PARAMS_SHARE_WEB_PAGE_URL_ERROR(13),
        SHARE_SDK_PARAMS_SHARE_THUMB_DATA_RES_NAME_ERROR(14),
        SHARE_SDK_NOT_SUPPORT_THE_FUNCTION(15),
        SHARE_SDK_NO_INSTALL_THE_APP(16),
        SHARE_SDK_QQ_SDK_NONE_INIT(17),
        SHARE_SDK_QZ_SDK_NONE_INIT(18),
        SHARE_SDK_WX_SDK_NONE_INIT(19),
        SHARE_SDK_WB_SDK_NONE_INIT(20),
        SHARE_SDK_UNKNOWN_ERROR(21),
        /**
         * Receivers see only the number in errorCode, so existing values must stay fixed when
         * constants are added or reordered.
         */
        SHARE_SDK_XHS_SDK_NONE_INIT(22),

        ;
        private final int value;

        ShareSDKErrorCode(int value) {
            this.value = value;
        }

        public String getValue() {
            return String.valueOf(value);
        }
    }
}
