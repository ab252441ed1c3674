package com.cocos.push.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The service's main-thread handler: timer messages (timer code + 100) go back to TimerManager.
 */
public final class HandlerHolder {
	private static Handler handler;

	public static synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// Codes below 100 are ignored; message 103, for example, reschedules timer 3.
					if (msg.what >= 100) {
						TimerManager.getInstance(CCPushService.appContext).rescheduleTask(msg.what - 100);
					}
				}
			};
		}
		return handler;
	}
}
