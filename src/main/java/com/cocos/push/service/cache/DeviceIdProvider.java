package com.cocos.push.service.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * One id per process: ANDROID_ID, or else a random UUID kept under "dvid".
 */
public final class DeviceIdProvider {
    private static DeviceIdProvider instance;
    private String deviceId;

    private DeviceIdProvider() {
    }

    public static synchronized DeviceIdProvider getInstance() {
        if (instance == null) {
            instance = new DeviceIdProvider();
        }
        return instance;
    }

    /**
     * The first call fixes the id for the process; later contexts are not consulted.
     */
    public synchronized String getDeviceId(Context context) {
        if (deviceId == null) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                SharedPreferences prefs = context.getSharedPreferences("cocos_push", Context.MODE_PRIVATE);
                id = prefs.getString("dvid", null);
                if (TextUtils.isEmpty(id)) {
                    id = UUID.randomUUID().toString();
                    prefs.edit().putString("dvid", id).commit();
                }
            }
            deviceId = id;
        }
        return deviceId;
    }
}
