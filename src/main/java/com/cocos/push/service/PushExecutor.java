package com.cocos.push.service;

import android.content.Context;
import android.content.Intent;

import com.cocos.push.client.RegisterTask;
import com.cocos.push.service.cache.CacheManager;
import com.cocos.push.service.cache.Logger;
import com.cocos.push.service.model.AppRegisterTask;
import com.cocos.push.service.model.HeartBeatStrategy;
import com.cocos.push.service.model.NotificationData;
import com.cocos.push.service.model.PushMessage;
import com.cocos.push.service.model.ServerInfo;
import com.cocos.push.service.sync.ServerListSync;
import com.peltetro.analytics.payload.FeedbackStore;
import com.peltetro.analytics.payload.MessagePayload;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The connection's state and what each connection event does. connected: the socket is up;
 * introduced: the server answered the introduction; ready: an app is registered.
 */
public final class PushExecutor {
	/**
	 * Read and written from more than one thread; volatile makes each change visible at once.
	 */
	public static volatile boolean connected = false;
	public static volatile boolean introduced = false;
	public static volatile boolean ready = false;
	/**
	 * The register sent last and not yet answered; cleared on a successful answer and on every
	 * drop.
	 */
	private static AppRegisterTask registering;

	static void execute(int type, Packet packet) {
		Context context = CCPushService.appContext;
		try {
			switch (type) {
			case 0:
				// Skipped once connected; connected is set only when event 2 arrives.
				if (!connected) {
					ServerListSync.getInstance(context).fetchServerList();
					// The first cached server is used; an empty list throws and is logged below.
					ServerInfo server = (ServerInfo) CacheManager.readServerList(context).get(0);
					PushClient.connect(server.getHost(), server.getPort());
				}
				break;
			case 2:
				connected = true;
				JSONObject hello = new JSONObject();
				hello.put("dvid", PushManager.getDeviceId(context));
				hello.put("ckid", PushManager.getClientKey(context));
				hello.put("ver", "1.2.1");
				hello.put("platform", PushManager.getPlatform());
				PushClient.send(new Packet(1001, hello.toString()));
				break;
			case 3:
				// A failed connect clears all state and retries on timer 3.
				dropConnection();
				TimerManager.getInstance(context).scheduleTask(3);
				break;
			case 4:
				onPacket(context, packet);
				break;
			case 7:
				// An unsent packet is cached and resent after the next register round, except cmd
				// 1002, which is dropped.
				if (!PushClient.send(packet) && packet.getCmd() != 1002) {
					ArrayList cached = CacheManager.readCachePackage(context);
					cached.add(packet);
					CacheManager.saveCachePackage(context, cached);
					CacheManager.saveCachePackageInStore(context, cached);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Any failure is logged and swallowed, so one bad event does not stop the ones queued
			// after it.
			Logger.error("push task " + type + " failed: " + e);
		}
	}

	/**
	 * Resets all three flags and the pending register, so the next connection starts a fresh
	 * register round.
	 */
	static void dropConnection() {
		connected = false;
		introduced = false;
		ready = false;
		registering = null;
		PushClient.disconnect();
	}

	private static void onPacket(Context context, Packet packet) throws Exception {
		String body = packet.getBody();
		// An empty body counts as an empty object, so the opt calls yield their defaults; a body
		// that is not JSON throws to execute's catch.
		JSONObject json = body.length() == 0 ? new JSONObject() : new JSONObject(body);
		// A missing ret_code counts as success.
		int code = json.optInt("ret_code", 0);
		String pkg = PushManager.getAppPackageName(context);
		switch (packet.getCmd()) {
		case 1001:
			introduced = true;
			if (json.has("interval")) {
				HeartBeatStrategy strategy = new HeartBeatStrategy();
				strategy.setInterval(json.getInt("interval"));
				// Defaults of 10 and 3 apply when the server sends only an interval; without an
				// interval the stored strategy is left as it is.
				strategy.setTimeout(json.optInt("timeout", 10));
				strategy.setRetrys(json.optInt("retrys", 3));
				CacheManager.saveHeartBeatStrategy(context, strategy);
			}
			// The heartbeat timer starts before the first register goes out.
			TimerManager.getInstance(context).scheduleTask(2);
			registerNext(context);
			break;
		case 1003:
			if (!"register".equals(json.optString("action"))) {
				PushManager.sendActionBroadcast(context, "com.cocos.push.service.action.RECEIVE", 2, code, 1003, body, pkg, 0);
			} else if (code == 0 && registering != null) {
				ready = true;
				CacheManager.saveOneSuccessAppRegisterInCache(context, registering);
				CacheManager.removeOneAppRegisterTask(context, registering.getAppId());
				PushManager.sendActionBroadcast(context, "com.cocos.push.service.action.RECEIVE", 2, 0, 611, body,
						registering.getPkg(), 0);
				registering = null;
				// Chains to the next pending register; once none is left, cached packets are
				// flushed.
				registerNext(context);
			}
			break;
		case 1004:
		case 1005:
			PushManager.sendActionBroadcast(context, "com.cocos.push.service.action.RECEIVE", 2, code, packet.getCmd(), body, pkg, 0);
			break;
		case 1007:
			PushManager.sendActionBroadcast(context, "com.cocos.push.service.action.RECEIVE", 2, code, 610, body, pkg, 0);
			break;
		case 601:
			Intent custom = new Intent("com.cocos.push.service.action.RECEIVE");
			custom.putExtra("send_flag", 2);
			custom.putExtra("msg_id", 601);
			custom.putExtra("notify_custom_param", json.optString("params"));
			custom.setPackage(pkg);
			context.sendBroadcast(custom);
			break;
		case 1006:
			NotificationData message = (NotificationData) PushManager.parseMessage(1006, body);
			// The message goes on only when the cache accepts it; a false return drops it with no
			// feedback record.
			if (message != null && CacheManager.saveOnePushMessage(context, new PushMessage(message.getMsgId(), message.getTarget(), body))) {
				FeedbackStore.getInstance().saveFeedback(context, message.getMsgId(),
						MessagePayload.buildRequest(context, message.getMsgId()));
				Intent intent = new Intent("com.cocos.push.service.action.MESSAGE_V2");
				intent.putExtra("msg_id", 1006);
				intent.putExtra("package_body", body);
				context.sendBroadcast(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the next pending register; with none pending before the first success on this
	 * connection, this app registers itself. Once nothing is left, cached packets go out.
	 */
	private static void registerNext(Context context) throws Exception {
		AppRegisterTask task = CacheManager.readOneAppRegisterTask(context);
		// ready stays false until a register succeeds on this connection, so with no pending task
		// this app registers itself instead of flushing.
		if (task == null && !ready) {
			task = RegisterTask.appRegisterTask(context);
		}
		if (task != null) {
			registering = task;
			JSONObject json = new JSONObject();
			json.put("appid", task.getAppId());
			json.put("pkg", task.getPkg());
			json.put("gamever", task.getGameVer());
			json.put("channel", task.getChannel());
			json.put("action", "register");
			PushClient.send(new Packet(1003, json.toString()));
			return;
		}
		ArrayList cached = CacheManager.readCachePackage(context);
		if (!cached.isEmpty()) {
			// The cache is emptied before the resend, so a packet that fails again is re-added by
			// event 7 rather than kept twice.
			CacheManager.saveCachePackage(context, new ArrayList());
			CacheManager.saveCachePackageInStore(context, new ArrayList());
			for (int i = 0; i < cached.size(); i++) {
				// Each packet goes back through the dispatcher queue, so they run after the
				// current event.
				TaskDispatcher.dispatch(new ExecuteTask(7, 0, 0, (Packet) cached.get(i)));
			}
		}
	}
}
