package com.cocos.push.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cocos.push.service.cache.CacheManager;
import com.cocos.push.service.cache.DeviceIdProvider;
import com.cocos.push.service.cache.Logger;
import com.cocos.push.service.cache.NetworkState;
import com.cocos.push.service.cache.NotifyIconManager;
import com.cocos.push.service.cache.QuietTimeManager;
import com.cocos.push.service.model.AccountResult;
import com.cocos.push.service.model.AliasResult;
import com.cocos.push.service.model.DataGatherModel;
import com.cocos.push.service.model.HttpResult;
import com.cocos.push.service.model.NotificationData;
import com.cocos.push.service.model.RegisterResult;
import com.cocos.push.service.model.ReportResult;
import com.cocos.push.service.model.TagResult;
import com.peltetro.analytics.net.SessionHolder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Shared helpers of the push client and its service: app and device facts, HTTP, broadcasts and
 * the hand-over of connection events. An instance holds one registration result.
 */
public final class PushManager {
	/**
	 * Made on first use; one thread runs all submitted work in order.
	 */
	private static ExecutorService executor;
	private static int gatherStatus = 1;
	private final String registrationId;
	private final String registrationData;

	public PushManager(String registrationId, String registrationData) {
		this.registrationId = registrationId;
		this.registrationData = registrationData;
	}

	public final String getRegistrationId() {
		return registrationId;
	}

	public final String getRegistrationData() {
		return registrationData;
	}

	public static synchronized void execute(Runnable runnable) {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		executor.execute(runnable);
	}

	// ---- app facts ----

	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * Any meta-data value, number or string, comes back as text; a missing key or a failed lookup
	 * gives null.
	 */
	private static String getMetaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Object value = info.metaData == null ? null : info.metaData.get(name);
			return value == null ? null : String.valueOf(value);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getAppId(Context context) {
		return getMetaData(context, "cocos_aid");
	}

	public static String getAppKey(Context context) {
		return getMetaData(context, "cocos_key");
	}

	public static String getChannel(Context context) {
		return getMetaData(context, "cocos_channel");
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("cocos_push", Context.MODE_PRIVATE);
	}

	public static void saveAppInfo(Context context, String appId, String channel) {
		// appkey always comes from the manifest, not from the caller.
		preferences(context).edit().putString("appid", appId).putString("channel", channel)
				.putString("appkey", getAppKey(context)).commit();
	}

	public static String getSavedAppId(Context context) {
		return preferences(context).getString("appid", null);
	}

	/** The client key is made once per install and kept. */
	public static synchronized String getClientKey(Context context) {
		// Synchronized so two first calls cannot store different keys.
		String key = preferences(context).getString("ckid", null);
		if (key == null) {
			// 32 hex characters: a random UUID with its four dashes removed.
			key = UUID.randomUUID().toString().replace("-", "");
			preferences(context).edit().putString("ckid", key).commit();
		}
		return key;
	}

	public static String getGameVersion(Context context) {
		try {
			// versionName may be null; only a failed lookup gives "".
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAppName(Context context, String pkg) {
		try {
			PackageManager manager = context.getPackageManager();
			return manager.getApplicationLabel(manager.getApplicationInfo(pkg, 0)).toString();
		} catch (Exception e) {
			// Falls back to the package name when the app cannot be found.
			return pkg;
		}
	}

	public static Bitmap getAppIcon(Context context, String pkg) {
		try {
			Drawable icon = context.getPackageManager().getApplicationIcon(pkg);
			// An icon with no intrinsic size reports -1; the 1-pixel floor keeps createBitmap from
			// throwing.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
					Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			icon.draw(canvas);
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	// ---- device facts ----

	public static String getDeviceId(Context context) {
		return DeviceIdProvider.getInstance().getDeviceId(context);
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getPlatform() {
		return "android";
	}

	public static String getDeviceType() {
		return Build.MODEL;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	public static String getScreenResolution(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		// Height first: a portrait 1080x1920 screen gives "1920*1080".
		return metrics.heightPixels + "*" + metrics.widthPixels;
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getImei(Context context) {
		try {
			// This and the other telephony getters give "" when the call throws; the platform
			// itself may still return null.
			return telephony(context).getDeviceId();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getImsi(Context context) {
		try {
			return telephony(context).getSubscriberId();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getSimOperator(Context context) {
		try {
			return telephony(context).getSimOperator();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getCarrier(Context context) {
		try {
			return telephony(context).getNetworkOperatorName();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A network that is present but not connected counts as unavailable.
		return info != null && info.isConnected();
	}

	// ---- processes ----

	private static ActivityManager.RunningAppProcessInfo findProcess(Context context, String pkg) {
		List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Matches the whole process name, so an app running only in a "pkg:name" process
				// is not found.
				if (process.processName.equals(pkg)) {
					return process;
				}
			}
		}
		return null;
	}

	public static boolean isAppRunning(Context context, String pkg) {
		return findProcess(context, pkg) != null;
	}

	public static boolean isAppInBackground(Context context, String pkg) {
		ActivityManager.RunningAppProcessInfo process = findProcess(context, pkg);
		// An app with no process also counts as in the background.
		return process == null
				|| process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	/** The package whose service of this class is running, or null. */
	public static String findServicePackage(Context context, String className) {
		List<ActivityManager.RunningServiceInfo> services = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo service : services) {
				if (className.equals(service.service.getClassName())) {
					return service.service.getPackageName();
				}
			}
		}
		return null;
	}

	public static Intent getServiceIntent(Context context) {
		Intent intent = new Intent("cocos.push.service");
		// Limited to this package, so another app's service with the same action is not started.
		intent.setPackage(context.getPackageName());
		return intent;
	}

	public static void onClientInit(Context context) {
		context.startService(getServiceIntent(context));
	}

	// ---- HTTP ----

	private static HttpResult request(String url, String body, String contentType) {
		HttpResult result = new HttpResult();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// 20 s each for connecting and for reading.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// On any failure the result keeps its default code and content; the error is only
			// logged.
			result.setErrorCode(conn.getResponseCode());
			// Codes of 400 and up are read from the error stream, which may be null.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
				in.close();
				result.setContent(bytes.toString("UTF-8"));
			}
		} catch (Exception e) {
			Logger.error("http " + url + " failed: " + e);
		}
		return result;
	}

	public static HttpResult httpGet(String url) {
		return request(url, null, null);
	}

	public static HttpResult httpPost(String url, String body) {
		return request(url, body, "application/json;charset=UTF-8");
	}

	private static SessionHolder toSession(HttpResult result) {
		SessionHolder holder = new SessionHolder();
		holder.setResultCode(result.getErrorCode());
		holder.setSuccess(result.isHttpStatusOK());
		return holder;
	}

	public static SessionHolder httpPost(String url, String body, String contentType) {
		// A null or empty content type falls back to plain text.
		return toSession(request(url, body, TextUtils.isEmpty(contentType) ? "text/plain;charset=UTF-8" : contentType));
	}

	public static SessionHolder httpPostJson(String url, String body, String contentType) {
		// A null or empty content type falls back to JSON.
		return toSession(request(url, body, TextUtils.isEmpty(contentType) ? "application/json;charset=UTF-8" : contentType));
	}

	public static String buildRequestBody(int cmd, DataGatherModel model) {
		try {
			JSONObject json = new JSONObject();
			json.put("cmd", cmd);
			json.put("data", model.toJson());
			return json.toString();
		} catch (Exception e) {
			// A failure gives an empty string, not null.
			return "";
		}
	}

	public static String formatParams(HashMap params) {
		// A null map gives "", not "{}".
		return params == null ? "" : new JSONObject(params).toString();
	}

	public static void setGatherStatus(int status) {
		gatherStatus = status;
	}

	// ---- connection ----

	public static void reconnect() {
		// Event 3 drops the connection and retries on timer 3.
		TaskDispatcher.dispatch(new ExecuteTask(3));
	}

	public static void reconnectOnTimer(Context context) {
		TaskDispatcher.dispatch(new ExecuteTask(0));
	}

	/** Without a network the connection waits for the poll timer. */
	public static void onConnectionLost() {
		PushExecutor.dropConnection();
		TimerManager.getInstance(CCPushService.appContext).scheduleTask(4);
	}

	public static void poll() {
		if (NetworkState.getInstance().getNetworkType() != "none") {
			TaskDispatcher.dispatch(new ExecuteTask(0));
		} else {
			TimerManager.getInstance(CCPushService.appContext).scheduleTask(4);
		}
	}

	// ---- messages ----

	public static Object parseMessage(int type, String body) {
		// Unknown types and unparsable JSON both give null.
		try {
			JSONObject json = new JSONObject(body);
			switch (type) {
			case 611:
				return new RegisterResult(json);
			case 1003:
				return new AccountResult(json);
			case 1004:
				return new TagResult(json);
			case 1005:
				return new AliasResult(json);
			case 1006:
				return new NotificationData(json);
			case 1007:
				return new ReportResult(json);
			default:
				return null;
			}
		} catch (Exception e) {
			Logger.error("parse message " + type + " failed: " + e.getMessage());
			return null;
		}
	}

	public static void sendActionBroadcast(Context context, String action, int sendFlag, int errorCode,
			int msgId, String body, String pkg, int operateType) {
		Intent intent = new Intent(action);
		intent.putExtra("send_flag", sendFlag);
		intent.putExtra("error_code", errorCode);
		intent.putExtra("msg_id", msgId);
		intent.putExtra("package_body", body);
		intent.putExtra("operate_type", operateType);
		intent.setPackage(pkg);
		context.sendBroadcast(intent);
	}

	/**
	 * A message for an app in front goes to the app itself; otherwise it becomes a notification
	 * unless the package is silent, with its icon fetched first when it names one.
	 */
	public static void handleMessage(Context context, NotificationData message, int msgId, String body,
			boolean fromCache) {
		String pkg = message.getPackageName();
		// Foreground is checked first, so a silent or quiet-hours package in front still gets its
		// message.
		if (!isAppInBackground(context, pkg)) {
			sendActionBroadcast(context, "com.cocos.push.service.action.RECEIVE", 2, 0, 1006, body, pkg, 0);
		} else if (CacheManager.hasNotifySilent(context, pkg) || QuietTimeManager.getInstance(context).isInQuietHours(pkg)) {
			Logger.info("push message " + message.getMsgId() + " is silent for " + pkg);
		} else if (!TextUtils.isEmpty(message.getIconUrl())) {
			// The notification waits for the icon load; the callback shows it.
			NotifyIconManager.getInstance(context).loadIcon(message.getIconUrl(),
					new ShowNotificationCallback(context, message));
		} else {
			showNotification(context, "com.cocos.push.service.action.notification.SHOW", message);
		}
	}

	public static void showNotification(Context context, String action, NotificationData message) {
		Intent intent = new Intent(action);
		intent.putExtra("notify_title", message.getTitle());
		intent.putExtra("notify_text", message.getContent());
		intent.putExtra("package", message.getPackageName());
		intent.putExtra("notify_Appid", message.getAppId());
		intent.putExtra("notify_Msgid", message.getMsgId());
		intent.putExtra("notify_on_click_open_url", message.getOpenUrl());
		intent.putExtra("notify_custom_params", message.getCustomParam());
		if (!TextUtils.isEmpty(message.getIconUrl())) {
			intent.putExtra("notifyCustomIconUrl", message.getIconUrl());
		}
		// The SHOW broadcast goes to this package; the target app travels in the "package" extra.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
