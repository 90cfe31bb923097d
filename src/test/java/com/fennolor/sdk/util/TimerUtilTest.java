/*
 * Starts a TimerUtil timer with 1f and 3f and runs the main looper for five seconds of fake time.
 * Stopping inside the first tick must end the timer with no further ticks and no onStopTimer call,
 * as the asserted list shows.
 */
package com.fennolor.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fennolor.sdk.http.ZLTimeCallbackListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimerUtilTest {

    @Test
    public void aTickMayStopTheTimer() {
        final List<String> calls = new ArrayList<>();
        TimerUtil.startTimer(1f, 3f, new ZLTimeCallbackListener() {
            public void onStartTimer() { calls.add("start"); }
            public void onPerTimeChange() { calls.add("tick"); TimerUtil.stopTimer(); }
            public void onStopTimer() { calls.add("stop"); }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("start", "tick"), calls);
    }
}
