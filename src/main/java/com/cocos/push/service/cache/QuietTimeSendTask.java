package com.cocos.push.service.cache;

import android.os.Message;

/**
 * Saves a package's quiet-time window off the handler thread and reports whether the save worked
 * as message 1.
 */
final class QuietTimeSendTask implements Runnable {
    private final String packageName;
    private final int beginHour;
    private QuietTimeManager manager;
    private final int beginMinute;
    private final int endHour;
    private final int endMinute;

    QuietTimeSendTask(QuietTimeManager manager, String packageName, int beginHour, int beginMinute, int endHour, int endMinute) {
        this.manager = manager;
        this.packageName = packageName;
        this.beginHour = beginHour;
        this.beginMinute = beginMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
    }

    public final void run() {
        boolean saved = CacheManager.saveOneSilentTime(this.manager.context, this.packageName, this.beginHour, this.beginMinute, this.endHour, this.endMinute);
        Message message = this.manager.handler.obtainMessage(1);
        message.obj = Boolean.valueOf(saved);
        this.manager.handler.sendMessage(message);
    }
}
