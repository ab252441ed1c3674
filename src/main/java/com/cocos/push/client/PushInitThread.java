/*
 * Background thread that stores the app's notification preference in CacheManager. Enabled removes
 * the package's silent entry and disabled saves it. The PushClientImpl argument is accepted but
 * not kept.
 */
package com.cocos.push.client;

import android.content.Context;

import com.cocos.push.service.PushManager;
import com.cocos.push.service.cache.CacheManager;

final class PushInitThread
  extends Thread
{
  private final Context appContext;
  private final boolean notifyEnabled;
  
  PushInitThread(PushClientImpl paramPushClientImpl, Context context, boolean notifyEnabled)
  {
    this.appContext = context;
    this.notifyEnabled = notifyEnabled;
  }
  
  @Override
  public final void run()
  {
    String packageName = PushManager.getAppPackageName(this.appContext);
    if (this.notifyEnabled)
    {
      CacheManager.removeNotifySilent(this.appContext, packageName);
      return;
    }
    CacheManager.saveNotifySilent(this.appContext, packageName);
  }
}
