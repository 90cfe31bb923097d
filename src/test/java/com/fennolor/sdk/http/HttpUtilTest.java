/*
 * Exercises HttpUtil over HTTPS against the server on Player's port. The sync post must bring back
 * the server's own refusal, which proves an empty form still reaches it. The async calls run from
 * a plain thread. Each must reach its listener with an error exactly once before that thread ends.
 */
package com.fennolor.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennolor.sdk.view.Player;

import org.junit.Test;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** HttpUtil against the stand-in SDK server that Player starts. */
public class HttpUtilTest extends Player {
    private static String baseUrl() {
        return "https://localhost:" + port;
    }

    @Test
    public void postSyncWithNoParametersReachesTheServer() {
        // the server reads an empty form and refuses the missing appid
        String reply = HttpUtil.httpPostSync(baseUrl() + "/api/sig", new Hashtable<String, String>());
        // Passing reply as the message prints the whole body if the expected code is missing.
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
                HttpUtil.httpPostAsync(baseUrl() + "/api/sig", new Hashtable<String, String>(), listener);
                HttpUtil.httpGetAsync(baseUrl() + "/newusercenter/getusercenterjsp", new Hashtable<String, String>(), listener);
            }
        });
        worker.start();
        // join is the only wait: both answers are expected by the time the thread ends, with no
        // looper run.
        worker.join();
        assertEquals(answers.toString(), 2, answers.size());
        // The post's answer is expected first and the get's second, both errors.
        assertTrue(answers.toString(), answers.get(0).startsWith("error ") && answers.get(1).startsWith("error "));
    }
}
