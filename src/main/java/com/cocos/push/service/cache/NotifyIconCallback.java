package com.cocos.push.service.cache;

public interface NotifyIconCallback
{
  /**
   * result is true when the icon is in the cache and usable.
   */
  void onResult(boolean result);
}
