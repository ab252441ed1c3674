package com.cocos.push.service.cache;

import android.os.Message;

import java.util.ArrayList;

/**
 * Reads every cached timer off the handler thread and hands the list to the handler as message 2.
 */
final class LocalTimerLoadTask implements Runnable {
    private LocalTimerManager manager;

    LocalTimerLoadTask(LocalTimerManager manager) {
        this.manager = manager;
    }

    public final void run() {
        ArrayList cacheTimers = CacheManager.readLocalTimers(this.manager.context);
        Message msg = this.manager.handler.obtainMessage(2);
        msg.obj = cacheTimers;
        this.manager.handler.sendMessage(msg);
    }
}
