package com.norrivan;

import android.content.Context;

import java.util.List;

/**
 * Push receiver whose callbacks all do nothing.
 * */
public class XXPushReceiver extends com.cocos.b {

  @Override
  public void a(Context ctx, String topicName, String message) {
    
  }

  @Override
  public void a(Context ctx, int reason) {
    
  }

  @Override
  public void b(Context ctx, int reason) {
    
  }

  @Override
  public void a(Context ctx, int reason, List successTags,
      List failTags) {
    
  }

  @Override
  public void b(Context ctx, int reason, List successTags,
      List failTags) {
    
  }

  @Override
  public void a(Context ctx, int reason, String aliasName) {
    
  }

  @Override
  public void c(Context ctx, int reason) {
    
  }

  @Override
  public void a(Context ctx, String messageId, int reason, String message) {
    
  }

  @Override
  public void a(Context ctx, String noticeId) {
    
  }

  @Override
  public void b(Context ctx, String messageId) {
  }
}
