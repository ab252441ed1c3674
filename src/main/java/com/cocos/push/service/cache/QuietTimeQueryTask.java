package com.cocos.push.service.cache;

import android.os.Message;

final class QuietTimeQueryTask implements Runnable {
    private final String packageName;
    private QuietTimeManager manager;

    QuietTimeQueryTask(QuietTimeManager manager, String packageName) {
        this.manager = manager;
        this.packageName = packageName;
    }

    public final void run() {
        // Push counts as enabled when no silent setting is cached for the package.
        boolean pushEnabled = !CacheManager.hasNotifySilent(this.manager.context, this.packageName);
        Message message = this.manager.handler.obtainMessage(2);
        message.obj = Boolean.valueOf(pushEnabled);
        this.manager.handler.sendMessage(message);
    }
}
