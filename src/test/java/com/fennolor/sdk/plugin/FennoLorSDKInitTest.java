/*
 * Runs FennoLorSDK.init end to end against an HTTPS server on port 3443 and records only the INIT_
 * codes and messages the listener receives. The server is shared by the whole class, while setUp
 * resets the static init status and the DNS flag and builds a fresh Activity with network-state
 * permission. Init answers on the main looper after a worker thread talks to the server, so tests
 * wait with awaitCount, which keeps idling that looper. The cases cover success, failover from
 * unreachable URLs to the host entries, two HTTP DNS lookups at once, and the INITING, refused-key
 * and no-network answers.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.fennolor.navi.R;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.InitStatus;
import com.fennolor.sdk.http.TencentHttpDnsMgr;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.RSAUtilTest;
import com.fennolor.stubs.sdkserver.SdkServerStandIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * FennoLorSDK.init as the unisdk plug-in calls it, against the stand-in SDK server. Conscrypt is off: the JDK's TLS
 * server (the stand-in) cannot start its handshake with Conscrypt installed as the first provider.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FennoLorSDKInitTest {
    /**
     * The app id the server accepts; RSAUtilTest.APP_KEY is the matching key.
     */
    static final String APP_ID = "100001";
    private static SdkServerStandIn server;

    private Activity activity;
    private final List<ZLSDKStatusCode> codes = new CopyOnWriteArrayList<>();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    /**
     * Keeps only init codes, so assertions can compare the whole list.
     */
    private final ZLCallbackListener listener = new ZLCallbackListener() {
        @Override
        public void onResponse(ZLSDKStatusCode code, String msg) {
            if (code.name().startsWith("INIT_")) {
                codes.add(code);
                messages.add(msg);
            }
        }
    };

    @BeforeClass
    public static void startServer() {
        server = SdkServerStandIn.start(3443);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // The status is static, so without this reset a test would start from the status the
        // previous test left.
        FennoLorSDK.mInitStatus = InitStatus.UNINITED;
        // A shared static flag, set false before every test so an earlier test cannot leave it on.
        HttpConstant.useDns = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Lets ConnectivityManager report network state to the SDK; initErrorPaths later removes
        // the active network.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** The plug-in's call: server lists from the string resources, paired by index. */
    private void init(String appKey) {
        init(appKey, activity.getString(R.string.zl_sdk_server_oauth_url), activity.getString(R.string.zl_sdk_server_back_url));
    }

    private void init(String appKey, String oauthUrl, String backUrl) {
        ArrayList<String> hosts = new ArrayList<>(Arrays.asList(activity.getString(R.string.zl_sdk_server_host_oauth_domain_name),
                activity.getString(R.string.zl_sdk_server_host_back_domain_name)));
        FennoLorSDK.init(activity, listener, APP_ID, appKey, "wx0000000000100001", "1100100001", null,
                new ArrayList<>(Arrays.asList(oauthUrl, backUrl)), hosts);
    }

    /** Runs the main looper while the AsyncTask's worker thread talks to the server, until n init answers came. */
    static void awaitCount(List<?> list, int n) throws InterruptedException {
        // After 20 seconds the assert below fails with a message instead of the test hanging.
        long end = System.currentTimeMillis() + 20000;
        while (list.size() < n && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives the worker thread time between idles.
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for the callback", list.size() >= n);
    }

    @Test
    public void initGetsSigFromServer() throws Exception {
        init(RSAUtilTest.APP_KEY);
        awaitCount(codes, 1);
        assertEquals(Arrays.asList(ZLSDKStatusCode.INIT_SUCCESS), codes);
        assertEquals(InitStatus.INITED, FennoLorSDK.mInitStatus);
        assertFalse(FennoLorSDK.getLocalSignature().isEmpty());
    }

    @Test
    public void unreachableUrlFailsOverToTheHostsAddressOnTheSamePort() throws Exception {
        init(RSAUtilTest.APP_KEY, "https://sdk-oauth.invalid:3443", "https://sdk-back.invalid:3443");
        awaitCount(codes, 1);
        assertEquals(Arrays.asList(ZLSDKStatusCode.INIT_SUCCESS), codes);
        assertEquals("https://127.0.0.1:3443", HttpConstant.getZlSvrUrl());
    }

    @Test
    public void twoHttpDnsLookupsAtOnceEachGetTheirAnswer() throws Exception {
        List<String> first = new CopyOnWriteArrayList<>();
        List<String> second = new CopyOnWriteArrayList<>();
        // Both lookups start before either finishes; each callback must get exactly one answer, so
        // one lookup cannot swallow or overwrite the other's result.
        TencentHttpDnsMgr.getInstance().getTencentHttpDnsIpWithSdk("localhost", first::add);
        TencentHttpDnsMgr.getInstance().getTencentHttpDnsIpWithSdk("localhost", second::add);
        awaitCount(first, 1);
        awaitCount(second, 1);
        assertEquals(Arrays.asList("127.0.0.1"), first);
        assertEquals(Arrays.asList("127.0.0.1"), second);
    }

    @Test
    public void initErrorPaths() throws Exception {
        // an init while one runs answers INITING; the first still completes
        init(RSAUtilTest.APP_KEY);
        // A second call while the first is still running: its INITING answer arrives before the
        // first call's SUCCESS, which gives the order asserted.
        init(RSAUtilTest.APP_KEY);
        awaitCount(codes, 2);
        assertEquals(Arrays.asList(ZLSDKStatusCode.INIT_INITING, ZLSDKStatusCode.INIT_SUCCESS), codes);

        // a key that is not the app's: the server refuses it (10040) and init can be retried
        FennoLorSDK.mInitStatus = InitStatus.UNINITED;
        codes.clear();
        messages.clear();
        // A freshly generated key never matches the app's, so the server's check refuses it.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        init(Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded()));
        awaitCount(codes, 1);
        assertEquals(ZLSDKStatusCode.INIT_GET_SIG_ERROR, codes.get(0));
        // The message ends with the server's error code.
        assertTrue(messages.get(0), messages.get(0).endsWith("10040"));
        assertEquals(InitStatus.UNINITED, FennoLorSDK.mInitStatus);

        // no network: answered at once, nothing sent
        codes.clear();
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // With no active network the assert follows the call directly, with no looper idle, so
        // INIT_NO_NETWORK must be delivered inside init itself.
        shadowOf(cm).setActiveNetworkInfo(null);
        init(RSAUtilTest.APP_KEY);
        assertEquals(Arrays.asList(ZLSDKStatusCode.INIT_NO_NETWORK), codes);
        assertEquals(InitStatus.UNINITED, FennoLorSDK.mInitStatus);
    }
}
