/*
 * Starts CrashSightManager from an activity and posts one exception and one warning log. It then
 * reads the list that CrashReport.recorded() returns and checks that each expected call appears
 * there with its arguments. Each assertion prints the whole list as its failure message.
 */
package com.zalmemex.crashsight;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.uqm.crashsight.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashSightManagerTest {
    @Test
    public void startsWithAppIdFromResourcesAndPostsException() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The false argument reaches initCrashReport as debug=false, as the expected recorded line
        // shows.
        CrashSightManager manager = CrashSightManager.getInstance(activity, false);
        manager.postException(4, "GameError", "boss fight failed", "at Boss.fight", new HashMap<String, String>());
        CrashSightManager.CrashSightLogUpload.w("Boss", "fight lost");
        List<String> recorded = CrashReport.recorded();
        assertTrue(recorded.toString(), recorded.contains("setServerUrl: https://android.crashsight.qq.com/rqd/pb/async"));
        // The app id and app version are not passed in by the test, so the expected values must
        // come from the app's resources.
        assertTrue(recorded.toString(), recorded.contains("initCrashReport: appId=your_crashsight_app_id,debug=false,appVersion=1.0.5.1528.1528"));
        assertTrue(recorded.toString(), recorded.contains("postException: category=4,type=GameError,message=boss fight failed,stack=at Boss.fight,extras={}"));
        assertTrue(recorded.toString(), recorded.contains("log W Boss: fight lost"));
    }
}
