/*
 * Starts BuglyManager from an activity whose resources carry Bugly settings. Bugly's static
 * getters then confirm that the app id, version and channel came from those resources. The test
 * also sets a user id and user data, logs a line and posts one exception. The crash callback
 * records each exception it handles as "type: message @ stack", and the test polls for that record
 * before asserting.
 */
package com.zalmemex.bugly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Bugly starts once per class loader and keeps its first set-up; the extra instrumented package
 * gives this test a sandbox of its own, so a Bugly started by another test does not count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zalmemex.bugly")
public class BuglyManagerTest {
    @Test
    public void setsUpFromResourcesAndPostsExceptionToBugly() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // uploads go to a closed local port instead of Bugly's server
        CrashReport.setServerUrl("http://127.0.0.1:9/rqd/async");
        final List<String> handled = new CopyOnWriteArrayList<>();
        // The callback is synchronized and the list copy-on-write, since the record may be added
        // from a thread other than the test's.
        BuglyManager manager = BuglyManager.getInstance(activity, null, new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int type, String errorType, String errorMessage, String stack) {
                handled.add(errorType + ": " + errorMessage + " @ " + stack);
                return null;
            }
        });
        assertEquals("your_bugly_app_id", CrashReport.getAppID());
        assertEquals("1.0.5", CrashReport.getAppVer());
        assertEquals("navi", CrashReport.getAppChannel());
        assertEquals("4.1.9.3", BuglyManager.getVersion(activity));

        manager.setUserId("user-7");
        manager.putUserData(activity, "level", "3");
        BuglyManager.BuglyLogUpload.i("Boss", "fight starts");
        manager.postException(4, "GameError", "boss fight failed", "at Boss.fight(Boss.lua:12)", new HashMap<String, String>());
        // Polls in 100 ms steps for at most 50 rounds, about five seconds, and stops as soon as
        // one record has arrived.
        for (int i = 0; i < 50 && handled.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("user-7", CrashReport.getUserId());
        assertEquals("3", CrashReport.getUserData(activity, "level"));
        // Exactly one record is expected. startsWith leaves room for text after the stack while
        // still requiring the type, message and stack exactly as posted.
        assertEquals(1, handled.size());
        assertTrue(handled.get(0), handled.get(0).startsWith("GameError: boss fight failed @ at Boss.fight(Boss.lua:12)"));
    }
}
