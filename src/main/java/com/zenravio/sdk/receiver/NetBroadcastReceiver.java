package com.zenravio.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.NetworkUtils2;

/**
 * Keeps the connectivity flag that the socket requests check; updated on every Wi-Fi or
 * connectivity change. Taken as available until the first change says otherwise.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
    public static boolean networkAvailable = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Overwritten on every broadcast, whatever its action, so the latest event always wins.
        networkAvailable = NetworkUtils2.isNetworkConnected(context);
    }
}
