/*
 * Static front that hands setSilentTime and initPush to a single PushClientImpl, created lazily
 * and kept in a static field. getVersion answers on its own with a fixed string.
 */
package com.cocos.push.client;

import android.content.Context;

import com.cocos.push.api.PushClientContract;

public final class PushClientFacade
{
  /**
   * Created on first use inside getImplementation and kept for the life of the class.
   */
  private static PushClientContract implementation = null;
  
  public static int setSilentTime(Context paramContext, int startHour, int startMinute, int endHour, int endMinute)
  {
    return getImplementation().setSilentTime(paramContext, startHour, startMinute, endHour, endMinute);
  }
  
  public static String getVersion()
  {
    return "1.2.1";
  }
  
  public static void initPush(Context paramContext, boolean notifyEnabled)
  {
    getImplementation().initPush(paramContext, notifyEnabled);
  }
  
  /**
   * Synchronized so that concurrent first calls create only one implementation.
   */
  private static synchronized PushClientContract getImplementation()
  {
    if (implementation == null) {
      implementation = new PushClientImpl();
    }
    return implementation;
  }
}
