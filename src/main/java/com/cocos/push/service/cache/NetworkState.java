package com.cocos.push.service.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cocos.push.service.CCPushService;

public final class NetworkState {
    private static NetworkState instance;

    private NetworkState() {
    }

    /**
     * Created on first use; synchronized so that threads racing on the first call all get the same
     * instance.
     */
    public static synchronized NetworkState getInstance() {
        if (instance == null) {
            instance = new NetworkState();
        }
        return instance;
    }

    // Callers compare the result with != "none", so the literal is returned as is.
    public String getNetworkType() {
        // Until the push service has set its context, the network always reads as "none".
        Context context = CCPushService.appContext;
        if (context == null) {
            return "none";
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return "none";
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi is reported as "mobile", ethernet included.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        return "mobile";
    }
}
