package com.cocos.push.client;

import android.content.Context;

import com.cocos.push.service.PushManager;
import com.cocos.push.service.cache.CacheManager;

final class PushInitThread
  extends Thread
{
  private final Context appContext;
  private final boolean fullInit;
  
  PushInitThread(PushClientImpl paramPushClientImpl, Context paramContext, boolean paramBoolean)
  {
    this.appContext = paramContext;
    this.fullInit = paramBoolean;
  }
  
  @Override
  public final void run()
  {
    String str = PushManager.getAppPackageName(this.appContext);
    if (this.fullInit)
    {
      CacheManager.removeNotifySilent(this.appContext, str);
      return;
    }
    CacheManager.saveNotifySilent(this.appContext, str);
  }
}
