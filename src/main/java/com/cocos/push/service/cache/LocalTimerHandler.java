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

final class LocalTimerHandler extends Handler {
    private LocalTimerManager manager;

    LocalTimerHandler(LocalTimerManager param) {
        this.manager = param;
    }

    public final void handleMessage(Message msg) {
        long interval;
        switch (msg.what) {
            case 1:
                if (msg.arg1 == 1) {
                    LocalTimer ccLocalTimer = (LocalTimer) msg.obj;
                    long checkTime_s = new Date().getTime();
                    interval = ccLocalTimer.getTime() - checkTime_s;
                    // an expired timer that may still run fires after 30 seconds
                    checkTime_s = !ccLocalTimer.isTimeoutAvailable() || interval > 0 ? interval : 30000;
                    if (checkTime_s > 0) {
                        Message msgLocalTimer2 = this.manager.handler.obtainMessage(11);
                        msgLocalTimer2.obj = ccLocalTimer;
                        this.manager.handler.removeMessages(11, ccLocalTimer);
                        this.manager.handler.sendMessageDelayed(msgLocalTimer2, checkTime_s);
                        if (LocalTimerManager.pendingTimers == null) {
                            LocalTimerManager.pendingTimers = new ArrayList();
                        }
                        LocalTimerManager.pendingTimers.add(ccLocalTimer);
                        return;
                    }
                    this.manager.removeTimer(ccLocalTimer);
                    return;
                }
                return;
            case 2:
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
                            localTimers.clear();
                            return;
                        }
                        LocalTimer timer = (LocalTimer) localTimers.get(i);
                        interval = timer.getTime() - now;
                        long checkTime_s = timer.isTimeoutAvailable() && interval <= 0 ? 30000 : interval;
                        if (checkTime_s > 0) {
                            Message msgLocalTimer2 = this.manager.handler.obtainMessage(11);
                            msgLocalTimer2.obj = timer;
                            this.manager.handler.removeMessages(11, timer);
                            this.manager.handler.sendMessageDelayed(msgLocalTimer2, checkTime_s);
                            LocalTimerManager.pendingTimers.add(timer);
                            new StringBuilder("CCLocalTimerManager handleMessage() execute cache localtimer. ").append(timer.getNotifyTitle());
                        } else {
                            new StringBuilder("CCLocalTimerManager handleMessage() del cache localtimer. ").append(timer.getNotifyTitle());
                            this.manager.removeTimer(timer);
                        }
                        i++;
                    }
                }
                return;
            case 11:
                LocalTimer calLocalTimer = (LocalTimer) msg.obj;
                Logger.error("CCLocalTimerManager handleMessage() localTimer come. ");
                if (calLocalTimer != null) {
                    Context context;
                    String title;
                    new StringBuilder("CCLocalTimerManager handleMessage() localTimer come. ").append(calLocalTimer.getNotifyTitle()).append(", ").append(calLocalTimer.getGamePkg());
                    this.manager.removeTimer(calLocalTimer);
                    if (!TextUtils.isEmpty(calLocalTimer.getGamePkg())) {
                        if (PushManager.isAppInBackground(CCPushService.appContext, calLocalTimer.getGamePkg())) {
                            if (PushManager.isAppRunning(CCPushService.appContext, calLocalTimer.getGamePkg())) {
                                context = this.manager.context;
                                String notifyCustomParam = calLocalTimer.getCustomParam();
                                String target_pagename = calLocalTimer.getGamePkg();
                                Intent intent_msg_receive = new Intent();
                                intent_msg_receive.setAction("com.cocos.push.service.action.RECEIVE");
                                intent_msg_receive.putExtra("send_flag", 2);
                                intent_msg_receive.putExtra("error_code", 0);
                                intent_msg_receive.putExtra("msg_id", 601);
                                intent_msg_receive.putExtra("package_body", "");
                                intent_msg_receive.putExtra("notify_custom_param", notifyCustomParam);
                                intent_msg_receive.setPackage(target_pagename);
                                context.sendBroadcast(intent_msg_receive);
                                return;
                            }
                            title = TextUtils.isEmpty(calLocalTimer.getNotifyTitle()) ? PushManager.getAppName(CCPushService.appContext, calLocalTimer.getGamePkg()) : calLocalTimer.getNotifyTitle();
                            context = this.manager.context;
                            String text = calLocalTimer.getNotifyText();
                            String notifyCustomParam = calLocalTimer.getCustomParam();
                            String target_pagename = calLocalTimer.getGamePkg();
                            Intent intent_msg_nshow = new Intent();
                            intent_msg_nshow.setAction("com.cocos.push.service.action.notification.SHOW");
                            intent_msg_nshow.putExtra("is_local_timer", true);
                            intent_msg_nshow.putExtra("notify_title", title);
                            intent_msg_nshow.putExtra("notify_text", text);
                            intent_msg_nshow.putExtra("notify_custom_param", notifyCustomParam);
                            intent_msg_nshow.putExtra("package", target_pagename);
                            intent_msg_nshow.putExtra("notify_on_click_open_url", "");
                            intent_msg_nshow.putExtra("notify_on_click_confirm", false);
                            intent_msg_nshow.putExtra("notify_alert_sound", true);
                            intent_msg_nshow.putExtra("notify_alert_vibrate", true);
                            intent_msg_nshow.putExtra("notify_alert_delete", true);
                            intent_msg_nshow.setPackage(target_pagename);
                            context.sendBroadcast(intent_msg_nshow);
                            return;
                        }
                        new StringBuilder("CCLocalTimerManager handleMessage() Target app is foreground. title=").append(calLocalTimer.getNotifyTitle());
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
