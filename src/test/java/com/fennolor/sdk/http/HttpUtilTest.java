package com.fennolor.sdk.http;

import static org.junit.Assert.assertTrue;

import com.fennolor.stubs.sdkserver.SdkServerStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.net.ServerSocket;
import java.util.Hashtable;

/** HttpUtil against the stand-in SDK server (Conscrypt off, as in the other server tests). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HttpUtilTest {
    private static SdkServerStandIn server;
    private static String baseUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = SdkServerStandIn.start(port);
        baseUrl = "https://localhost:" + port;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void postSyncWithNoParametersReachesTheServer() {
        // the server reads an empty form and refuses the missing appid
        String reply = HttpUtil.httpPostSync(baseUrl + "/api/sig", new Hashtable<String, String>());
        assertTrue(reply, reply.contains("\"10001\""));
    }
}
