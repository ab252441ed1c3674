package com.cocos.push.client;

import android.content.Context;
import android.os.AsyncTask;

import com.cocos.push.service.PushManager;
import com.cocos.push.service.cache.CacheManager;
import com.cocos.push.service.model.AppRegisterTask;
import com.cocos.push.service.model.DeviceSubmitTask;

/**
 * Records this app as pending for register and for the device submit, for the service to send.
 */
public final class RegisterTask extends AsyncTask<Context, Void, Void> {

	/**
	 * The client is not kept; the task needs only the Context passed to execute.
	 */
	RegisterTask(PushClientImpl client) {
	}

	/**
	 * Built afresh from manifest meta-data and package info on each call; the executor also uses
	 * it to register this app when nothing is pending.
	 */
	public static AppRegisterTask appRegisterTask(Context context) {
		AppRegisterTask task = new AppRegisterTask();
		task.setAppId(PushManager.getAppId(context));
		task.setPkg(PushManager.getAppPackageName(context));
		task.setGameVer(PushManager.getGameVersion(context));
		task.setChannel(PushManager.getChannel(context));
		task.setAction("register");
		return task;
	}

	@Override
	protected final Void doInBackground(Context... contexts) {
		// Only the first context is used, so execute must be given at least one.
		Context context = contexts[0];
		CacheManager.saveOneAppRegisterTask(context, appRegisterTask(context));
		DeviceSubmitTask submit = new DeviceSubmitTask();
		submit.setAppId(PushManager.getAppId(context));
		submit.setPkg(PushManager.getAppPackageName(context));
		submit.setGameVer(PushManager.getGameVersion(context));
		submit.setChannel(PushManager.getChannel(context));
		// The same version string the introduction packet sends as "ver".
		submit.setVer("1.2.1");
		CacheManager.saveOneDeviceSubmitTask(context, submit);
		return null;
	}
}
