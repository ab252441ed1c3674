package com.cocos.push.service.cache;

import com.cocos.push.service.model.LocalTimer;

/**
 * Deletes one timer from the cache; every removeTimer call queues one of these.
 */
final class LocalTimerDeleteTask implements Runnable {
    private final LocalTimer timer;
    private LocalTimerManager manager;

    LocalTimerDeleteTask(LocalTimerManager manager, LocalTimer timer) {
        this.manager = manager;
        this.timer = timer;
    }

    public final void run() {
        CacheManager.delOneLocalTimerFromCache(this.manager.context, this.timer);
    }
}
