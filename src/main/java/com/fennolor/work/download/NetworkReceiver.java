/*
 * Forwards each broadcast it receives, whatever its action, to the shared AzureDownloadsManager
 * along with the application context; the intent itself is never read.
 */
package com.fennolor.work.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each connectivity change to AzureDownloadsManager, which refreshes its Wi-Fi flag.
 */
public class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        AzureDownloadsManager.getInstance().onNetworkConnectivityActionReceive(context.getApplicationContext());
    }
}
