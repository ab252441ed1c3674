package com.cocos.push.service.cache;

public abstract interface NotifyIconCallback
{
  public abstract void onResult(boolean result);
}
