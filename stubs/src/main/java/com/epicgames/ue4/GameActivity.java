package com.epicgames.ue4;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.unisdk.FennolorSDK;
import com.fennolor.utils.ImmersiveModeUtil;
import com.fennolor.work.download.SimpleClass;

import java.util.HashMap;

/**
 * Stand-in for the game's UE4 GameActivity, the host that loads this SDK. It binds FennolorSDK as the
 * game does, forwards its lifecycle, keeps the screen immersive and prints every result the SDK sends
 * back. Its AndroidThunkJava_* download calls come from SimpleClass; the game's native callbacks are
 * in the library "ue4game" (stubs/native).
 */
public class GameActivity extends SimpleClass {
    static {
        System.loadLibrary("ue4game");
    }

    private final FennolorSDK sdk = new FennolorSDK();

    public FennolorSDK getSdk() {
        return sdk;
    }

    private static void print(String text) {
        System.out.println("[game] " + text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The game's application starts WorkManager, which the Azure downloader runs on.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(getApplicationContext(), new Configuration.Builder().build());
        }
        sdk.bindActivity(this, new SDKInterface.ResultCallBack() {
            @Override
            public void onInit(HashMap<String, String> result) {
                print("onInit " + result);
            }

            @Override
            public void onLoginSuccess(String userId, String token, String msg) {
                print("onLoginSuccess userId=" + userId + " token=" + token + " msg=" + msg);
            }

            @Override
            public void onLogoutSuccess() {
                print("onLogoutSuccess");
            }

            @Override
            public void onPay(HashMap<String, String> result) {
                print("onPay " + result);
            }

            @Override
            public void onExtAction(String name, HashMap<String, String> params) {
                print("onExtAction " + name + " " + params);
            }
        });
        sdk.onCreate(savedInstanceState, null);
        ImmersiveModeUtil.start(this);
    }

    /**
     * The game's custom action call; an answer by callback is printed.
     */
    public String customAction(String name, HashMap<String, String> params) {
        return sdk.customAction(name, params, new SDKInterface.CustomActionCallBack() {
            @Override
            public void onAction(String actionName, HashMap<String, String> result) {
                print("onAction " + actionName + " " + result);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(intent, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(null);
        ImmersiveModeUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause(null);
    }

    @Override
    protected void onDestroy() {
        sdk.onDestroy(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(requestCode, resultCode, data, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return sdk.onKeyDown(keyCode, event, null) || super.onKeyDown(keyCode, event);
    }
}
