package com.cocos.push.service.cache;

import android.os.Handler;
import android.os.Message;

import com.cocos.push.service.PushManager;

final class QuietTimeHandler extends Handler {
    private QuietTimeManager manager;

    QuietTimeHandler(QuietTimeManager manager) {
        this.manager = manager;
    }

    /**
     * obj is the Boolean from the save or query task; false becomes error code 20000. The last
     * broadcast argument repeats the message type: 1 for a save, 2 for a query.
     */
    public final void handleMessage(Message msg) {
        boolean canPush = ((Boolean) msg.obj).booleanValue();
        int errorCode = canPush ? 0 : 20000;
        switch (msg.what) {
            case 1:
                PushManager.sendActionBroadcast(this.manager.context, "com.cocos.push.service.action.RECEIVE", 1, errorCode, 602, "", PushManager.getAppPackageName(this.manager.context), 1);
                break;
            case 2:
                PushManager.sendActionBroadcast(this.manager.context, "com.cocos.push.service.action.RECEIVE", 1, errorCode, 602, "", PushManager.getAppPackageName(this.manager.context), 2);
                break;
            default:
        }
    }
}
