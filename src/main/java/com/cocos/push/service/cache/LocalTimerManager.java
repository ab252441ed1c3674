package com.cocos.push.service.cache;

import android.content.Context;
import android.os.Handler;

import com.cocos.push.service.PushManager;
import com.cocos.push.service.model.LocalTimer;

import java.util.ArrayList;

/**
 * Singleton that schedules local timers as delayed handler messages and mirrors them in
 * pendingTimers; all cache reads and writes run on the PushManager executor.
 */
public final class LocalTimerManager {
    /**
     * A Handler built this way binds to the Looper of the thread that first calls getInstance, so
     * that thread must have one.
     */
    Handler handler = new LocalTimerHandler(this);
    private static LocalTimerManager instance;
    Context context;
    public static volatile ArrayList pendingTimers;

    private LocalTimerManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's context is kept; later contexts are ignored.
     */
    public static synchronized LocalTimerManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalTimerManager(context);
            // The list is created only together with the instance; later calls leave it as it is.
            pendingTimers = new ArrayList();
        }
        return instance;
    }

    /**
     * Saving comes first, and the timer is scheduled only when the save succeeds.
     */
    public final void addTimer(LocalTimer timer) {
        PushManager.execute(new LocalTimerCheckTask(this, timer));
    }

    /**
     * Matches by value: equal time, a non-null equal package, and equal custom param, title and
     * text, with null matching null. Only the first match leaves memory, and the cache delete is
     * queued even when nothing matched.
     */
    public final void removeTimer(LocalTimer timer) {
        if (pendingTimers != null && pendingTimers.size() > 0) {
            for (int i = 0; i < pendingTimers.size(); i++) {
                LocalTimer t = (LocalTimer) pendingTimers.get(i);
                if (timer == null && t == null || t != null && timer != null && timer.getTime() == t.getTime() && timer.getGamePkg() != null && timer.getGamePkg().equals(t.getGamePkg())
                        && (timer.getCustomParam() == null && t.getCustomParam() == null || timer.getCustomParam() != null && timer.getCustomParam().equals(t.getCustomParam()))
                        && (timer.getNotifyTitle() == null && t.getNotifyTitle() == null || timer.getNotifyTitle() != null && timer.getNotifyTitle().equals(t.getNotifyTitle()))
                        && (timer.getNotifyText() == null && t.getNotifyText() == null || timer.getNotifyText() != null && timer.getNotifyText().equals(t.getNotifyText()))) {
                    // The stored instance is passed because the queued message holds that object,
                    // not necessarily the argument.
                    this.handler.removeMessages(11, pendingTimers.get(i));
                    pendingTimers.remove(i);
                    break;
                }
            }
        }
        PushManager.execute(new LocalTimerDeleteTask(this, timer));
    }

    public final void loadCachedTimers() {
        PushManager.execute(new LocalTimerLoadTask(this));
    }

    /**
     * Drops every queued timer message and the whole in-memory list, while the cache delete covers
     * only pkg.
     */
    public final void removeTimers(String pkg) {
        this.handler.removeMessages(11);
        if (pendingTimers != null) {
            pendingTimers.clear();
        }
        PushManager.execute(new LocalTimerCancelTask(this, pkg));
    }
}
