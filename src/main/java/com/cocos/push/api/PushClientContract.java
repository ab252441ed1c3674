/*
 * Operations a push client provides. PushClientFacade gets one instance and forwards its static
 * calls to it.
 */
package com.cocos.push.api;

import android.content.Context;

public interface PushClientContract
{
  public int setSilentTime(Context paramContext, int startHour, int startMinute, int endHour, int endMinute);
  
  public void initPush(Context paramContext, boolean notifyEnabled);
}
