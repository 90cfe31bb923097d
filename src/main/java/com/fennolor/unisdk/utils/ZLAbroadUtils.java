/*
 * Builds one JSON snapshot of the app's SDK setup from three sources: version strings from the
 * third-party manager classes, key-value pairs parsed from an XML asset, and values looked up by
 * name in the app's Android resources. getConfigData drives the whole process, calling
 * getDaizongConfig once and getResourceValues for each resource entry. Both helpers log and
 * swallow their own failures, so a missing asset or resource gives an empty object or an empty
 * string rather than an exception. The result has five top-level sections: global, thirdVersion,
 * daizong, resource and uniSdk.
 */
package com.fennolor.unisdk.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalmemex.bugly.BuglyManager;
import com.zalmemex.crashsight.CrashSightManager;
import com.zalmemex.pay.managers.AliPayManager;
import com.zalmemex.pay.managers.TenPayManager;
import com.zalmemex.pay.managers.WXPayManager;
import com.zalmemex.rangersapplog.RangersAppLogManager;
import com.zalmemex.share.managers.TenShareManager;
import com.zalmemex.share.managers.WBShareManager;
import com.zalmemex.share.managers.WXShareManager;
import com.zalmemex.tpns.TPNSManager;
import com.zalmemex.trackingio.ReYunTrackingIOManager;
import com.fennolor.pangolin.PangolinAdsManager;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.unisdk.FennolorConfigReader;
import com.fennolor.unisdk.FennolorSDK;
import com.fennolor.unisdk.configs.FennolorAbroadThirdPlatformConfig;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ZLAbroadUtils {
    private static final String TAG = ZLAbroadUtils.class.getSimpleName();

    /**
     * The path is relative to the app's assets folder. The file is optional, since a missing asset
     * only leaves the daizong section empty.
     */
    private static final String DAIZONG_CONFIG_PATH = "config/daizong_config.xml";

    public static JSONObject getConfigData(Activity activity) {
        JSONObject configData = new JSONObject();
        try {
            JSONObject globalJSONObject = new JSONObject();
            globalJSONObject.put("platform", "Android");
            globalJSONObject.put("sdkVersion", FennoLorSDK.getSdkSvnVersion(activity));
            JSONObject thirdVersionJSONObject = new JSONObject();
            // The wxPay and qqPay versions are always written, while the other entries depend on
            // platform-config flags, so a missing key means the flag was off rather than that a
            // lookup failed.
            thirdVersionJSONObject.put("wxPay", WXPayManager.getVersion());
            // The aliPay version is left out when DYGameThrough is supported, which is the
            // opposite sense of the other checks.
            if(!FennolorAbroadThirdPlatformConfig.getInstance(activity).getSupportThirdPlatform("DYGameThrough")){
                thirdVersionJSONObject.put("aliPay", AliPayManager.getVersion(activity));
            }
            thirdVersionJSONObject.put("qqPay", TenPayManager.getVersion());
            if(FennolorAbroadThirdPlatformConfig.getInstance(activity).getSupportThirdPlatform("Share")){
                thirdVersionJSONObject.put("wxShare", WXShareManager.getVersion());
                thirdVersionJSONObject.put("wbShare", WBShareManager.getVersion());
                thirdVersionJSONObject.put("qqShare", TenShareManager.getVersion());
            }
            if(FennolorAbroadThirdPlatformConfig.getInstance(activity).getSupportThirdPlatform("Bugly")){
                thirdVersionJSONObject.put("bugly", BuglyManager.getVersion(activity));
            }
            if(FennolorAbroadThirdPlatformConfig.getInstance(activity).getSupportThirdPlatform("CrashSight")){
                thirdVersionJSONObject.put("crashSight", CrashSightManager.getVersion(activity));
            }
            // Both flags must agree here: with Pangolin and DYGameThrough both supported, no
            // pangolin key is written.
            if(FennolorAbroadThirdPlatformConfig.getInstance(activity).getSupportThirdPlatform("Pangolin") && !FennolorAbroadThirdPlatformConfig.getInstance(activity).getSupportThirdPlatform("DYGameThrough")){
                thirdVersionJSONObject.put("pangolin", PangolinAdsManager.getVersion());
            }
            if(FennolorAbroadThirdPlatformConfig.getInstance(activity).getSupportThirdPlatform("ReYun")){
                thirdVersionJSONObject.put("reYun", ReYunTrackingIOManager.getVersion());
            }
            if(FennolorAbroadThirdPlatformConfig.getInstance(activity).getSupportThirdPlatform("TPNS")){
                thirdVersionJSONObject.put("tpns", TPNSManager.getVersion());
            }
            if(FennolorAbroadThirdPlatformConfig.getInstance(activity).getSupportThirdPlatform("RangersAppLog")){
                thirdVersionJSONObject.put("rangersAppLog", RangersAppLogManager.getVersion());
            }
            // Failures inside getDaizongConfig are handled there and never reach the catch at the
            // end of this method.
            JSONObject daizongJSONObject = getDaizongConfig(activity);
            JSONObject resJSONObject = new JSONObject();
            JSONObject zlSDKJSONObject = new JSONObject();
            // Each resource entry is resolved by name at run time, so a resource the app lacks
            // gives an empty string instead of a build error or an exception.
            zlSDKJSONObject.put("appId", getResourceValues(activity, "zl_sdk_app_id", "string"));
            zlSDKJSONObject.put("serverOauthUrl", getResourceValues(activity, "zl_sdk_server_oauth_url", "string"));
            zlSDKJSONObject.put("serverBackUrl", getResourceValues(activity, "zl_sdk_server_back_url", "string"));
            zlSDKJSONObject.put("serverHostOauthDomainName", getResourceValues(activity, "zl_sdk_server_host_oauth_domain_name", "string"));
            zlSDKJSONObject.put("serverHostBackDomainName", getResourceValues(activity, "zl_sdk_server_host_back_domain_name", "string"));
            zlSDKJSONObject.put("httpAgreementUrl", getResourceValues(activity, "zl_sdk_http_agreement_url", "string"));
            zlSDKJSONObject.put("httpPrivateUrl", getResourceValues(activity, "zl_sdk_http_private_url", "string"));
            // Bool resources come back as the strings "true" or "false" and not as JSON booleans,
            // so readers of debugModel and the other bool fields get text.
            zlSDKJSONObject.put("debugModel", getResourceValues(activity, "zl_sdk_debug_model", "bool"));
            resJSONObject.put("zlSdk", zlSDKJSONObject);
            JSONObject zlSDKClientLogJSONObject = new JSONObject();
            zlSDKClientLogJSONObject.put("logPrint", getResourceValues(activity, "zl_sdk_client_log_print", "string"));
            zlSDKClientLogJSONObject.put("logUpload", getResourceValues(activity, "zl_sdk_client_log_upload", "string"));
            zlSDKClientLogJSONObject.put("logSave", getResourceValues(activity, "zl_sdk_client_log_save", "string"));
            zlSDKClientLogJSONObject.put("logLevel", getResourceValues(activity, "zl_sdk_client_log_level", "string"));
            resJSONObject.put("zlSdkClient", zlSDKClientLogJSONObject);
            JSONObject loginJSONObject = new JSONObject();
            loginJSONObject.put("clientId", getResourceValues(activity, "zl_login_taptap_client_id", "string"));
            resJSONObject.put("taptap", loginJSONObject);
            JSONObject buglyJSONObject = new JSONObject();
            buglyJSONObject.put("appId", getResourceValues(activity, "zl_bugly_app_id", "string"));
            buglyJSONObject.put("appVersion", getResourceValues(activity, "zl_bugly_app_version", "string"));
            buglyJSONObject.put("appChannel", getResourceValues(activity, "zl_bugly_app_channel", "string"));
            buglyJSONObject.put("enableDebug", getResourceValues(activity, "zl_bugly_enable_debug_model", "bool"));
            resJSONObject.put("bugly", buglyJSONObject);
            JSONObject crashSightJSONObject = new JSONObject();
            // This resource name is upper case, unlike the others. getIdentifier matches names
            // exactly, so changing its case would leave appId empty.
            crashSightJSONObject.put("appId", getResourceValues(activity, "CS_APPID", "string"));
            resJSONObject.put("crashSight", crashSightJSONObject);
            JSONObject reYunJSONObject = new JSONObject();
            reYunJSONObject.put("appKey", getResourceValues(activity, "re_yun_sdk_app_key", "string"));
            reYunJSONObject.put("channelId", getResourceValues(activity, "re_yun_sdk_channel_id", "string"));
            reYunJSONObject.put("debugMode", getResourceValues(activity, "re_yun_sdk_debug_mode", "bool"));
            resJSONObject.put("reYun", reYunJSONObject);
            JSONObject tpnsJSONObject = new JSONObject();
            tpnsJSONObject.put("accessId", getResourceValues(activity, "zl_tpns_access_id", "string"));
            tpnsJSONObject.put("accessKey", getResourceValues(activity, "zl_tpns_access_key", "string"));
            tpnsJSONObject.put("serverSuffix", getResourceValues(activity, "zl_tpns_server_suffix", "string"));
            tpnsJSONObject.put("debugMode", getResourceValues(activity, "zl_tpns_debug_model", "bool"));
            tpnsJSONObject.put("mzAppId", getResourceValues(activity, "zl_tpns_mz_app_id", "string"));
            tpnsJSONObject.put("mzAppKey", getResourceValues(activity, "zl_tpns_mz_app_key", "string"));
            resJSONObject.put("tpns", tpnsJSONObject);
            JSONObject payJSONObject = new JSONObject();
            payJSONObject.put("isSupportWXPay", getResourceValues(activity, "zl_pay_is_support_wx_pay", "bool"));
            payJSONObject.put("isSupportTenPay", getResourceValues(activity, "zl_pay_is_support_ten_pay", "bool"));
            payJSONObject.put("wxAppId", getResourceValues(activity, "zl_pay_wx_app_id", "string"));
            payJSONObject.put("tenAppId", getResourceValues(activity, "zl_pay_ten_app_id", "string"));
            payJSONObject.put("tenAppIdManifestScheme", getResourceValues(activity, "zl_pay_ten_app_id_manifest_scheme", "string"));
            resJSONObject.put("pay", payJSONObject);
            JSONObject shareJSONObject = new JSONObject();
            shareJSONObject.put("wxAppId", getResourceValues(activity, "zl_share_wx_app_id", "string"));
            shareJSONObject.put("tenAppId", getResourceValues(activity, "zl_share_ten_app_id", "string"));
            shareJSONObject.put("tenAppIdManifestScheme", getResourceValues(activity, "zl_share_ten_app_id_manifest_scheme", "string"));
            shareJSONObject.put("wbAppKey", getResourceValues(activity, "zl_share_wb_app_key", "string"));
            shareJSONObject.put("wbRedirectUrl", getResourceValues(activity, "zl_share_wb_redirect_url", "string"));
            shareJSONObject.put("xhsAppKey", getResourceValues(activity, "zl_share_xhs_app_key", "string"));
            shareJSONObject.put("xhsEnableLog", getResourceValues(activity, "zl_share_xhs_enable_log", "bool"));
            resJSONObject.put("share", shareJSONObject);
            JSONObject pangolinJSONObject = new JSONObject();
            pangolinJSONObject.put("appId", getResourceValues(activity, "zl_pangolin_app_id", "string"));
            resJSONObject.put("pangolin", pangolinJSONObject);
            JSONObject rangersAppLogJSONObject = new JSONObject();
            rangersAppLogJSONObject.put("appId", getResourceValues(activity, "zl_rangers_app_log_app_id", "string"));
            rangersAppLogJSONObject.put("channel", getResourceValues(activity, "zl_rangers_app_log_channel", "string"));
            rangersAppLogJSONObject.put("enableLog", getResourceValues(activity, "zl_rangers_app_log_enable_log", "bool"));
            resJSONObject.put("rangersAppLog", rangersAppLogJSONObject);
            JSONObject uniSdkJSONObject = new JSONObject();
            uniSdkJSONObject.put("packageName", activity.getPackageName());
            uniSdkJSONObject.put("version", FennolorSDK.VERSION);
            // CHANNEL_APP_KEY is null until FennolorConfigReader.readChannelInitParams has run; an
            // empty string is reported in that case.
            uniSdkJSONObject.put("zlAppKey", TextUtils.isEmpty(FennolorConfigReader.CHANNEL_APP_KEY) ? "" : FennolorConfigReader.CHANNEL_APP_KEY);
            // Sections are attached to configData only here, after every sub-object is built, so a
            // JSONException thrown earlier makes the method return an empty object rather than a
            // partly filled one.
            configData.put("global", globalJSONObject);
            configData.put("thirdVersion", thirdVersionJSONObject);
            configData.put("daizong", daizongJSONObject);
            configData.put("resource", resJSONObject);
            configData.put("uniSdk", uniSdkJSONObject);
        } catch (JSONException e) {
            Log.w(TAG, "getConfigData exists JSONException", e);
        }
        return configData;
    }

    /**
     * Reads each param element of the asset XML into one JSON pair, taking the key from the
     * element's first attribute and the value from its second, by position and not by attribute
     * name. For example, <param name="a" value="b"/> gives {"a":"b"}, and a later param with the
     * same first attribute overwrites the earlier value.
     */
    private static JSONObject getDaizongConfig(Context context) {
        JSONObject jsonObject = new JSONObject();
        InputStream is = null;
        try {
            is = context.getAssets().open(DAIZONG_CONFIG_PATH);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(is, "UTF-8");
            int evtType = xmlPullParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                // getName returns null for text and document events, so the START_TAG test must
                // stay ahead of equals in the condition, where short-circuiting keeps equals from
                // being called on null.
                String evtName = xmlPullParser.getName();
                if (evtType == XmlPullParser.START_TAG && evtName.equals("param")) {
                    // A param element with fewer than two attributes throws
                    // IndexOutOfBoundsException, which stops parsing early. Pairs stored before it
                    // are kept and returned.
                    jsonObject.put(xmlPullParser.getAttributeValue(0), xmlPullParser.getAttributeValue(1));
                }
                evtType = xmlPullParser.next();
            }
        } catch (IOException | XmlPullParserException | JSONException | IndexOutOfBoundsException e) {
            Log.w(TAG, "getDaizongConfig exists some exceptions", e);
        } finally {
            // is stays null when open failed, so close runs only for a stream that was actually
            // opened. A close failure is only logged and does not change the returned object.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.w(TAG, "getDaizongConfig IOException", e);
                }
            }
        }
        return jsonObject;
    }

    /**
     * Looks up a resource by name and type in the app's own package and returns it as text, with
     * "" as the fallback for any failure.
     */
    private static String getResourceValues(Context context, String resName, String valueType) {
        String value = "";
        try {
            // getIdentifier returns 0 when no resource matches, and the typed getter then throws
            // Resources.NotFoundException, which the catch turns into the empty default. For
            // example, a missing zl_pangolin_app_id string yields "".
            int valueIdentifier = context.getResources().getIdentifier(resName, valueType, context.getPackageName());
            // The switch uses the same type name that was passed to getIdentifier, so valueType
            // must be an Android resource type name. Any other type skips conversion and returns
            // "".
            switch (valueType) {
                case "string":
                    value = context.getResources().getString(valueIdentifier);
                    break;
                case "integer":
                    // Integers are converted with String.valueOf, so a resource value of 42 is
                    // returned as "42".
                    value = String.valueOf(context.getResources().getInteger(valueIdentifier));
                    break;
                case "bool":
                    value = String.valueOf(context.getResources().getBoolean(valueIdentifier));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.w(TAG, "getResourceValues Exception", e);
        }
        return value;
    }
}
