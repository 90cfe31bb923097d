package com.fennolor.sdk.http;

import static org.junit.Assert.assertEquals;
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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

    @Test
    public void asyncCallsOffTheMainThreadAnswerTheListenerWithAnError() throws Exception {
        final List<String> answers = new CopyOnWriteArrayList<>();
        final HttpResponseListener listener = new HttpResponseListener() {
            @Override
            public void onResponse(String response) {
                answers.add("response " + response);
            }

            @Override
            public void onError(String errorKey) {
                answers.add("error " + errorKey);
            }
        };
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.httpPostAsync(baseUrl + "/api/sig", new Hashtable<String, String>(), listener);
                HttpUtil.httpGetAsync(baseUrl + "/newusercenter/getusercenterjsp", new Hashtable<String, String>(), listener);
            }
        });
        worker.start();
        worker.join();
        assertEquals(answers.toString(), 2, answers.size());
        assertTrue(answers.toString(), answers.get(0).startsWith("error ") && answers.get(1).startsWith("error "));
    }
}
