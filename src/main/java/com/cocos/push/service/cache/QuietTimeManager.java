package com.cocos.push.service.cache;

import android.content.Context;
import android.os.Handler;

import com.cocos.push.service.PushManager;
import com.cocos.push.service.model.SilentTime;

import java.util.Calendar;

public final class QuietTimeManager {
    Handler handler = new QuietTimeHandler(this);
    private static QuietTimeManager instance;
    Context context;

    private QuietTimeManager(Context context) {
        this.context = context;
    }

    public static synchronized QuietTimeManager getInstance(Context context) {
        if (instance == null) {
            instance = new QuietTimeManager(context);
        }
        return instance;
    }

    /**
     * Saving runs on the executor; its outcome arrives as handler message 1.
     */
    public final void saveQuietTime(String packageName, int beginHour, int beginMinute, int endHour, int endMinute) {
        PushManager.execute(new QuietTimeSendTask(this, packageName, beginHour, beginMinute, endHour, endMinute));
    }

    /**
     * Reads the cache on the calling thread and returns false when no window is saved. Both edge
     * minutes are excluded. Example for 09:30 to 18:00: 09:30 false, 09:31 true, 17:59 true, 18:00
     * false.
     */
    public final boolean isInQuietHours(String packageName) {
        boolean result = false;
        SilentTime silentTime = CacheManager.readSilentTime(this.context, packageName);
        if (silentTime != null) {
            int beginHour = silentTime.getStartHour();
            int beginMinute = silentTime.getStartMinute();
            int endHour = silentTime.getEndHour();
            int endMinute = silentTime.getEndMinute();
            Calendar calendar = Calendar.getInstance();
            int currHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currMinute = calendar.get(Calendar.MINUTE);
            if ((currHour > beginHour && currHour < endHour) || ((currHour == beginHour && currMinute > beginMinute && (currHour < endHour || currMinute < endMinute))) || ((currHour == endHour && currMinute < endMinute && currHour > beginHour))) {
                result = true;
            } else {
                result = false;
            }
            return result;
        } else {
            return result;
        }
    }

    /**
     * The answer arrives as handler message 2: true when no silent setting is cached.
     */
    public final void checkPushEnabled(String packageName) {
        PushManager.execute(new QuietTimeQueryTask(this, packageName));
    }
}
