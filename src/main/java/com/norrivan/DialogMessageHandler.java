package com.norrivan;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;

/**
 * Turns startup messages into UI actions on InjectActivity's shared static state. Message 1
 * dismisses the loading dialog and schedules DelayedStartTask after startDelay. Message 2 shows
 * the assistant dialog, and 4 starts the game, matching the types AssistantManager.countStart
 * produces.
 */
class DialogMessageHandler extends Handler {

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 1:
        // The timer is only scheduled while the loading dialog is showing, so a repeated message 1
        // schedules nothing.
        if (InjectActivity.instance.loadingDialog != null && InjectActivity.instance.loadingDialog.isShowing()) {
          InjectActivity.instance.loadingDialog.dismiss();
          InjectActivity.instance.delayTimer = new Timer();
          InjectActivity.instance.delayTimer.schedule(new DelayedStartTask(), InjectActivity.startDelay);
        }
        break;

      case 2:
        if (InjectActivity.assistantDialog != null) {
          Dialog dialog = InjectActivity.assistantDialog;
          dialog.show();
        }
        break;

      case 4:
        InjectActivity.startGame();
        break;

      default:
        break;
    }
  }
}
