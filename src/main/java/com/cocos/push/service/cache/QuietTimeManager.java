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

    public static synchronized QuietTimeManager getInstance(Context param) {
        QuietTimeManager quietTimeManager;
        quietTimeManager = instance;
        if (quietTimeManager == null) {
            quietTimeManager = new QuietTimeManager(param);
            instance = quietTimeManager;
        }
        return quietTimeManager;
    }

    public final void scheduleReceive(String packageName, int beginHour, int beginMinute, int endHour, int endMinute) {
        PushManager.execute(new QuietTimeSendTask(this, packageName, beginHour, beginMinute, endHour, endMinute));
    }

    public final boolean isInQuietHours(String packageName) {
        boolean result = false;
        SilentTime sInfo = CacheManager.readSilentTime(this.context, packageName);
        if (sInfo != null) {
            int begin_h = sInfo.getStartHour();
            int begin_m = sInfo.getStartMinute();
            int end_h = sInfo.getEndHour();
            int end_m = sInfo.getEndMinute();
            Calendar calendar = Calendar.getInstance();
            int currHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currMinute = calendar.get(Calendar.MINUTE);
            if ((currHour > begin_h && currHour < end_h) || ((currHour == begin_h && currMinute > begin_m && (currHour < end_h || currMinute < end_m))) || ((currHour == end_h && currMinute < end_m && currHour > begin_h))) {
                result = true;
            } else {
                result = false;
            }
            return result;
        } else {
            return result;
        }
    }

    public final void checkPushEnabled(String packageName) {
        PushManager.execute(new QuietTimeQueryTask(this, packageName));
    }
}
