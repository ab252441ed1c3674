package com.cocos.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.cocos.push.service.cache.LocalTimerManager;
import com.cocos.push.service.cache.NetworkState;
import com.cocos.push.service.cache.QuietTimeManager;
import com.peltetro.analytics.event.UploadScheduler;
import com.peltetro.analytics.payload.FeedbackStore;
import com.peltetro.analytics.payload.MessagePayload;

/**
 * The push service: keeps the connection to the push server and runs the commands the client
 * sends (3 a notification click, 6 a silent time).
 */
public class CCPushService extends Service {
	/**
	 * Set in onCreate; LogFileWriter and the timer handler read it, and the log waits or fails
	 * while it is still null.
	 */
	public static Context appContext;
	private static int seq = 0;

	/**
	 * Synchronized so two threads never get the same number; the first is 1, and it wraps to
	 * negative after Integer.MAX_VALUE.
	 */
	public static synchronized int nextSeq() {
		return ++seq;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		LocalTimerManager.getInstance(appContext).loadCachedTimers();
		// Without a network the poll connects once it is back.
		TimerManager.getInstance(appContext).scheduleTask(NetworkState.getInstance().getNetworkType() != "none" ? 1 : 4);
		// Timer 0 is scheduled whatever the network state.
		TimerManager.getInstance(appContext).scheduleTask(0);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null intent; it maps to -1 and runs no command.
		int command = intent == null ? -1 : intent.getIntExtra("command", -1);
		if (command == 3) {
			openNotification(intent);
		} else if (command == 6) {
			// Command 6 needs an array of at least four ints; a missing or shorter array throws
			// here.
			int[] time = intent.getIntArrayExtra("silentTime");
			QuietTimeManager.getInstance(appContext).saveQuietTime(intent.getStringExtra("package"),
					time[0], time[1], time[2], time[3]);
		}
		// START_STICKY has the system recreate the service after it is killed, with a null intent.
		return START_STICKY;
	}

	/** Opens the URL the message named, or else the app, and uploads the open as feedback. */
	private void openNotification(Intent intent) {
		String url = intent.getStringExtra("notifyOnClickOpenUrl");
		// A missing or empty URL means the app is opened instead; the same flag decides what the
		// feedback records.
		boolean isActivity = TextUtils.isEmpty(url);
		Intent open;
		if (isActivity) {
			open = getPackageManager().getLaunchIntentForPackage(intent.getStringExtra("package"));
		} else {
			open = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		// getLaunchIntentForPackage gives null for a package without a launcher activity; then
		// nothing opens, but the feedback is still recorded.
		if (open != null) {
			// Needed because a service starts the activity outside any task.
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(open);
		}
		String msgId = intent.getStringExtra("msgId");
		if (!TextUtils.isEmpty(msgId)) {
			FeedbackStore store = FeedbackStore.getInstance();
			String content = store.getFeedbackContent(this, msgId);
			store.markFeedback(this, msgId, MessagePayload.addOpenInfo(content, isActivity,
					isActivity ? intent.getStringExtra("package") : url));
			UploadScheduler.uploadFeedback(this);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
