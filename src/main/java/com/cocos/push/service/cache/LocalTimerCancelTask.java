package com.cocos.push.service.cache;

/**
 * Runs on the PushManager executor and deletes every cached timer of one package from storage.
 */
final class LocalTimerCancelTask implements Runnable {
    private final String packageName;
    private LocalTimerManager manager;

    LocalTimerCancelTask(LocalTimerManager manager, String packageName) {
        this.manager = manager;
        this.packageName = packageName;
    }

    public final void run() {
        CacheManager.delAllLocalTimerFromCache(this.manager.context, this.packageName);
    }
}
