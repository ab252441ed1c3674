/*
 * Implements the client contract. setSilentTime checks a time window and asks the push service to
 * store it through a command intent. initPush reads the stored app id and channel from PushManager
 * and hands them to init. init records the notification preference on a separate thread, then
 * registers with PushRegistrar, saves the app info, reports a start event and runs registration as
 * a background task.
 */
package com.cocos.push.client;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.axx.sdk.core.PushRegistrar;
import com.axx.sdk.core.ReportSwitch;
import com.peltetro.analytics.event.Analytics;
import com.cocos.push.api.PushClientContract;
import com.cocos.push.service.PushManager;
import com.cocos.push.service.cache.DeviceIdProvider;
import com.cocos.push.service.cache.Logger;

public final class PushClientImpl
  implements PushClientContract
{
  @Override
  public final int setSilentTime(Context context, int startHour, int startMinute, int endHour, int endMinute)
  {
    // Returns 0 on success, 20000 for a null context and 20001 for an invalid window.
    int result = 0;
    if (context == null)
    {
      Logger.error("CCPushClient.setSilentTime() context is null");
      result = 20000;
    }
    else
    {
      // hours in 0..23, minutes in 0..59, and the end must lie after the start
      boolean valid;
      if ((startHour >= 0) && (startHour <= 23) && (endHour >= 0) && (endHour <= 23) && (startMinute >= 0) && (startMinute <= 59) && (endMinute >= 0) && (endMinute <= 59))
      {
        // A window crossing midnight, such as 22:00 to 06:00, gets 20001. 08:30 to 08:45 passes,
        // while 08:30 to 08:30 fails.
        if (endHour > startHour) {
          valid = true;
        } else if ((endHour == startHour) && (endMinute > startMinute)) {
          valid = true;
        } else {
          valid = false;
        }
      }
      else {
        valid = false;
      }
      if (valid)
      {
        Intent serviceIntent = PushManager.getServiceIntent(context);
        serviceIntent.putExtra("package", PushManager.getAppPackageName(context));
        // Sent as a four-int array in the order start hour, start minute, end hour, end minute.
        serviceIntent.putExtra("silentTime", new int[] { startHour, startMinute, endHour, endMinute });
        serviceIntent.putExtra("silentTimeOperateType", 1);
        serviceIntent.putExtra("command", 6);
        context.startService(serviceIntent);
      }
      else
      {
        result = 20001;
      }
    }
    return result;
  }
  
  public final void init(Context context, String appId, String channel, boolean notifyEnabled)
  {
    if (context == null)
    {
      Logger.error("CCPushClient.init() context is null");
    }
    else if (TextUtils.isEmpty(appId))
    {
      Logger.error("CCPushClient.init() appId is null");
    }
    else
    {
      // A null channel becomes "", so registration, saved info and the log line never receive
      // null.
      if (channel == null) {
        channel = "";
      }
      // The preference thread runs alongside the registration steps below, which do not wait for
      // it.
      new PushInitThread(this, context, notifyEnabled).start();
      ReportSwitch.setEnabled(false);
      PushRegistrar.register(context, appId, channel);
      PushManager.saveAppInfo(context, appId, channel);
      Logger.info("init cocos push, version : 1.2.1, appId : " + appId + ", channel : " + channel + ", dvid : " + DeviceIdProvider.getInstance().getDeviceId(context));
      PushManager.onClientInit(context);
      Analytics.reportEvent(context, "start");
      new RegisterTask(this).execute(context);
    }
  }
  
  @Override
  public final void initPush(Context context, boolean notifyEnabled)
  {
    if (context == null) {
      Logger.error("CCPushClient.init() context is null");
    } else {
      // init only logs and returns when the stored app id is empty.
      init(context, PushManager.getAppId(context), PushManager.getChannel(context), notifyEnabled);
    }
  }
}
