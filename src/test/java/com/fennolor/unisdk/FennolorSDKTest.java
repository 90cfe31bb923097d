/*
 * Runs FennolorSDK the way a game does: bound to a Robolectric Activity, initialised, then driven
 * through login, logout, pay and customAction. Every callback to the game is written as a string
 * into results. A local server is started once for the class on port 3443, and the Player helpers
 * drive the sign-in pages against it. Before each test, bind() resets the SDK's static state and
 * binds a new instance, so each test calls init() before anything else. Tests wait for a callback
 * by its prefix and mostly compare the whole string.
 */
package com.fennolor.unisdk;

import static com.fennolor.sdk.view.Player.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Looper;

import com.fennolor.sdk.constant.InitStatus;
import com.fennolor.sdk.constant.UserExtInfoConstant;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.view.Player;
import com.fennolor.stubs.sdkserver.SdkServerStandIn;
import com.tencent.bugly.crashreport.CrashReport;
import com.zalmemex.trackingio.ReYunTrackingIOManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * FennolorSDK as the game drives it: bound to the game's Activity, against the stand-in server on the
 * port the app's settings name.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FennolorSDKTest {
    /**
     * Callbacks can be added from other threads while the test streams over the list;
     * CopyOnWriteArrayList allows both without a ConcurrentModificationException.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private FennolorSDK sdk;
    private Activity activity;

    @BeforeClass
    public static void up() {
        // Bugly's uploads go to a closed local port instead of its server.
        CrashReport.setServerUrl("http://127.0.0.1:9/rqd/async");
        // Shared by every test in the class and stopped in down(); Player.port is set to the same
        // port for the helpers.
        Player.server = SdkServerStandIn.start(3443);
        Player.port = 3443;
    }

    @AfterClass
    public static void down() {
        stopServer();
    }

    @Before
    public void bind() throws Exception {
        // A new game process: the SDK's process-wide state starts over.
        setStatic(FennolorSDK.class, "mIsInitThird", false);
        FennoLorSDK.mInitStatus = InitStatus.UNINITED;
        Field stack = FennoLorSDK.class.getDeclaredField("activityStack");
        stack.setAccessible(true);
        ((Stack<?>) stack.get(null)).clear();
        // Granted before the Activity and the SDK are created, so the SDK may read the network
        // state.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new FennolorSDK();
        sdk.bindActivity(activity, new SDKInterface.ResultCallBack() {
            public void onInit(HashMap<String, String> result) { results.add("onInit " + result); }
            public void onLoginSuccess(String userId, String token, String msg) { results.add("onLoginSuccess " + userId + " " + token); }
            public void onLogoutSuccess() { results.add("onLogoutSuccess"); }
            // The TreeMap sorts the keys, so a pay result prints in a fixed order and can be
            // compared whole.
            public void onPay(HashMap<String, String> result) { results.add("onPay " + new TreeMap<>(result)); }
            // Other actions are recorded as the action name and then the params map; a HashMap
            // prints in no set order, so tests check these with contains.
            public void onExtAction(String name, HashMap<String, String> params) { results.add(name + " " + params); }
        });
    }

    /**
     * Writes a static field that may be private; the null target works only because the field is
     * static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private void awaitResult(String prefix) {
        await(prefix, () -> results.stream().anyMatch(r -> r.startsWith(prefix)));
    }

    private String result(String prefix) {
        awaitResult(prefix);
        // Returns the latest matching entry: reduce keeps the second of each pair, so with two
        // onPay entries the later one wins.
        return results.stream().filter(r -> r.startsWith(prefix)).reduce((a, b) -> b).get();
    }

    private void init() {
        sdk.init();
        assertEquals("onInit {flag=0}", result("onInit"));
    }

    @Test
    public void initReportsSuccessOnce() {
        init();
        assertTrue(sdk.isInit());
        // A second init on an initialised SDK must not call onInit again; idle() is called before
        // counting so that a late second call would be included.
        sdk.init();
        idle();
        assertEquals(1, results.stream().filter(r -> r.startsWith("onInit")).count());
    }

    @Test
    public void oaidReachesTheDeviceActiveReport() throws Exception {
        init();
        // The SDK's event log under the app's external files directory, read as UTF-8.
        File events = new File(activity.getExternalFilesDir(null), "daizong_events.log");
        await("the device-active report of the OAID", () -> {
            try {
                return events.exists() && new String(Files.readAllBytes(events.toPath()), "UTF-8").contains("dzLogDeviceActive\t1003");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        String log = new String(Files.readAllBytes(events.toPath()), "UTF-8");
        // The device-active entry tagged 1 must come earlier in the file than the step report
        // tagged 1001.
        assertTrue(log.indexOf("dzLogDeviceActive\t1\t") < log.indexOf("dzLogStepLogReport\t1001"));
    }

    @Test
    public void loginAndLogoutReachTheGame() {
        init();
        sdk.login();
        await("the first sign-in page", () -> screen() != null);
        signInBySms("13900000003");
        String login = result("onLoginSuccess");
        String openid = FennoLorSDK.getAccountInfo().getCurAccount().getUserId();
        // The game sees the user id with $acme appended and the access token with $sdk$1.0$100001
        // appended; getAccount() holds the same token.
        assertEquals("onLoginSuccess " + openid + "$acme " + FennoLorSDK.getAccessToken() + "$sdk$1.0$100001", login);
        assertEquals(sdk.getAccount().getToken(), FennoLorSDK.getAccessToken() + "$sdk$1.0$100001");

        sdk.logout();
        assertEquals("onLogoutSuccess", result("onLogoutSuccess"));
        // After logout, isSandboxAccount reports 2, the same value the isSandboxAccount custom
        // action returns.
        assertEquals(2, FennoLorSDK.isSandboxAccount());
    }

    @Test
    public void payFailuresReachTheGameWithNumericFlags() {
        init();
        // ext is not JSON here; the result comes back with errorCode=3 and flag=3, its keys in
        // TreeMap order.
        HashMap<String, String> order = new HashMap<>(Map.of("productId", "p1", "productName", "Gems", "orderNum", "o1",
                "price", "600", "serverId", "1", "callbackUrl", "https://localhost/cb", "roleId", "7", "ext", "not json"));
        sdk.pay(order);
        assertEquals("onPay {errorCode=3, flag=3, orderId=o1, payType=android}", result("onPay"));

        // Cleared so result() picks the onPay of the second order.
        results.clear();
        order.put("ext", "{\"ApplyOrderIdExt\":\"x\"}");
        sdk.pay(order);
        // A JSON ext with ApplyOrderIdExt still ends with flag=3; the whole string is the failure
        // message.
        assertTrue(result("onPay"), result("onPay").contains("flag=3"));
    }

    @Test
    public void refreshedAccountReachesTheGame() {
        init();
        // The refresh reaches the game as onRefreshAccountInfo, with both values suffixed as at
        // login: t9 becomes t9$sdk$1.0$100001 and 42 becomes 42$acme.
        FennoLorSDK.refreshAccountInfoCallBack(Map.of("token", "t9", "userid", "42"));
        String refresh = result("onRefreshAccountInfo");
        assertTrue(refresh, refresh.contains("token=t9$sdk$1.0$100001") && refresh.contains("userId=42$acme"));
    }

    @Test
    public void customActionsHandledByThePlugIn() {
        init();
        // These actions are answered directly as return values, so the callback is left null.
        assertEquals(Build.VERSION.RELEASE, sdk.customAction("getOSVersion", new HashMap<>(), null));
        assertEquals("1528", sdk.customAction("getSdkSvnVersion", new HashMap<>(), null));
        assertEquals("2", sdk.customAction("isSandboxAccount", new HashMap<>(), null));
        sdk.customAction("setUserAuanyExtInfo", new HashMap<>(Map.of("extinfo", "{\"vip\":1}")), null);
        assertEquals("{\"vip\":1}", UserExtInfoConstant.getUserAuanyExtInfoStr());
    }

    @Test
    public void bindRealNameKeepsTheIdNumberAndNameOutOfTheLog() {
        init();
        sdk.customAction("bindRealName", new HashMap<>(Map.of("idCard", "110101199003070011", "trueName", "李雷")),
                (name, result) -> results.add(name + " " + new TreeMap<>(result)));
        // Before any login the call is refused at once with retCode -4.
        assertEquals("onBindRealName {errorMsg=user not login, retCode=-4}", result("onBindRealName"));
        results.clear();
        sdk.login();
        await("the first sign-in page", () -> screen() != null);
        signInBySms("13900000005");
        result("onLoginSuccess");
        sdk.customAction("bindRealName", new HashMap<>(Map.of("idCard", "110101199003070011", "trueName", "李雷")),
                (name, result) -> results.add(name + " " + new TreeMap<>(result)));
        awaitResult("onBindRealName");
        // ShadowLog holds what went through android.util.Log during the test; no message may
        // contain the ID number or the name passed in.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("110101199003070011") || item.msg.contains("李雷"));
        }
    }

    @Test
    public void reYunPayAndOrderWithoutAnAmountAreRecorded() {
        init();
        sdk.customAction("reYunEventUpload", new HashMap<>(Map.of("operateName", "pay", "transactionId", "t1")), null);
        sdk.customAction("reYunEventUpload", new HashMap<>(Map.of("operateName", "order", "transactionId", "t2")), null);
        // Advances the main looper by five seconds so the queued uploads reach the tracking
        // manager.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        List<String> events = ReYunTrackingIOManager.getInstance().recorded();
        // With no amount given, the amount is recorded as 0.0 and the types as null.
        assertTrue(events.toString(), events.contains("payment transactionId=t1,paymentType=null,currencyType=null,currencyAmount=0.0 {operateName=pay}")
                && events.contains("order transactionId=t2,currencyType=null,currencyAmount=0.0 {operateName=order}"));
    }

    @Test
    public void customActionsOutsideThePlugIn() {
        init();
        // The package name and the installed app count come back as strings, and an unknown action
        // returns an empty string.
        assertEquals("com.fennolor.navi", sdk.customAction("getPackageName", new HashMap<>(), null));
        assertEquals("0", sdk.customAction("getInstalledAppNum", new HashMap<>(), null));
        assertEquals("", sdk.customAction("noSuchAction", new HashMap<>(), null));
    }
}
