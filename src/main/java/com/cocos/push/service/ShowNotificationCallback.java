/*
 * Callback that, only when the result is true, asks PushManager to show the stored notification
 * with the SHOW action; on false nothing is shown.
 */
package com.cocos.push.service;

import android.content.Context;

import com.cocos.push.service.model.NotificationData;
import com.cocos.push.service.cache.NotifyIconCallback;

final class ShowNotificationCallback implements NotifyIconCallback {
	private final Context context;
	private final NotificationData message;

	ShowNotificationCallback(Context context, NotificationData message) {
		this.context = context;
		this.message = message;
	}

	@Override
	public final void onResult(boolean result) {
		if (result) {
			PushManager.showNotification(context,
					"com.cocos.push.service.action.notification.SHOW", message);
		}
	}
}
