package com.cocos;

import android.content.Context;

import com.cocos.push.client.PushClientFacade;
import com.cocos.push.service.cache.Logger;

public class CCPush
{
  public static int setSilentTime(Context paramContext, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    return PushClientFacade.setSilentTime(paramContext, paramInt1, paramInt2, paramInt3, paramInt4);
  }
  
  public static String getVersion()
  {
    return PushClientFacade.getVersion();
  }
  
  public static void initPush(Context paramContext)
  {
    initPush(paramContext, true);
  }
  
  public static void initPush(Context paramContext, boolean paramBoolean)
  {
    PushClientFacade.initPush(paramContext, paramBoolean);
  }
  
  public static void setLogEnabled(boolean paramBoolean)
  {
    Logger.setDebugEnabled(paramBoolean);
  }
}
