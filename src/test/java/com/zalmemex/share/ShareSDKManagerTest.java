/*
 * Exercises ShareSDKManager against the real QQ, WeChat, Weibo and Xiaohongshu SDK classes under
 * Robolectric, with each app present only as a package installed in the shadow PackageManager.
 * Before each test, the managers' static singletons and FileProvider's cache are cleared. init
 * builds the manager from string resources, and share passes a params map to shareToSDK. A test
 * reads the started intent back into the platform's own request type and answers the way that app
 * would: by activity result, through WXEntryActivity, or by broadcast. It then expects exactly one
 * result map. Case tables hold each row's fields, expected request, answer and expected state.
 */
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.fennolor.navi.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.Tencent;
import com.xingin.xhssharesdk.XhsShareSdkTools;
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
import java.io.IOException;
import java.io.OutputStream;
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
    /**
     * The content URI prefix that FileProvider gives for the share authority. Expected WeChat and
     * Weibo paths are built on it plus the zl_share_data or zl_share_files folder and the file
     * name.
     */
    private static final String PROVIDER = "content://com.fennolor.navi.zlShareFileProvider/";
    private Activity activity;
    private ShareSDKManager manager;
    /**
     * Filled by the listener set in init; expectResult asserts that it holds one map and clears it
     * after each share.
     */
    private final List<Map<String, String>> results = new ArrayList<>();

    @Before
    public void resetProcess() throws Exception {
        // The managers are per-process singletons; each test starts as a fresh process.
        for (Class<?> c : new Class<?>[]{ShareSDKManager.class, TenShareManager.class, WXShareManager.class, WBShareManager.class, XHSShareManager.class}) {
            // Each manager keeps its instance in the static field single. Nulling it means the
            // next getInstance in this test does not find the previous test's instance.
            setStatic(c, "single", null);
        }
        // The WeChat API object and Xiaohongshu's app key and result receiver are also static, and
        // would otherwise carry over between tests.
        setStatic(WXShareManager.class, "mApi", null);
        setStatic(XhsShareSdk.class, "sAppKey", null);
        setStatic(XhsShareSdk.class, "sResultReceiver", null);
        // FileProvider keeps each authority's roots for the process; each test has its own external files dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Built after the cache is cleared, so FileProvider resolves roots against this activity's
        // external files dir.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * getDeclaredField finds only fields declared on c itself, so the name must be declared there
     * and not inherited.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** FennolorSDK.shareSDKInit: ids from the share string resources, authorities pkg + ".zlShareFileProvider". */
    private void init(boolean withIds) {
        String authorities = activity.getPackageName() + ".zlShareFileProvider";
        HashMap<String, String> params = new HashMap<>();
        // withIds false passes empty ids for every platform, which
        // checksBeforeSharingReportTheirErrorCodes expects to leave each platform uninitialised.
        params.put("tenAppId", withIds ? string("zl_share_ten_app_id") : "");
        params.put("tenAuthorities", authorities);
        params.put("wxAppId", withIds ? string("zl_share_wx_app_id") : "");
        params.put("wbAppKey", withIds ? string("zl_share_wb_app_key") : "");
        // The Weibo redirect URL always comes from resources, even when the ids are left empty.
        params.put("wbRedirectUrl", string("zl_share_wb_redirect_url"));
        params.put("wbScope", "email");
        params.put("xhsAppKey", withIds ? string("zl_share_xhs_app_key") : "");
        // Read from a bool resource and passed as the text "true" or "false".
        params.put("xhsEnableLog", String.valueOf(activity.getResources().getBoolean(activity.getResources().getIdentifier("zl_share_xhs_enable_log", "bool", activity.getPackageName()))));
        params.put("xhsAuthorities", authorities);
        manager = ShareSDKManager.getInstance(activity, params);
        // The listener is static on ShareSDKManager and is set after getInstance; results::add
        // keeps each reported map in order.
        ShareSDKManager.setShareSDKListener(results::add);
    }

    /** customAction("shareToSDK", params): the params map goes to shareToSDK as given. */
    private void share(String platform, String shareType, Object fields) {
        // sharePlatform and shareType go in first and the caller's fields after, so a field with
        // either key would replace them.
        HashMap<String, String> params = map("sharePlatform", platform, "shareType", shareType);
        params.putAll((Map<String, String>) fields);
        manager.shareToSDK(activity, params);
    }

    private String string(String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    /**
     * Pairs consecutive arguments as key and value. An odd count throws
     * ArrayIndexOutOfBoundsException at the last key, and no arguments give an empty map.
     */
    private static HashMap<String, String> map(String... keyValues) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put(keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    /** The one result the listener got since the last call. */
    private void expectResult(String platform, String state, Object errorCode) {
        // assertEquals on the whole list means the manager must report exactly one map with
        // exactly these keys: an extra key, a missing report or a second report all fail.
        // errorCode is expected only when the case gives one.
        Map<String, String> expected = map("sharePlatform", platform, "shareState", state);
        if (errorCode != null) {
            expected.put("errorCode", (String) errorCode);
        }
        assertEquals(Arrays.asList(expected), results);
        results.clear();
    }

    private void install(String packageName, int versionCode, Bundle metaData) {
        install(packageName, versionCode, metaData, null);
    }

    /**
     * sourceDir and publicSourceDir both point at the given file, so either lookup reaches it;
     * with no file, both stay null.
     */
    private void install(String packageName, int versionCode, Bundle metaData, String sourceDir) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = metaData;
        info.applicationInfo.sourceDir = sourceDir;
        info.applicationInfo.publicSourceDir = sourceDir;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private static String pngBase64(int color) {
        // An 8x8 single-colour bitmap compressed to PNG and then base64-encoded without line
        // breaks, the form in which the share params carry images.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private File externalFile(String name) throws Exception {
        // The three bytes are never checked; the asserts compare only the file's path or URI.
        File file = new File(activity.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /** The Bundle's values as text, nested Bundles under "outer.inner" keys. */
    private static Map<String, String> flat(Bundle bundle, String prefix) {
        // Recurses into nested Bundles with the key plus a dot as the prefix, so a case can expect
        // extMap.hulian_extra_scene. Other values go through String.valueOf, so a null value reads
        // "null".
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
        // Only the QQ package is installed, yet the qz cases also go to it, as the started
        // intent's package assert requires.
        install(Tencent.QQ_PACKAGE, 1, null);
        init(true);
        String video = externalFile("clip.mp4").getAbsolutePath();
        String image = pngBase64(0xFFFF0000);
        // The path returned here is expected to match the one the share writes for the same image,
        // so the expected imageLocalUrl and imageUrl can be built before sharing.
        String imagePath = manager.saveImageBase64(activity, image);
        // c[4] is the activity result code, c[5] the Tencent.KEY_ERROR_CODE extra, c[6] the
        // expected shareState and c[7] the expected errorCode or null. Traced through the rows: OK
        // with 0 gives state 0; OK with -6 gives state 1 with errorCode -6; a canceled result
        // gives state 2. shareExtInt 1 is expected as cflag 1 and 0 as cflag 2.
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
            share((String) c[0], (String) c[1], c[2]);

            // Each share must start exactly one activity for a result. Its requestCode is handed
            // back unchanged to onActivityResult, the way QQ's answer would come back.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Tencent.QQ_PACKAGE, started.intent.getPackage());
            Map<String, String> sent = flat(started.intent.getExtras(), "");
            // Only the keys a case lists are compared; other extras that the SDK adds are ignored.
            for (Map.Entry<String, String> e : ((Map<String, String>) c[3]).entrySet()) {
                assertEquals(c[0] + " " + c[1] + " " + e.getKey(), e.getValue(), sent.get(e.getKey()));
            }
            Intent answer = new Intent().putExtra(Tencent.KEY_ERROR_CODE, (int) c[5]);
            manager.onActivityResult(started.requestCode, (int) c[4], answer);
            expectResult((String) c[0], (String) c[6], c[7]);
        }
    }

    /** What WeChat gets: the fields of the SendMessageToWX.Req rebuilt from the started intent. */
    private static Map<String, String> wxRequest(Intent intent) {
        // Rebuilds the request with the OpenSDK's own Bundle constructor, so the test sees what
        // WeChat would parse. thumb is true when any thumbnail bytes are present, and only the
        // media field matching the object's type is added.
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
        // The answer is built the way WeChat's own would be: the Resp serialised into a Bundle, a
        // token key added, and the whole sent through MMessageActV2 to this package.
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
        // The send is expected to start WXEntryActivity. create() runs its onCreate, which must
        // deliver the answer to the listener before the next expectResult.
        Intent toEntry = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), toEntry.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, toEntry).create();
    }

    @Test
    public void weChatSharesCarryTheCallersFieldsAndWeChatsAnswerComesThroughWXEntryActivity() throws Exception {
        Bundle wxMeta = new Bundle();
        wxMeta.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 654314752);
        install("com.tencent.mm", 2000, wxMeta);
        init(true);
        String image = pngBase64(0xFF00FF00);
        // Only the file name is kept, because WeChat is expected to get the image as a provider
        // URI under zl_share_data rather than as a file path.
        String md5Name = new File(manager.saveImageBase64(activity, image)).getName();
        // c[3] is WeChat's errCode, and c[4] and c[5] are the expected state and errorCode: 0
        // gives 0, -2 gives 2, and -3 gives 1 with errorCode -3. scene is 0 when shareScene is
        // absent. thumb is false for text, and for video without a shareThumbDataResName.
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
            share("wx", (String) c[0], c[1]);

            // getNextStartedActivity removes the intent it returns, so each case reads only its
            // own request.
            Intent request = shadowOf(activity.getApplication()).getNextStartedActivity();
            assertEquals("com.tencent.mm", request.getComponent().getPackageName());
            assertEquals(c[0].toString(), c[2], wxRequest(request));
            wxAnswers((int) c[3]);
            expectResult("wx", (String) c[4], c[5]);
        }

        // shareImageText hands the image to WeChat's own share screen and reports success at once.
        share("wx", "shareImageText", map("shareImage", image, "shareSummary", "S", "shareScene", "1"));
        Intent imageText = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", imageText.getComponent().getClassName());
        assertEquals("S", imageText.getStringExtra("Kdescription"));
        assertTrue(imageText.hasExtra(Intent.EXTRA_STREAM));
        expectResult("wx", "0", null);

        // WeChat answering into a fresh process: WXEntryActivity builds the manager with the app's WeChat app id.
        setStatic(WXShareManager.class, "single", null);
        setStatic(WXShareManager.class, "mApi", null);
        // wxAppId is public and static, so it is nulled directly rather than by reflection.
        WXShareManager.wxAppId = null;
        wxAnswers(0);
        assertEquals(string("zl_share_wx_app_id"), WXShareManager.wxAppId);
        expectResult("wx", "0", null);
    }

    @Test
    public void weChatSharesWhoseImageCannotBeReadReportTheirErrorCodes() throws Exception {
        Bundle wxMeta = new Bundle();
        wxMeta.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 654314752);
        install("com.tencent.mm", 2000, wxMeta);
        init(true);
        // The gallery insert of shareImageText fails: the device's storage is full.
        shadowOf(activity.getApplication().getContentResolver()).setNextDatabaseIdForInserts(0);
        // Every write, and close as well, on the registered media URI throws IOException, so
        // copying the image into the gallery cannot complete.
        shadowOf(activity.getApplication().getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/1"), new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }

            @Override
            public void close() throws IOException {
                write(0);
            }
        });
        // Each row is reported with platform android and state 1, the same form the pre-share
        // checks use, with the row's expected code.
        Object[][] cases = {
                // shareType, caller's fields, expected error code
                {"shareImage", map("shareImagePath", externalFile("notes.png").getPath()), "10"},
                {"shareWeb", map("shareWebPageUrl", "http://localhost/page", "shareThumbDataResName", "no_such_drawable"), "14"},
                {"shareVideo", map("shareVideoUrl", "http://localhost/v.mp4", "shareThumbDataResName", "no_such_drawable"), "14"},
                {"shareImageText", map("shareImage", pngBase64(0xFF00FF00), "shareSummary", "S"), "9"},
        };
        for (Object[] c : cases) {
            share("wx", (String) c[0], c[1]);
            expectResult("android", "1", c[2]);
        }
    }

    /** Weibo: the package, its SDK identity service, and its weibo_for_sdk.json (the API level the Weibo SDK reads). */
    private void installWeibo() throws Exception {
        // Builds a minimal apk holding only assets/weibo_for_sdk.json and points the package's
        // source dir at it. It then registers a service with the sdkidentity action and the
        // default category, so a query for that action finds a Weibo service on the device.
        File apk = new File(activity.getCacheDir(), "weibo.apk");
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("assets/weibo_for_sdk.json"));
            zip.write("{\"support_api\":10800}".getBytes("UTF-8"));
            zip.closeEntry();
        }
        install("com.sina.weibo", 1, null, apk.getPath());
        ComponentName service = new ComponentName("com.sina.weibo", "com.sina.weibo.SdkIdentityService");
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(service);
        IntentFilter filter = new IntentFilter("com.sina.weibo.action.sdkidentity");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForService(service, filter);
    }

    /** What Weibo gets: the WeiboMultiMessage rebuilt from the intent the Weibo SDK started. */
    private static Map<String, String> wbRequest(Intent intent) {
        // readFromBundle fills only the objects present in the extras, and each null object adds
        // no key. A case's expected map must therefore list exactly the keys its share type sends.
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.readFromBundle(intent.getExtras());
        Map<String, String> m = new HashMap<>();
        if (message.textObject != null) m.put("text", message.textObject.text);
        if (message.imageObject != null) m.put("image", String.valueOf(message.imageObject.imageData.length > 0));
        if (message.mediaObject instanceof WebpageObject) {
            WebpageObject web = (WebpageObject) message.mediaObject;
            m.putAll(map("title", web.title, "description", web.description, "actionUrl", web.actionUrl, "defaultText", web.defaultText,
                    "thumb", String.valueOf(web.thumbData != null && web.thumbData.length > 0)));
        }
        if (message.videoSourceObject != null) m.put("video", String.valueOf(message.videoSourceObject.videoPath));
        if (message.multiImageObject != null) m.put("images", String.valueOf(message.multiImageObject.imageList));
        return m;
    }

    /** The Weibo SDK drops a share started within 5 s of the last one; the test shares faster than a user. */
    private static void weiboForgetsLastShareTime() throws Exception {
        // Reads mIWBAPI from what getInstance returns when given nulls, then sets E to 0 on the
        // object held in its field t. The cases call this before every Weibo share, after init has
        // run.
        Field api = WBShareManager.class.getDeclaredField("mIWBAPI");
        api.setAccessible(true);
        Object wbapi = api.get(WBShareManager.getInstance(null, null, null, null));
        Field share = wbapi.getClass().getDeclaredField("t");
        share.setAccessible(true);
        Object shareHandler = share.get(wbapi);
        shareHandler.getClass().getField("E").setLong(shareHandler, 0);
    }

    /** A Weibo-sharing Activity that keeps the intents it starts for a result. */
    public static class RecordingActivity extends Activity {
        /**
         * Intents are recorded before super runs, so the test can count the starts made on this
         * activity while the shadow also records them.
         */
        final List<Intent> startedForResult = new ArrayList<>();

        @Override
        public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
            startedForResult.add(intent);
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Test
    public void weiboReportsPathsOutsideTheSharedFoldersAndSharesFromTheActivityItIsGiven() throws Exception {
        installWeibo();
        init(true);
        // The cache dir lies outside the external files dir. The multi-image share of this path
        // expects code 9, and the video share expects 12.
        File outside = new File(activity.getCacheDir(), "clip.mp4");
        Files.write(outside.toPath(), new byte[]{1, 2, 3});
        share("wb", "shareMultipleImage", map("shareImagePaths", new JSONArray(Arrays.asList(outside.getPath())).toString()));
        expectResult("android", "1", "9");
        share("wb", "shareVideo", map("shareVideoPath", outside.getPath()));
        expectResult("android", "1", "12");

        // The game's first Activity has finished; the share starts from the one it is given now.
        activity.finish();
        RecordingActivity current = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        manager.shareToSDK(current, map("sharePlatform", "wb", "shareType", "shareText", "shareSummary", "hello"));
        // Exactly one start on current shows that the share used the activity passed to
        // shareToSDK, and not the finished one from init.
        assertEquals(1, current.startedForResult.size());
        ShadowActivity.IntentForResult started = shadowOf(current).getNextStartedActivityForResult();
        // RESULT_OK with _weibo_resp_errcode 0 is expected to report state 0 with no errorCode.
        manager.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtra("_weibo_resp_errcode", 0));
        expectResult("wb", "0", null);
    }

    @Test
    public void weiboSharesCarryTheCallersFieldsAndWeibosAnswerComesThroughOnActivityResult() throws Exception {
        installWeibo();
        init(true);
        String image = pngBase64(0xFF0000FF);
        String imageName = new File(manager.saveImageBase64(activity, image)).getName();
        String video = externalFile("clip.mp4").getAbsolutePath();
        // c[3] is Weibo's _weibo_resp_errcode: 0 gives state 0, 1 gives 2, and 2 gives 1 with
        // errorCode 2. Video and multi-image are expected as provider URIs under zl_share_files,
        // while shareImage and shareImageText send the image bytes.
        Object[][] cases = {
                // shareType, caller's fields, expected request, Weibo's answer code, expected result
                {"shareText", map("shareSummary", "hello"), map("text", "hello"), 0, "0", null},
                {"shareImage", map("shareImage", image), map("image", "true"), 1, "2", null},
                {"shareImageText", map("shareSummary", "S", "shareImage", image), map("text", "S", "image", "true"), 2, "1", "2"},
                {"shareWeb", map("shareTitle", "T", "shareDesc", "D", "shareThumbDataResName", "weibosdk_empty_failed", "shareWebPageUrl", "http://localhost/p", "shareSummary", "S"),
                        map("title", "T", "description", "D", "actionUrl", "http://localhost/p", "defaultText", "S", "thumb", "true"), 0, "0", null},
                {"shareVideo", map("shareVideoPath", video), map("video", PROVIDER + "zl_share_files/clip.mp4"), 0, "0", null},
                {"shareMultipleImage", map("shareImages", new JSONArray(Arrays.asList(image)).toString()),
                        map("images", "[" + PROVIDER + "zl_share_files/" + imageName + "]"), 0, "0", null},
        };
        for (Object[] c : cases) {
            // Called on every pass, not only the first, because every case shares straight after
            // the last.
            weiboForgetsLastShareTime();
            share("wb", (String) c[0], c[1]);

            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(c[0].toString(), c[2], wbRequest(started.intent));
            manager.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtra("_weibo_resp_errcode", (int) c[3]));
            expectResult("wb", (String) c[4], c[5]);
        }
    }

    @Test
    public void xiaohongshuSharesCarryTheCallersFieldsAndTheAppsAnswerReachesTheListener() throws Exception {
        install(XhsShareSdkTools.XHS_PACKAGE, 1, null);
        init(true);
        String image = pngBase64(0xFFFFFF00);
        // Both the image and the video are expected as provider URIs under zl_share_files.
        String imageUri = PROVIDER + "zl_share_files/" + new File(manager.saveImageBase64(activity, image)).getName();
        String videoUri = PROVIDER + "zl_share_files/" + externalFile("clip.mp4").getName();
        // The same clip.mp4 that externalFile wrote, given as an absolute path, so its URI matches
        // videoUri.
        String video = new File(activity.getExternalFilesDir(null), "clip.mp4").getAbsolutePath();
        // c[3] and c[4] go in the result broadcast as the new and old error codes. 0 and 0 give
        // state 0, the second pair gives 2, and the third gives 1 with errorCode taken from the
        // new code.
        Object[][] cases = {
                // shareType, caller's fields, expected note, the app's new and old codes, expected result
                {"shareImageText", map("shareTitle", "T", "shareSummary", "S", "shareImages", new JSONArray(Arrays.asList(image)).toString()),
                        map("title", "T", "content", "S", "images", "[" + imageUri + "]"), 0, 0, "0", null},
                {"shareVideo", map("shareTitle", "T", "shareSummary", "S", "shareVideoPath", video, "shareImage", image),
                        map("title", "T", "content", "S", "video", videoUri, "cover", imageUri), -20400003, -10000013, "2", null},
                {"shareImageText", map("shareTitle", "T"), map("title", "T"), -20400004, -10000014, "1", "-20400004"},
        };
        for (Object[] c : cases) {
            share("xhs", (String) c[0], c[1]);

            Intent request = shadowOf(activity.getApplication()).getNextStartedActivity();
            assertEquals(XhsShareSdkTools.XHS_PACKAGE, request.getPackage());
            Map<String, String> note = flat(request.getExtras(), "");
            for (Map.Entry<String, String> e : ((Map<String, String>) c[2]).entrySet()) {
                assertEquals(c[0] + " " + e.getKey(), e.getValue(), note.get(e.getKey()));
            }
            // The answer is a broadcast to this package that echoes the session id the request
            // carried. Idling the main looper delivers it before expectResult runs.
            activity.sendBroadcast(new Intent(XhsShareSdk.ACTION_SHARE_RESULT).setPackage(activity.getPackageName())
                    .putExtra(XhsShareSdk.EXTRA_SESSION_ID, note.get(XhsShareSdk.EXTRA_SESSION_ID))
                    .putExtra(XhsShareSdk.EXTRA_NEW_ERROR_CODE, (int) c[3])
                    .putExtra(XhsShareSdk.EXTRA_OLD_ERROR_CODE, (int) c[4]));
            shadowOf(Looper.getMainLooper()).idle();
            expectResult("xhs", (String) c[5], c[6]);
        }
    }

    @Test
    public void checksBeforeSharingReportTheirErrorCodes() throws Exception {
        String[] platforms = {"qq", "qz", "wx", "wb", "xhs"};
        // Platform ids missing: nothing is initialised (17 QQ, 18 QZone, 19 WeChat, 20 Weibo, 22 Xiaohongshu).
        init(false);
        // Indexed in step with platforms, so each platform's own code is expected.
        String[] noneInit = {"17", "18", "19", "20", "22"};
        for (int i = 0; i < platforms.length; i++) {
            share(platforms[i], "shareText", map("shareSummary", "S"));
            expectResult("android", "1", noneInit[i]);
        }
        // No sharePlatform, or one the SDK does not know: 1.
        manager.shareToSDK(activity, map("shareType", "shareText"));
        expectResult("android", "1", "1");
        // map() with no arguments adds no fields beyond the platform and type.
        share("fb", "shareText", map());
        expectResult("android", "1", "1");

        // Initialised, but no app installed on the device: 16.
        resetProcess();
        init(true);
        for (String platform : platforms) {
            share(platform, "shareText", map("shareSummary", "S"));
            expectResult("android", "1", "16");
        }

        // Apps installed: a missing required key, or an image that is not base64 (so no image path), gives that key's code.
        install(Tencent.QQ_PACKAGE, 1, null);
        install("com.tencent.mm", 2000, null);
        installWeibo();
        install(XhsShareSdkTools.XHS_PACKAGE, 1, null);
        // Each row carries just enough to fail one check. For example, qq shareImageText with only
        // shareTargetUrl expects 3, while with only shareTitle it expects 6.
        Object[][] cases = {
                {"qq", "shareImage", map("shareImage", "not base64!"), "7"},
                {"qq", "shareImageText", map("shareTargetUrl", "http://localhost/t"), "3"},
                {"qq", "shareImageText", map("shareTitle", "T"), "6"},
                {"qz", "shareImageText", map("shareTitle", "T"), "6"},
                {"qq", "", map(), "2"},
                {"wx", "shareText", map(), "4"},
                {"wx", "shareImage", map("shareImage", "not base64!"), "7"},
                {"wx", "shareWeb", map(), "13"},
                {"wx", "shareVideo", map(), "11"},
                {"wx", "shareMusic", map(), "15"},
                {"wb", "shareWeb", map("shareTitle", "T"), "5"},
                {"wb", "shareImage", map("shareImagePath", "/no/such.png"), "9"},
                {"xhs", "shareImageText", map("shareImagePaths", "not json"), "8"},
        };
        for (Object[] c : cases) {
            share((String) c[0], (String) c[1], c[2]);
            expectResult("android", "1", c[3]);
        }
    }

    @Test
    public void saveImageBase64WritesTheDecodedImageOnceAndReusesIt() throws Exception {
        init(false);
        // 10000 bytes of i*31, kept to its low byte, so the content is not an image. The file is
        // expected to hold exactly the decoded bytes and not a re-encoded PNG.
        byte[] image = new byte[10000];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 31);
        }
        // Base64.DEFAULT inserts line breaks, so the decoder must accept wrapped input.
        String base64 = Base64.encodeToString(image, Base64.DEFAULT);
        File saved = new File(manager.saveImageBase64(activity, base64));
        assertEquals(new File(activity.getExternalFilesDir(null), saved.getName()), saved);
        // The name is 32 lowercase hex characters plus .png. Saving the same base64 again returns
        // the same path, and different bytes give a different one.
        assertTrue(saved.getName().matches("[0-9a-f]{32}\\.png"));
        assertTrue(Arrays.equals(image, Files.readAllBytes(saved.toPath())));

        // Backdating lastModified to 1000 ms and finding it unchanged after the second save shows
        // that the file was reused and not written again.
        saved.setLastModified(1000);
        assertEquals(saved.getPath(), manager.saveImageBase64(activity, base64));
        assertEquals(1000, saved.lastModified());
        assertNotEquals(saved.getPath(), manager.saveImageBase64(activity, Base64.encodeToString(new byte[]{1}, Base64.DEFAULT)));
    }
}
