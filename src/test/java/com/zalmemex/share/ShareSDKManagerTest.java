package com.zalmemex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;

import com.fennolor.navi.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.Tencent;
import com.xingin.xhssharesdk.core.XhsShareSdk;
import com.zalmemex.share.managers.TenShareManager;
import com.zalmemex.share.managers.WBShareManager;
import com.zalmemex.share.managers.WXShareManager;
import com.zalmemex.share.managers.XHSShareManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Share jobs through ShareSDKManager, initialised and called as FennolorSDK's shareSDKInit and customAction "shareToSDK" do. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real PNG encoding: WeChat refuses thumbnails over 64 KB
public class ShareSDKManagerTest {
    private static final String PROVIDER = "content://com.fennolor.navi.zlShareFileProvider/";
    private Activity activity;
    private final List<Map<String, String>> results = new ArrayList<>();

    @Before
    public void resetProcess() throws Exception {
        // The managers are per-process singletons; each test starts as a fresh process.
        for (Class<?> c : new Class<?>[]{ShareSDKManager.class, TenShareManager.class, WXShareManager.class, WBShareManager.class, XHSShareManager.class}) {
            setStatic(c, "single", null);
        }
        setStatic(WXShareManager.class, "mApi", null);
        setStatic(XhsShareSdk.class, "sAppKey", null);
        setStatic(XhsShareSdk.class, "sResultReceiver", null);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** FennolorSDK.shareSDKInit: ids from the share string resources, authorities pkg + ".zlShareFileProvider". */
    private ShareSDKManager init(boolean withIds) {
        String authorities = activity.getPackageName() + ".zlShareFileProvider";
        HashMap<String, String> params = new HashMap<>();
        params.put("tenAppId", withIds ? string("zl_share_ten_app_id") : "");
        params.put("tenAuthorities", authorities);
        params.put("wxAppId", withIds ? string("zl_share_wx_app_id") : "");
        params.put("wbAppKey", withIds ? string("zl_share_wb_app_key") : "");
        params.put("wbRedirectUrl", string("zl_share_wb_redirect_url"));
        params.put("wbScope", "email");
        params.put("xhsAppKey", withIds ? string("zl_share_xhs_app_key") : "");
        params.put("xhsEnableLog", String.valueOf(activity.getResources().getBoolean(activity.getResources().getIdentifier("zl_share_xhs_enable_log", "bool", activity.getPackageName()))));
        params.put("xhsAuthorities", authorities);
        ShareSDKManager manager = ShareSDKManager.getInstance(activity, params);
        ShareSDKManager.setShareSDKListener(results::add);
        return manager;
    }

    private String string(String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    private static HashMap<String, String> map(String... keyValues) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put(keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    private Map<String, String> lastResult() {
        assertEquals("one result per share", 1, results.size());
        return results.remove(0);
    }

    private static void assertResult(Map<String, String> result, String platform, String state, String errorCode) {
        Map<String, String> expected = map("sharePlatform", platform, "shareState", state);
        if (errorCode != null) {
            expected.put("errorCode", errorCode);
        }
        assertEquals(expected, result);
    }

    private void install(String packageName, int versionCode, Bundle metaData) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = metaData;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private static String pngBase64(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private File externalFile(String name) throws Exception {
        File file = new File(activity.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }


    /** The Bundle's values as text, nested Bundles under "outer.inner" keys. */
    private static Map<String, String> flat(Bundle bundle, String prefix) {
        Map<String, String> m = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                m.putAll(flat((Bundle) value, prefix + key + "."));
            } else {
                m.put(prefix + key, String.valueOf(value));
            }
        }
        return m;
    }

    @Test
    public void qqAndQzoneSharesCarryTheCallersFieldsAndQQsAnswerReachesTheListener() throws Exception {
        install(Tencent.QQ_PACKAGE, 1, null);
        ShareSDKManager manager = init(true);
        String video = externalFile("clip.mp4").getAbsolutePath();
        String image = pngBase64(0xFFFF0000);
        String imagePath = manager.saveImageBase64(activity, image);
        Object[][] cases = {
                // platform, shareType, caller's extra fields, expected request, QQ's answer, expected result
                {"qq", "shareImage", map("shareImage", image, "shareAppName", "Navi", "shareExtInt", "1"),
                        map("req_type", "5", "imageLocalUrl", imagePath, "appName", "Navi", "cflag", "1"), Activity.RESULT_OK, 0, "0", null},
                {"qq", "shareImageText", map("shareTitle", "T", "shareTargetUrl", "http://localhost/t", "shareSummary", "S", "shareImage", image, "shareExtInt", "0"),
                        map("req_type", "1", "title", "T", "targetUrl", "http://localhost/t", "summary", "S", "imageUrl", imagePath, "cflag", "2"), Activity.RESULT_OK, -6, "1", "-6"},
                {"qz", "shareImageText", map("shareTitle", "T", "shareTargetUrl", "http://localhost/t", "shareImages", new JSONArray(Arrays.asList(image)).toString()),
                        map("req_type", "1", "title", "T", "targetUrl", "http://localhost/t", "imageUrl", "[" + imagePath + "]"), Activity.RESULT_CANCELED, 0, "2", null},
                {"qz", "sharePublishMood", map("shareSummary", "mood", "shareExtraScene", "scene", "shareCallBack", "cb"),
                        map("req_type", "3", "summary", "mood", "extMap.hulian_extra_scene", "scene", "extMap.hulian_call_back", "cb"), Activity.RESULT_OK, 0, "0", null},
                {"qz", "shareVideo", map("shareSummary", "v", "shareVideoPath", video),
                        map("req_type", "4", "summary", "v", "videoPath", video), Activity.RESULT_OK, 0, "0", null},
        };
        for (Object[] c : cases) {
            HashMap<String, String> params = map("sharePlatform", (String) c[0], "shareType", (String) c[1]);
            params.putAll((Map<String, String>) c[2]);
            manager.shareToSDK(activity, params);

            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            Intent request = started.intent;
            assertEquals(Tencent.QQ_PACKAGE, request.getPackage());
            Map<String, String> sent = flat(request.getExtras(), "");
            for (Map.Entry<String, String> e : ((Map<String, String>) c[3]).entrySet()) {
                assertEquals(c[0] + " " + c[1] + " " + e.getKey(), e.getValue(), sent.get(e.getKey()));
            }
            Intent answer = new Intent().putExtra(Tencent.KEY_ERROR_CODE, (int) c[5]);
            manager.onActivityResult(started.requestCode, (int) c[4], answer);
            assertResult(lastResult(), (String) c[0], (String) c[6], (String) c[7]);
        }
    }

    /** What WeChat gets: the fields of the SendMessageToWX.Req rebuilt from the started intent. */
    private static Map<String, String> wxRequest(Intent intent) {
        SendMessageToWX.Req req = new SendMessageToWX.Req(intent.getExtras());
        Map<String, String> m = map("scene", String.valueOf(req.scene), "title", req.message.title, "description", req.message.description,
                "thumb", String.valueOf(req.message.thumbData != null && req.message.thumbData.length > 0));
        Object media = req.message.mediaObject;
        if (media instanceof WXTextObject) m.put("text", ((WXTextObject) media).text);
        if (media instanceof WXImageObject) m.put("imagePath", ((WXImageObject) media).imagePath);
        if (media instanceof WXWebpageObject) m.put("webpageUrl", ((WXWebpageObject) media).webpageUrl);
        if (media instanceof WXVideoObject) m.put("videoUrl", ((WXVideoObject) media).videoUrl);
        return m;
    }

    /** WeChat answers by starting the app's wxapi.WXEntryActivity through the OpenSDK's own message channel. */
    private void wxAnswers(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(activity, args);
        Intent toEntry = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), toEntry.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, toEntry).create();
    }

    @Test
    public void weChatSharesCarryTheCallersFieldsAndWeChatsAnswerComesThroughWXEntryActivity() throws Exception {
        Bundle wxMeta = new Bundle();
        wxMeta.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 654314752);
        install("com.tencent.mm", 2000, wxMeta);
        ShareSDKManager manager = init(true);
        String image = pngBase64(0xFF00FF00);
        String md5Name = new File(manager.saveImageBase64(activity, image)).getName();
        Object[][] cases = {
                // shareType, caller's fields, expected request, WeChat's errCode, expected result
                {"shareText", map("shareSummary", "hello", "shareTitle", "T", "shareScene", "1"),
                        map("scene", "1", "title", "T", "description", "hello", "thumb", "false", "text", "hello"), 0, "0", null},
                {"shareImage", map("shareImage", image),
                        map("scene", "0", "title", null, "description", null, "thumb", "true", "imagePath", PROVIDER + "zl_share_data/" + md5Name), -2, "2", null},
                {"shareWeb", map("shareWebPageUrl", "http://localhost/page", "shareTitle", "T", "shareSummary", "S", "shareThumbDataResName", "weibosdk_empty_failed", "shareScene", "2"),
                        map("scene", "2", "title", "T", "description", "S", "thumb", "true", "webpageUrl", "http://localhost/page"), -3, "1", "-3"},
                {"shareVideo", map("shareVideoUrl", "http://localhost/v.mp4", "shareTitle", "T", "shareSummary", "S"),
                        map("scene", "0", "title", "T", "description", "S", "thumb", "false", "videoUrl", "http://localhost/v.mp4"), 0, "0", null},
        };
        for (Object[] c : cases) {
            HashMap<String, String> params = map("sharePlatform", "wx", "shareType", (String) c[0]);
            params.putAll((Map<String, String>) c[1]);
            manager.shareToSDK(activity, params);

            Intent request = shadowOf(activity.getApplication()).getNextStartedActivity();
            assertEquals("com.tencent.mm", request.getComponent().getPackageName());
            assertEquals(c[0].toString(), c[2], wxRequest(request));
            wxAnswers((int) c[3]);
            assertResult(lastResult(), "wx", (String) c[4], (String) c[5]);
        }

        // shareImageText hands the image to WeChat's own share screen and reports success at once.
        manager.shareToSDK(activity, map("sharePlatform", "wx", "shareType", "shareImageText", "shareImage", image, "shareSummary", "S", "shareScene", "1"));
        Intent imageText = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", imageText.getComponent().getClassName());
        assertEquals("S", imageText.getStringExtra("Kdescription"));
        assertTrue(imageText.hasExtra(Intent.EXTRA_STREAM));
        assertResult(lastResult(), "wx", "0", null);

        // WeChat answering into a fresh process: WXEntryActivity builds the manager with the app's WeChat app id.
        setStatic(WXShareManager.class, "single", null);
        setStatic(WXShareManager.class, "mApi", null);
        WXShareManager.wxAppId = null;
        wxAnswers(0);
        assertEquals(string("zl_share_wx_app_id"), WXShareManager.wxAppId);
        assertResult(lastResult(), "wx", "0", null);
    }
}
