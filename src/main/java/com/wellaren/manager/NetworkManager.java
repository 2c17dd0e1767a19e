/*
 * Reports whether the device's active network is Wi-Fi, asking ConnectivityManager on every call
 * rather than caching the answer.
 */
package com.wellaren.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkManager {
    private final Context context;

    public NetworkManager(Context context) {
        this.context = context;
    }

    public boolean isWifi() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo gives null, and the answer is false.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
