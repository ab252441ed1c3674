package com.cocos.push.service.cache;

/**
 * Carries the load result to HandlerHolder's handler, so the callback runs there rather than on
 * the download worker.
 */
final class NotifyIconCallbackTask implements Runnable {
    private final NotifyIconCallback callback;
    private final boolean success;

    NotifyIconCallbackTask(NotifyIconLoadTask task, NotifyIconCallback callback, boolean success) {
        this.callback = callback;
        this.success = success;
    }

    public final void run() {
        new StringBuilder("getIconAndSaveToCache CCWorkThread.execute() mHandler.post() ").append(Thread.currentThread().getName());
        this.callback.onResult(this.success);
    }
}
