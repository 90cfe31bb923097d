/*
 * Runs the SDK's pay paths and user-centre page against the local server that Player runs. The
 * server is started once per class, with standard output copied into serverLog so that the bill
 * cancellations it prints can be awaited. Before each test, setUp clears the pay singletons, inits
 * the SDK, signs out and moves the device clock forward. signIn, pay and cashier then bring up the
 * cashier activity. js calls the page's JavaScript bridge as the page script would. weChatAnswers
 * and qqAnswers deliver the pay apps' replies to the callback activities. Every result the
 * listener gets is appended to results in order, so awaitResult counts from one across a whole
 * test.
 */
package com.fennolor.sdk.view;

import static com.fennolor.sdk.view.Player.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.fennolor.navi.tenapi.TenPayCallbackActivity;
import com.fennolor.navi.wxapi.WXPayEntryActivity;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.plugin.ZLUserCenterWebActivity;
import com.fennolor.sdk.view.activities.ZLPayActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zalmemex.pay.PaySDKManager;
import com.zalmemex.pay.managers.AliPayManager;
import com.zalmemex.pay.managers.TenPayManager;
import com.zalmemex.pay.managers.WXPayManager;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.security.Provider;
import java.security.Security;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The game's pay calls, the cashier page, the pay apps' answers, sandbox pay and the user-centre page. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PayTest {
    /**
     * Holds the real standard output so the copying stream can still write to it and down can put
     * it back.
     */
    private static final PrintStream console = System.out;
    /** What the stand-in server printed (it prints each cancelled bill). */
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    /** Every pay result the game got, as "STATUS {sorted map}". */
    private final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * The TreeMap sorts the info keys, so expected strings have a fixed order, e.g. errorCode,
     * then orderId, then payType.
     */
    private final ZLPayCallbackListener listener = (code, info) -> results.add(code + " " + new TreeMap<>(info));

    @BeforeClass
    public static void up() throws Exception {
        // Each byte goes both to the console and to serverLog; autoflush is on so printed lines
        // are not held back.
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                serverLog.write(b);
            }
        }, true));
        // Output is redirected before the server starts, so everything it prints from the start is
        // captured.
        startServer();
    }

    @AfterClass
    public static void down() {
        stopServer();
        // Standard output is restored only after the server has stopped, so its last prints still
        // land in serverLog.
        System.setOut(console);
    }

    @Before
    public void setUp() throws Exception {
        // a fresh process (the pay singletons would keep the context of an earlier test)
        for (Class<?> type : new Class<?>[]{PaySDKManager.class, AliPayManager.class, WXPayManager.class, TenPayManager.class}) {
            // Sets each non-final static field of these classes to null, so the pay classes hold
            // no objects built with an earlier test's context.
            resetStatic(type);
        }
        init();
        FennoLorSDK.logout(); // the game starts with nobody signed in
        // a device has been up for a while (the Alipay SDK refuses a pay within seconds of boot as a repeat)
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
    }

    private void signIn(String phone) {
        // call returns the last matching callback, so a LOGIN_SUCCESS left from an earlier sign-in
        // would end the wait at once; clearing makes it wait for this one.
        calls.clear();
        FennoLorSDK.start(game);
        await("the sign-in page", () -> screen() != null);
        // With a current account the SDK opens the saved-accounts page; tapping the other-account
        // link reaches the first sign-in page that signInBySms works on.
        if (FennoLorSDK.getAccountInfo().getCurAccount() != null) { // the saved-accounts page
            tapOnScreen("zl_sdk_again_sign_fragment_other_account_login");
        }
        signInBySms(phone);
        awaitCall("LOGIN_SUCCESS");
    }

    private void pay(String orderId, String amount) {
        // Product, currency, server "1", callback URL, role "7" and extension JSON are fixed; only
        // the order id and amount vary. idle then lets the SDK's toast or started screen appear.
        FennoLorSDK.pay(game, "gems60", "Gems", orderId, amount, "CNY", "1", "https://localhost/cb", "7", "{\"ApplyOrderIdExt\":\"x\"}", listener);
        idle();
    }

    private ZLPayActivity cashier(String orderId) {
        pay(orderId, "600");
        // await polls top, which idles, so the cashier activity the SDK started is built before it
        // is looked for.
        await("the cashier page", () -> top(ZLPayActivity.class) != null);
        return top(ZLPayActivity.class);
    }

    private static String url(Activity activity) {
        return shadowOf(find(activity.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    /** The page calls its JavaScript bridge. */
    private static void js(Activity activity, String bridge, String method, String... args) throws Exception {
        // getJavascriptInterface returns the object registered under the bridge name. Every public
        // method with the given name is invoked with the string arguments, and idle then runs
        // whatever the call posted.
        Object target = shadowOf(find(activity.getWindow().getDecorView(), WebView.class)).getJavascriptInterface(bridge);
        for (Method candidate : target.getClass().getMethods()) {
            if (candidate.getName().equals(method)) {
                candidate.setAccessible(true);
                candidate.invoke(target, (Object[]) args);
            }
        }
        idle();
    }

    /** Waits for the next pay result as time passes on the device (the pay SDKs wait on the clock). */
    private String awaitResult(int count) {
        await("pay result " + count, () -> {
            // Each poll moves the device clock by 200 ms so the pay SDKs' timers can fire. count
            // is one-based: awaitResult(2) waits for two results and returns the second.
            ShadowSystemClock.advanceBy(Duration.ofMillis(200));
            return results.size() >= count;
        });
        return results.get(count - 1);
    }

    private void awaitCancelled(String billId, String cancelType) {
        // Waits for the server to print a line such as bill <id> cancelled (4000).
        await("bill " + billId + " cancelled", () -> serverLog.toString().contains("bill " + billId + " cancelled (" + cancelType + ")"));
    }

    /** WeChat answers the pay request: its result intent to this app's WXPayEntryActivity. */
    private static void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        // The response fields are written into the bundle, and the same token string goes into the
        // bundle and into args.
        resp.errCode = errCode;
        resp.prepayId = "wx-prepay";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The message targets this app's WXPayEntryActivity. It is sent through a context whose
        // package name reads as the WeChat app, so it looks as if that app sent it.
        args.targetPkgName = "com.fennolor.navi";
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = bundle;
        MMessageActV2.send(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // idle builds the activity that the send started, so its result reaches the listener.
        idle();
    }

    /** Mobile QQ answers through the callback scheme the server handed out. */
    private static void qqAnswers(String scheme, int retCode, String serialNumber) {
        // The intent carries a return code, an empty message on success and "failed" otherwise,
        // the bill id as serialNumber, and a total fee of 600, the amount cashier always uses.
        Intent answer = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://pay")).setClass(RuntimeEnvironment.getApplication(), TenPayCallbackActivity.class)
                .putExtra("retCode", retCode).putExtra("retMsg", retCode == 0 ? "" : "failed").putExtra("apiName", "pay")
                .putExtra("serialNumber", serialNumber).putExtra("transactionId", "qq-tx").putExtra("totalFee", "600");
        // The callback activity is built here directly rather than through idle; it must finish at
        // once after handling the answer.
        TenPayCallbackActivity activity = Robolectric.buildActivity(TenPayCallbackActivity.class, answer).setup().get();
        assertTrue(activity.isFinishing());
        idle();
    }

    @Test
    public void alipayOnTheCashierPageRunsThroughTheAlipaySdk() throws Exception {
        signIn("13900000004");
        ZLPayActivity cashier = cashier("order-ali");
        String page = url(cashier);
        // The cashier URL must carry each of these query parts, including the signed-in openid,
        // the current token and payflag=0.
        for (String part : new String[]{"/get_new_payjsp_with_openid?", "order_id=order-ali", "product_id=gems60", "amount=600",
                "openid=" + FennoLorSDK.getAccountInfo().getCurAccount().getUserId(), "token=" + FennoLorSDK.getAccessToken(), "payflag=0"}) {
            assertTrue(page, page.contains(part));
        }
        // as on a device, whose BouncyCastle RSA cipher tells its block size (the JDK's tells 0, and the Alipay SDK's
        // block-wise encryption then never ends)
        Provider bouncyCastle = Security.getProvider("BC");
        // The existing BC provider, or a new one, is put first so its RSA cipher is picked ahead
        // of the JDK's.
        Security.removeProvider("BC");
        Security.insertProviderAt(bouncyCastle != null ? bouncyCastle : new BouncyCastleProvider(), 1);
        try {
            js(cashier, "payment", "callPaymentType", "alipay");
            // without the Alipay app and with no way to Alipay's servers, the SDK answers 4000 (order not paid)
            assertEquals("PAY_FAIL {errorCode={4000}, orderId=order-ali, payType=ali}", awaitResult(1));
        } finally {
            // Removes the inserted provider and re-adds the earlier one if there was one, so later
            // code does not keep the reordering.
            Security.removeProvider("BC");
            if (bouncyCastle != null) {
                Security.addProvider(bouncyCastle);
            }
        }
        // A failed pay closes the cashier.
        assertNull(top(ZLPayActivity.class));
        // The bill id comes from the SDK's current pay info, and the server logs the bill as
        // cancelled with type 4000.
        awaitCancelled(FennoLorSDK.get_curPayInfo().get("bill_id"), "4000");
    }

    @Test
    public void weChatAndQqWalletAnswerAsWithoutTheirAppsAndTheirResultsReachTheGame() throws Exception {
        signIn("13900000005");
        ZLPayActivity cashier = cashier("order-wx");
        js(cashier, "payment", "callPaymentType", "wechatpay");
        // Without the WeChat or QQ app the SDK only shows a toast and reports nothing to the game,
        // as results stays empty.
        assertEquals(string("error_get_wxpayapp_info"), toast());
        js(cashier, "payment", "callPaymentType", "tenpay");
        assertEquals(string("error_get_tenpayapp_info"), toast());
        assertTrue(results.isEmpty());

        // The SDK still holds order-wx after the failed launch, so a WeChat answer of 0 arrives as
        // PAY_SUCCESS for it and the cashier closes; -2 gives PAY_CANCEL and -1 gives PAY_FAIL
        // with that code.
        weChatAnswers(0);
        assertEquals("PAY_SUCCESS {orderId=order-wx, payType=wx}", awaitResult(1));
        assertNull(top(ZLPayActivity.class));
        // results is never cleared here, so the second and third answers are the second and third
        // results.
        js(cashier("order-wx2"), "payment", "callPaymentType", "wechatpay");
        weChatAnswers(-2);
        assertEquals("PAY_CANCEL {orderId=order-wx2, payType=wx}", awaitResult(2));
        js(cashier("order-wx3"), "payment", "callPaymentType", "wechatpay");
        weChatAnswers(-1);
        assertEquals("PAY_FAIL {errorCode=-1, orderId=order-wx3, payType=wx}", awaitResult(3));
    }

    @Test
    public void qqWalletBillGoesToMobileQqAndItsAnswersReachTheGameAndTheServer() throws Exception {
        // With a package named as mobile QQ installed, the tenpay button sends a request to that
        // app instead of showing the missing-app toast.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        signIn("13900000006");
        ZLPayActivity cashier = cashier("order-qq");
        assertTrue(url(cashier).contains("payflag=0"));
        js(cashier, "payment", "callPaymentType", "tenpay");
        // The request has no component, so idle files it in otherApps instead of starting it.
        await("the pay request to mobile QQ", () -> !otherApps.isEmpty());
        Intent request = otherApps.get(0);
        assertEquals("com.tencent.mobileqq", request.getPackage());
        // appId matches the QQ app id that init passes to the SDK.
        assertEquals("1100100001", request.getStringExtra("appId"));
        String billId = request.getStringExtra("serialNumber");
        // The request's serialNumber is the bill id of the current pay, which the answer must
        // echo.
        assertEquals(billId, FennoLorSDK.get_curPayInfo().get("bill_id"));
        qqAnswers(request.getStringExtra("callbackScheme"), 0, billId);
        assertEquals("PAY_SUCCESS {orderId=order-qq, payType=qq}", awaitResult(1));

        // Cleared so the next wait sees only the second request.
        otherApps.clear();
        js(cashier("order-qq2"), "payment", "callPaymentType", "tenpay");
        await("the second pay request", () -> !otherApps.isEmpty());
        String second = otherApps.get(0).getStringExtra("serialNumber");
        // The callback scheme is written out here instead of read from the request; return code -1
        // ends as PAY_CANCEL and the server logs the bill as cancelled with type -1.
        qqAnswers("qwallet1100100001", -1, second);
        assertEquals("PAY_CANCEL {orderId=order-qq2, payType=qq}", awaitResult(2));
        awaitCancelled(second, "-1");
    }

    @Test
    public void theCallbackActivitiesOfAFreshProcessJustClose() {
        // no pay ran in this process: nothing waits for the apps' answers
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(TenPayCallbackActivity.class, new Intent().putExtra("retCode", 0)).setup().get().isFinishing());
    }

    @Test
    public void orderChecksRefuseBadOrdersAndABadCashierStart() throws Exception {
        // With nobody signed in, pay shows the no-user toast and reports errorCode 2.
        pay("order-0", "600");
        assertEquals(string("error_pay_nouser"), toast());
        signIn("13900000004");
        // An empty order id and a non-numeric amount both give errorCode 3; toast only shows the
        // latest, so a single toast check follows.
        pay("", "600");
        pay("order-2", "six");
        assertEquals(string("parameter_error"), toast());
        assertEquals("[PAY_FAIL {errorCode=2, orderId=order-0, payType=android}, PAY_FAIL {errorCode=3, orderId=, payType=android}, "
                + "PAY_FAIL {errorCode=3, orderId=order-2, payType=android}]", results.toString());
        // This order, with an empty extension, becomes the SDK's current pay; the results list is
        // cleared right after, so only the bad cashier start is checked.
        FennoLorSDK.pay(game, "gems60", "Gems", "order-3", "600", "CNY", "1", "https://localhost/cb", "7", "", listener);
        results.clear();
        // the cashier started without its order
        ZLPayActivity bad = Robolectric.buildActivity(ZLPayActivity.class, new Intent(game, ZLPayActivity.class)).setup().get();
        // Started without an order, the cashier finishes at once and reports errorCode 4 with an
        // empty order id.
        assertTrue(bad.isFinishing());
        assertEquals("[PAY_FAIL {errorCode=4, orderId=, payType=android}]", results.toString());
    }

    @Test
    public void sandboxPayDeliversToSandboxAccountsOnly() {
        // With nobody signed in isSandboxAccount answers 2. The account on 13800000003 answers 0
        // and gets its sandbox delivery; the one on 13900000004 answers 1 and the server refuses
        // with 10021.
        assertEquals(2, FennoLorSDK.isSandboxAccount());
        // Map.of gives an immutable map, so the order is copied into a mutable HashMap.
        HashMap<String, String> order = new HashMap<>(Map.of("orderId", "order-sb", "productId", "gems60", "serverId", "1",
                "callbackUrl", "https://localhost/cb", "roleId", "7"));
        signIn("13800000003");
        assertEquals(0, FennoLorSDK.isSandboxAccount());
        FennoLorSDK.sandboxPay(game, order, listener);
        assertEquals("PAY_SUCCESS {orderId=order-sb, payType=android}", awaitResult(1));
        FennoLorSDK.logout();
        signIn("13900000004");
        assertEquals(1, FennoLorSDK.isSandboxAccount());
        FennoLorSDK.sandboxPay(game, order, listener);
        assertEquals("PAY_FAIL {errorCode=10021, orderId=order-sb, payType=server}", awaitResult(2));
    }

    @Test
    public void userCentreOpensWithThePlayersTokenAndItsBridgeWorks() throws Exception {
        // Before sign-in the user centre only shows a toast and starts no activity.
        FennoLorSDK.startUserCenter();
        idle();
        assertEquals(string("info_please_use_function_after_login"), toast());
        assertNull(top(ZLUserCenterWebActivity.class));
        signIn("13900000008");
        String openid = FennoLorSDK.getAccountInfo().getCurAccount().getUserId();
        String token = FennoLorSDK.getAccessToken();
        FennoLorSDK.startUserCenter();
        await("the user centre", () -> top(ZLUserCenterWebActivity.class) != null);
        ZLUserCenterWebActivity centre = top(ZLUserCenterWebActivity.class);
        // The page URL carries the signed-in player's token and openid.
        assertTrue(url(centre), url(centre).contains("/newusercenter/getusercenterjsp?") && url(centre).contains("token=" + token)
                && url(centre).contains("openid=" + openid));

        // The bridge call passes its arguments as strings. The SDK then reports
        // REFRESH_ACCOUNT_INFO with the new token and email, and takes the new token as its own
        // access token.
        js(centre, "usercenter", "updateTokenToClient", openid, "139****0008", "2", "38", "new-token", "13900000008", "p8@example.com", "");
        JSONObject refreshed = new JSONObject(awaitCall("REFRESH_ACCOUNT_INFO"));
        assertEquals("new-token", refreshed.getString("token"));
        assertEquals("p8@example.com", refreshed.getString("email"));
        assertEquals("new-token", FennoLorSDK.getAccessToken());
        js(centre, "usercenter", "close");
        assertNull(top(ZLUserCenterWebActivity.class));

        // The page for a given API path is opened with the refreshed token, which shows the
        // refresh was kept.
        FennoLorSDK.startUserCenterWithAPI("/newusercenter/getbindrealnamejsp");
        await("the real-name page", () -> top(ZLUserCenterWebActivity.class) != null);
        centre = top(ZLUserCenterWebActivity.class);
        assertTrue(url(centre), url(centre).contains("/newusercenter/getbindrealnamejsp?") && url(centre).contains("token=new-token"));
        // The bridge's sign-out reports ACCOUNT_WRITE_OFF and leaves isSandboxAccount at 2, the
        // value seen with nobody signed in.
        js(centre, "usercenter", "KoreaHTLogoutAccount");
        awaitCall("ACCOUNT_WRITE_OFF");
        assertEquals(2, FennoLorSDK.isSandboxAccount());
    }

    @Test
    public void inDnsModeTheCashierAndUserCentrePagesLoadOverHttps() throws Exception {
        // the server's name failed and HTTPDNS gave its address, as after a failed /api/sig: the SDK goes on at the address
        HttpConstant.changeNextUrl(new HttpConstant.UrlCallback() {
            @Override
            public void onNext() {
            }

            @Override
            public void onFinish() {
            }
        });
        try {
            await("the address from HTTPDNS", () -> HttpConstant.getZlSvrUrlArr().size() == 2);
            assertEquals("https://127.0.0.1:" + port, HttpConstant.getZlSvrUrl());
            signIn("13900000009");
            FennoLorSDK.startUserCenter();
            await("the user centre", () -> top(ZLUserCenterWebActivity.class) != null);
            String centre = url(top(ZLUserCenterWebActivity.class));
            js(top(ZLUserCenterWebActivity.class), "usercenter", "close");
            for (String page : new String[]{centre, url(cashier("order-dns"))}) {
                assertTrue(page, page.startsWith("https://127.0.0.1:" + port + "/"));
                // the server's certificate holds for its address, as for the SDK's own calls there
                try (InputStream in = new URL(page).openStream()) {
                    assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<html"));
                }
            }
        } finally {
            // Turns DNS mode off even on failure, so later tests use the host name again.
            HttpConstant.useDns = false;
        }
    }

    /** Clears a pay class's singletons and static state, as a fresh process has them. */
    private static void resetStatic(Class<?> type) throws IllegalAccessException {
        // Only static fields that are not final are touched, and each is set to null.
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }
}
