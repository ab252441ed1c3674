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
  public final int setSilentTime(Context paramContext, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    int result = 0;
    if (paramContext == null)
    {
      Logger.error("CCPushClient.setSilentTime() context is null");
      result = 20000;
    }
    else
    {
      // hours in 0..23, minutes in 0..59, and the end must lie after the start
      boolean valid;
      if ((paramInt1 >= 0) && (paramInt1 <= 23) && (paramInt3 >= 0) && (paramInt3 <= 23) && (paramInt2 >= 0) && (paramInt2 <= 59) && (paramInt4 >= 0) && (paramInt4 <= 59))
      {
        if (paramInt3 > paramInt1) {
          valid = true;
        } else if ((paramInt3 == paramInt1) && (paramInt4 > paramInt2)) {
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
        Intent localIntent = PushManager.getServiceIntent(paramContext);
        localIntent.putExtra("package", PushManager.getAppPackageName(paramContext));
        localIntent.putExtra("silentTime", new int[] { paramInt1, paramInt2, paramInt3, paramInt4 });
        localIntent.putExtra("silentTimeOperateType", 1);
        localIntent.putExtra("command", 6);
        paramContext.startService(localIntent);
      }
      else
      {
        result = 20001;
      }
    }
    return result;
  }
  
  public final void init(Context paramContext, String paramString1, String paramString2, boolean paramBoolean)
  {
    if (paramContext == null)
    {
      Logger.error("CCPushClient.init() context is null");
    }
    else if (TextUtils.isEmpty(paramString1))
    {
      Logger.error("CCPushClient.init() appId is null");
    }
    else
    {
      if (paramString2 == null) {
        paramString2 = "";
      }
      new PushInitThread(this, paramContext, paramBoolean).start();
      ReportSwitch.setEnabled(false);
      PushRegistrar.register(paramContext, paramString1, paramString2);
      PushManager.saveAppInfo(paramContext, paramString1, paramString2);
      Logger.info("init cocos push, version : 1.2.1, appId : " + paramString1 + ", channel : " + paramString2 + ", dvid : " + DeviceIdProvider.getInstance().getDeviceId(paramContext));
      PushManager.onClientInit(paramContext);
      Analytics.reportEvent(paramContext, "start");
      new RegisterTask(this).execute(new Context[] { paramContext });
    }
  }
  
  @Override
  public final void initPush(Context paramContext, boolean paramBoolean)
  {
    if (paramContext == null) {
      Logger.error("CCPushClient.init() context is null");
    } else {
      init(paramContext, PushManager.getAppId(paramContext), PushManager.getChannel(paramContext), paramBoolean);
    }
  }
}
