package com.cocos.push.service.cache;

import android.content.Context;

import com.cocos.push.service.PushManager;

/**
 * Singleton that keeps the first caller's context; loadIcon queues the cache check and download on
 * the PushManager executor.
 */
public final class NotifyIconManager {
    private static NotifyIconManager instance;
    Context context;

    private NotifyIconManager(Context context) {
        this.context = context;
    }

    public static synchronized NotifyIconManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotifyIconManager(context);
        }
        return instance;
    }

    public final void loadIcon(String url, NotifyIconCallback callback) {
        PushManager.execute(new NotifyIconLoadTask(this, url, callback));
    }
}
