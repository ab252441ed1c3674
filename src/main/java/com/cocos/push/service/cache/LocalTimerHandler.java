package com.cocos.push.service.cache;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cocos.push.service.CCPushService;
import com.cocos.push.service.PushManager;
import com.cocos.push.service.model.LocalTimer;

import java.util.ArrayList;
import java.util.Date;

/**
 * Handles the manager's messages on the Looper of the thread that built it. Message 1 schedules a
 * freshly saved timer, 2 schedules the timers read from cache, and 11 fires a timer whose delay
 * has run out.
 */
final class LocalTimerHandler extends Handler {
    private LocalTimerManager manager;

    LocalTimerHandler(LocalTimerManager manager) {
        this.manager = manager;
    }

    public final void handleMessage(Message msg) {
        long interval;
        switch (msg.what) {
            case 1:
                if (msg.arg1 == 1) {
                    LocalTimer timer = (LocalTimer) msg.obj;
                    // Despite its name this holds milliseconds, and it is reused below as the
                    // delay.
                    long checkTime_s = new Date().getTime();
                    interval = timer.getTime() - checkTime_s;
                    // an expired timer that may still run fires after 30 seconds
                    checkTime_s = !timer.isTimeoutAvailable() || interval > 0 ? interval : 30000;
                    // A delay of zero or less means the timer is past due and may not run late, so
                    // it leaves memory and cache. Example: timer at 10:00:00, now 10:00:05 gives
                    // -5000; with a timeout allowed it fires 30000 ms from now, otherwise it is
                    // removed.
                    if (checkTime_s > 0) {
                        Message timerMessage = this.manager.handler.obtainMessage(11);
                        timerMessage.obj = timer;
                        // Handler matches obj by identity, so only a message holding this very
                        // object is replaced; this keeps one queued firing per timer instance.
                        this.manager.handler.removeMessages(11, timer);
                        this.manager.handler.sendMessageDelayed(timerMessage, checkTime_s);
                        // The list is a public static field that may be null here, so it is
                        // created on demand.
                        if (LocalTimerManager.pendingTimers == null) {
                            LocalTimerManager.pendingTimers = new ArrayList();
                        }
                        LocalTimerManager.pendingTimers.add(timer);
                        return;
                    }
                    this.manager.removeTimer(timer);
                    return;
                }
                return;
            case 2:
                // Message 2 carries the whole list read by LocalTimerLoadTask; a null or empty
                // list schedules nothing.
                ArrayList localTimers = (ArrayList) msg.obj;
                if (localTimers != null && localTimers.size() > 0) {
                    long now = new Date().getTime();
                    new StringBuilder("CCLocalTimerManager handleMessage() have cache localtimer. ").append(localTimers.size());
                    if (LocalTimerManager.pendingTimers == null) {
                        LocalTimerManager.pendingTimers = new ArrayList();
                    }
                    int i = 0;
                    while (true) {
                        if (i >= localTimers.size()) {
                            // Clearing the loaded list is safe because scheduled timers stay
                            // referenced by pendingTimers and by their queued messages.
                            localTimers.clear();
                            return;
                        }
                        LocalTimer timer = (LocalTimer) localTimers.get(i);
                        interval = timer.getTime() - now;
                        // Same rule as for a new timer: past due with a timeout allowed waits 30
                        // s; otherwise a delay of 0 or less removes it.
                        long delay = timer.isTimeoutAvailable() && interval <= 0 ? 30000 : interval;
                        if (delay > 0) {
                            Message timerMessage = this.manager.handler.obtainMessage(11);
                            timerMessage.obj = timer;
                            this.manager.handler.removeMessages(11, timer);
                            this.manager.handler.sendMessageDelayed(timerMessage, delay);
                            LocalTimerManager.pendingTimers.add(timer);
                            new StringBuilder("CCLocalTimerManager handleMessage() execute cache localtimer. ").append(timer.getNotifyTitle());
                        } else {
                            new StringBuilder("CCLocalTimerManager handleMessage() del cache localtimer. ").append(timer.getNotifyTitle());
                            // removeTimer also queues a cache delete, so this expired timer is not
                            // read again on the next load.
                            this.manager.removeTimer(timer);
                        }
                        i++;
                    }
                }
                return;
            case 11:
                // Message 11 means a timer's delay has run out.
                LocalTimer timer = (LocalTimer) msg.obj;
                Logger.error("CCLocalTimerManager handleMessage() localTimer come. ");
                if (timer != null) {
                    Context context;
                    String title;
                    new StringBuilder("CCLocalTimerManager handleMessage() localTimer come. ").append(timer.getNotifyTitle()).append(", ").append(timer.getGamePkg());
                    // Removed before any delivery, so the timer is consumed even when nothing is
                    // shown because the app is in the foreground.
                    this.manager.removeTimer(timer);
                    // With no target package there is nobody to deliver to; the timer is still
                    // removed.
                    if (!TextUtils.isEmpty(timer.getGamePkg())) {
                        // A foreground target gets neither a broadcast nor a notification.
                        if (PushManager.isAppInBackground(CCPushService.appContext, timer.getGamePkg())) {
                            // A running background app gets only a RECEIVE broadcast with the
                            // custom param; an app that is not running gets a notification
                            // instead.
                            if (PushManager.isAppRunning(CCPushService.appContext, timer.getGamePkg())) {
                                context = this.manager.context;
                                String notifyCustomParam = timer.getCustomParam();
                                String targetPackage = timer.getGamePkg();
                                Intent receiveIntent = new Intent();
                                receiveIntent.setAction("com.cocos.push.service.action.RECEIVE");
                                receiveIntent.putExtra("send_flag", 2);
                                receiveIntent.putExtra("error_code", 0);
                                receiveIntent.putExtra("msg_id", 601);
                                receiveIntent.putExtra("package_body", "");
                                receiveIntent.putExtra("notify_custom_param", notifyCustomParam);
                                // setPackage limits the broadcast to the timer's own app.
                                receiveIntent.setPackage(targetPackage);
                                context.sendBroadcast(receiveIntent);
                                return;
                            }
                            // An empty title falls back to the target app's name.
                            title = TextUtils.isEmpty(timer.getNotifyTitle()) ? PushManager.getAppName(CCPushService.appContext, timer.getGamePkg()) : timer.getNotifyTitle();
                            context = this.manager.context;
                            String text = timer.getNotifyText();
                            String notifyCustomParam = timer.getCustomParam();
                            String targetPackage = timer.getGamePkg();
                            Intent showIntent = new Intent();
                            showIntent.setAction("com.cocos.push.service.action.notification.SHOW");
                            showIntent.putExtra("is_local_timer", true);
                            showIntent.putExtra("notify_title", title);
                            showIntent.putExtra("notify_text", text);
                            showIntent.putExtra("notify_custom_param", notifyCustomParam);
                            showIntent.putExtra("package", targetPackage);
                            showIntent.putExtra("notify_on_click_open_url", "");
                            showIntent.putExtra("notify_on_click_confirm", false);
                            showIntent.putExtra("notify_alert_sound", true);
                            showIntent.putExtra("notify_alert_vibrate", true);
                            showIntent.putExtra("notify_alert_delete", true);
                            // Again delivered only to the timer's own app, which is expected to
                            // show the notification.
                            showIntent.setPackage(targetPackage);
                            context.sendBroadcast(showIntent);
                            return;
                        }
                        new StringBuilder("CCLocalTimerManager handleMessage() Target app is foreground. title=").append(timer.getNotifyTitle());
                        return;
                    }
                    Logger.error("CCLocalTimerManager handleMessage() WHAT_LOCAL_TIMER getGamePkg is null");
                    return;
                }
                return;
            default:
                return;
        }
    }
}
