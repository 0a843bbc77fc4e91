/*
 * Reads the active connection from ConnectivityManager on every call and maps it to a NetworkType;
 * getNetworkInfo returns that type's name as the NetworkProvider key. Nothing is cached, so each
 * call sees the current state.
 */
package com.tencent.klevin.download.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.klevin.download.network.NetworkProvider;

/**
 * The active network as the download engine sees it.
 */
public class NetworkMonitor implements NetworkProvider {

    private final Context context;

    public NetworkMonitor(Context context) {
        // Keeping the application context means a short-lived context passed in is not held.
        this.context = context.getApplicationContext();
    }

    public NetworkType getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info;
        try {
            info = cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            // Without ACCESS_NETWORK_STATE nothing is known: take the network as present.
            return NetworkType.OTHER;
        }
        // No active network, or one that is not connected, both count as NO_NETWORK.
        if (info == null || !info.isConnected()) {
            return NetworkType.NO_NETWORK;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.MOBILE;
            // Any type other than Wi-Fi and mobile, such as Ethernet, maps to OTHER.
            default:
                return NetworkType.OTHER;
        }
    }

    @Override
    public String getNetworkInfo() {
        // One key per type, for example "WIFI", so cached addresses are shared by every network of
        // the same type.
        return getNetworkType().name();
    }
}
