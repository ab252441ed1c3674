package com.cocos.push.api;

import android.content.Context;

public abstract interface PushClientContract
{
  public abstract int setSilentTime(Context paramContext, int paramInt1, int paramInt2, int paramInt3, int paramInt4);
  
  public abstract void initPush(Context paramContext, boolean paramBoolean);
}
