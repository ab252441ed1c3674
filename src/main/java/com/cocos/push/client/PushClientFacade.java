package com.cocos.push.client;

import android.content.Context;

import com.cocos.push.api.PushClientContract;

public final class PushClientFacade
{
  private static PushClientContract implementation = null;
  
  public static int setSilentTime(Context paramContext, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    return getImplementation().setSilentTime(paramContext, paramInt1, paramInt2, paramInt3, paramInt4);
  }
  
  public static String getVersion()
  {
    return "1.2.1";
  }
  
  public static void initPush(Context paramContext, boolean paramBoolean)
  {
    getImplementation().initPush(paramContext, paramBoolean);
  }
  
  private static synchronized PushClientContract getImplementation()
  {
    if (implementation == null) {
      implementation = new PushClientImpl();
    }
    return implementation;
  }
}
