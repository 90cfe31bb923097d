/*
 * Checks that BuglyManager starts nothing when no Bugly app id can be found through the app's
 * context. NoSettingsActivity changes only the package name that its application context reports.
 * With Bugly not started, setUserId, postException and the crash callback are expected to have no
 * effect, and Bugly's static getters still give "unknown".
 */
package com.zalmemex.bugly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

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

/** A sandbox of its own (see BuglyManagerTest; the package list only has to differ from its), where Bugly is not started yet. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.zalmemex.bugly", "com.zalmemex.crashsight"})
public class BuglyManagerNoAppIdTest {
    /** An app whose resources have no zl_bugly_app_id. */
    public static class NoSettingsActivity extends Activity {
        @Override
        public Context getApplicationContext() {
            // Wraps the real application context and changes only getPackageName; everything else
            // is passed through to the wrapped context.
            return new ContextWrapper(super.getApplicationContext()) {
                @Override
                public String getPackageName() {
                    return "com.example.nosettings";
                }
            };
        }
    }

    @Test
    public void withoutAppIdBuglyIsNotStartedAndCallsAreIgnored() throws Exception {
        Activity activity = Robolectric.buildActivity(NoSettingsActivity.class).setup().get();
        final List<String> handled = new CopyOnWriteArrayList<>();
        BuglyManager manager = BuglyManager.getInstance(activity, null, new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int type, String errorType, String errorMessage, String stack) {
                handled.add(errorType);
                return null;
            }
        });
        manager.setUserId("user-7");
        manager.postException(4, "GameError", "boss fight failed", "at Boss.fight", new HashMap<String, String>());
        // A fixed half-second wait gives any callback run off the test thread time to arrive
        // before asserting that none did. The list is copy-on-write and the callback synchronized
        // for the same reason.
        Thread.sleep(500);
        // Bugly's answers while it is not started
        assertEquals("unknown", CrashReport.getAppID());
        assertEquals("unknown", CrashReport.getUserId());
        assertTrue(handled.isEmpty());
    }
}
