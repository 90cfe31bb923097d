package com.epicgames.ue4;

import android.app.Activity;

/**
 * Stand-in for the game's (Unreal Engine 4) launcher Activity, which can't be had here. It loads
 * the game's native library, whose stand-in is stubs/native/ue4game.c (the JNI callbacks of the
 * downloaders).
 */
public class GameActivity extends Activity {
    static {
        System.loadLibrary("ue4game");
    }
}
