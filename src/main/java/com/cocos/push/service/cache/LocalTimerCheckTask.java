package com.cocos.push.service.cache;

import android.os.Message;

import com.cocos.push.service.model.LocalTimer;

/**
 * Saves one timer to the cache off the handler thread, then reports the outcome to the handler as
 * message 1.
 */
final class LocalTimerCheckTask implements Runnable {
    private final LocalTimer timer;
    private LocalTimerManager manager;

    LocalTimerCheckTask(LocalTimerManager manager, LocalTimer timer) {
        this.manager = manager;
        this.timer = timer;
    }

    public final void run() {
        boolean success = CacheManager.saveOneLocalTimerInCache(this.manager.context, this.timer);
        Message message = this.manager.handler.obtainMessage(1);
        // arg1 stays 0 when the save fails, and the handler then schedules nothing for this timer.
        message.arg1 = 0;
        message.obj = this.timer;
        if (success) {
            message.arg1 = 1;
        }
        this.manager.handler.sendMessage(message);
    }
}
