/*
 * Robolectric test helper that plays the game's side. The constructor loads the native ue4game
 * library and puts the path of a fresh temp file in the system property ue4game.callback.log, and
 * callbacks() reads that file line by line. setNetwork fakes an active connection and broadcasts
 * the change. waitUntil polls a condition while draining the main looper.
 */
package com.fennolor.downloads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The game's side in download tests: its library's callback lines, the device network, waiting with the main looper running. */
public final class GameSide {
    public interface Condition {
        boolean met() throws Exception;
    }

    private final File callbackLog;

    public GameSide() throws Exception {
        System.loadLibrary("ue4game");
        callbackLog = File.createTempFile("ue4game", ".log");
        System.setProperty("ue4game.callback.log", callbackLog.getPath());
    }

    /** The callbacks the game's library received so far, after running what the main thread has queued. */
    public List<String> callbacks() throws Exception {
        // Idling first runs queued main-thread work, so callbacks posted there are written before
        // the file is read.
        shadowOf(Looper.getMainLooper()).idle();
        return Files.readAllLines(callbackLog.toPath());
    }

    public static void setNetwork(Context ctx, int type) {
        final ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the fake network as connected and available, with the given type and subtype 0;
        // the broadcast then tells connectivity receivers about it.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast to registered receivers before this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitUntil(Condition condition) throws Exception {
        // The condition gets 20 seconds of wall-clock time; after that the assert in the loop
        // fails the test.
        final long end = System.currentTimeMillis() + 20000;
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives background threads time to run between looper drains.
            Thread.sleep(20);
        }
    }
}
