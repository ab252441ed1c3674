/*
 * Static entry points for an app using push. Each call is handed straight to PushClientFacade, or
 * to Logger for the debug switch, so callers never build or hold a client object themselves.
 */
package com.cocos;

import android.content.Context;

import com.cocos.push.client.PushClientFacade;
import com.cocos.push.service.cache.Logger;

public class CCPush
{
  public static int setSilentTime(Context paramContext, int startHour, int startMinute, int endHour, int endMinute)
  {
    return PushClientFacade.setSilentTime(paramContext, startHour, startMinute, endHour, endMinute);
  }
  
  public static String getVersion()
  {
    return PushClientFacade.getVersion();
  }
  
  /**
   * Same as initPush(context, true), which starts push with notifications shown.
   */
  public static void initPush(Context paramContext)
  {
    initPush(paramContext, true);
  }
  
  public static void initPush(Context paramContext, boolean notifyEnabled)
  {
    PushClientFacade.initPush(paramContext, notifyEnabled);
  }
  
  public static void setLogEnabled(boolean enabled)
  {
    Logger.setDebugEnabled(enabled);
  }
}
