/*
 * Gives push events no behaviour. Each overridden callback from com.cocos.PushMessageReceiver,
 * covering registration, login and logout, tags, aliases, report results, arrived messages and
 * custom notifications, has an empty body and none calls super. The tag callbacks use raw List
 * types, so adding handling there needs casts on their elements.
 */
package com.norrivan;

import android.content.Context;

import java.util.List;

/**
 * Push receiver whose callbacks all do nothing.
 * */
public class XXPushReceiver extends com.cocos.PushMessageReceiver {

  @Override
  public void onRegisterResult(Context ctx, String topicName, String message) {
    
  }

  @Override
  public void onLogin(Context ctx, int reason) {
    
  }

  @Override
  public void onLogout(Context ctx, int reason) {
    
  }

  @Override
  public void onTagsSet(Context ctx, int reason, List successTags,
      List failTags) {
    
  }

  @Override
  public void onTagsDeleted(Context ctx, int reason, List successTags,
      List failTags) {
    
  }

  @Override
  public void onAliasSet(Context ctx, int reason, String aliasName) {
    
  }

  @Override
  public void onAliasDeleted(Context ctx, int reason) {
    
  }

  @Override
  public void onReportResult(Context ctx, String messageId, int reason, String message) {
    
  }

  @Override
  public void onMessageArrived(Context ctx, String noticeId) {
    
  }

  @Override
  public void onCustomNotification(Context ctx, String messageId) {
  }
}
