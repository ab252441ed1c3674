/*
 * Persists the push service's local state as small files under a "joyCache/push" tree. The tree
 * sits on external storage when it is mounted and otherwise under the app's private files
 * directory; packets and push messages can also go through PushDataManager. Most methods pick the
 * root through getCacheDirPath, or the same mounted-then-app-data test written inline. They then
 * read the whole file, change it in memory and rewrite the whole file through FileHelper. The
 * packet cache, server list and notify-silent data are '#'-joined text records. The other stores
 * are JSON objects holding a "list" array, except pending device submits, which use "applist".
 * Lookups and de-duplication go through the isSame* helpers or appid/pkg equality, and most
 * failures are caught and turned into false, null, an empty list or defaults.
 */
package com.cocos.push.service.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.cocos.push.service.CCPushService;
import com.cocos.push.service.Packet;
import com.cocos.push.service.data.PushDataManager;
import com.cocos.push.service.model.AppRegisterTask;
import com.cocos.push.service.model.DeviceSubmitTask;
import com.cocos.push.service.model.HeartBeatStrategy;
import com.cocos.push.service.model.LocalTimer;
import com.cocos.push.service.model.PushMessage;
import com.cocos.push.service.model.ServerInfo;
import com.cocos.push.service.model.SilentTime;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CacheManager {

	/**
	 * Starts as null, so any code using it must assign a set first; volatile makes a newly
	 * assigned set visible to other threads without locking.
	 */
	public static volatile HashSet sentKeys = null;

	// 缓存目录结构：
	// joyCache
	// joyCache/push
	// joyCache/push/icon 图标
	// joyCache/push/cachePackage push协议包缓存
	// joyCache/push/appRegisterTask 准备注册的应用
	// joyCache/push/deviceSubmitTask 准备提交设备信息的应用
	// joyCache/push/appRegisterSuccess 已经注册的应用
	// joyCache/push/deviceSubmitSuccess 已经提交设备信息的应用
	// joyCache/push/beatStrategy 心跳策略
	// joyCache/push/localTimer 定时任务
	// joyCache/push/silentTime 游戏免打扰
	// joyCache/push/serverList 服务器列表缓存

	public static boolean checkSDCardDir() {
		// Makes sure joyCache, joyCache/push and joyCache/push/icon exist under the external
		// storage root. Returns false without creating anything when the storage state is not
		// MEDIA_MOUNTED, and false when an exception is thrown on the way.
		String sdcardPath = null;
		String joyCacheDir = "/joyCache";
		String appPushCacheDir = "/joyCache/push";
		String appPushIconDir = "/joyCache/push/icon";

		boolean isSuccess = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				sdcardPath = Environment.getExternalStorageDirectory()
						.toString();

				String[] arrPaths = { joyCacheDir, appPushCacheDir,
						appPushIconDir };

				File appPushDir = new File(sdcardPath + appPushCacheDir);
				File appPushIconDirObj = new File(sdcardPath + appPushIconDir);

				// Only push and icon are tested: icon lies inside push, which lies inside
				// joyCache, so both existing means the whole tree exists and nothing needs
				// creating.
				if (appPushDir.exists() && appPushIconDirObj.exists()) {
					// 都存在，就通过
					isSuccess = true;
				} else {
					// Each missing level is created in turn; mkdirs also builds any absent
					// parents, so the inner paths still work if an outer one is missing.
					for (int i = 0; i < arrPaths.length; i++) {
						File file = new File(sdcardPath + arrPaths[i]);
						if (!file.exists()) {
							file.mkdirs();
						}
					}
					isSuccess = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isSuccess;
	}

	/**
	 * Same directory check as checkSDCardDir, but rooted at Context.getFilesDir(), the app's
	 * private storage, which needs no mount test; it returns false only when an exception is
	 * thrown.
	 */
	public static boolean checkAppDataDir(Context context) {
		String sdcardPath = null;
		String joyCacheDir = "/joyCache";
		String appPushCacheDir = "/joyCache/push";
		String appPushIconDir = "/joyCache/push/icon";

		boolean isSuccess = false;
		try {
			sdcardPath = context.getFilesDir().getAbsolutePath();
			String[] arrPaths = { joyCacheDir, appPushCacheDir, appPushIconDir };

			File appPushDir = new File(sdcardPath + appPushCacheDir);
			File appPushIconDirObj = new File(sdcardPath + appPushIconDir);

			if (appPushDir.exists() && appPushIconDirObj.exists()) {
				// 都存在，就通过
				isSuccess = true;
			} else {
				for (int i = 0; i < arrPaths.length; i++) {
					File file = new File(sdcardPath + arrPaths[i]);
					if (!file.exists()) {
						file.mkdirs();
					}
				}
				isSuccess = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * Picks the root that the "/joyCache/push/..." paths are appended to. It returns the external
	 * storage root when mounted and its tree is ready, else the app files dir when its tree is
	 * ready, else null. The directory checks run on every call, so a deleted tree is recreated the
	 * next time any caller asks. Callers that test the result with TextUtils.isEmpty skip their
	 * work when it is null.
	 */
	public static String getCacheDirPath(Context context) {
		String path = null;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& checkSDCardDir()) {
			path = Environment.getExternalStorageDirectory().toString();
		} else {
			if (checkAppDataDir(context)) {
				path = context.getFilesDir().getAbsolutePath();
			}
		}

		return path;
	}

	/**
	 * Serialises each Packet as "cmd;body", joined by '#', and replaces the
	 * joyCache/push/cachePackage file with the result. It is synchronized on the class together
	 * with readCachePackage, so these two never run at the same time. Write failures are
	 * swallowed.
	 */
	public static synchronized void saveCachePackage(Context context,
			ArrayList cachePackages) {
		String path = getCacheDirPath(context);

		StringBuilder sbCache = new StringBuilder();
		Packet cp = null;

		// A null or empty list leaves the builder empty, and the empty string is still written,
		// which clears any previously cached packets.
		if (cachePackages != null && cachePackages.size() > 0) {
			for (int i = 0; i < cachePackages.size(); i++) {
				// Elements must be Packet instances; any other element throws ClassCastException
				// here, outside the try, so nothing is written.
				cp = (Packet) cachePackages.get(i);
				sbCache.append("#").append(cp.getCmd());
				sbCache.append(";").append(cp.getBody());
			}
		}

		try {
			// Drops the leading '#' of the first record: packets 1/"a" and 2/"b" build "#1;a#2;b"
			// and are saved as "1;a#2;b".
			if (sbCache.length() > 0) {
				sbCache.deleteCharAt(0);
			}
			FileHelper.writeFile(context, sbCache.toString(), path
					+ "/joyCache/push/cachePackage");
		} catch (Exception e) {
			// 保存失败时忽略
		}
	}

	/**
	 * Saves through PushDataManager's store instead of the cachePackage file; readCachePackage
	 * reads only the file, so packets saved here are not returned by it.
	 */
	public static boolean saveCachePackageInStore(Context context,
			ArrayList cachePackages) {
		return PushDataManager.getInstance().saveCachePackages(context, cachePackages);
	}

	/**
	 * Rebuilds Packets from the cachePackage file in their saved order. A missing or empty file
	 * gives an empty list, and a bad record stops parsing while keeping the packets already added.
	 */
	public static synchronized ArrayList readCachePackage(Context context) {
		ArrayList cachePackages = new ArrayList();
		String path = getCacheDirPath(context);

		try {
			String serverListString = FileHelper.readFile(path
					+ "/joyCache/push/cachePackage");

			// Also covers a null result from readFile, so a missing file just yields the empty
			// list.
			if (!TextUtils.isEmpty(serverListString)) {
				Packet cachePackage = null;
				// The file format is "type;body" records joined by '#', with the leading '#'
				// already stripped when saving. Two packets of type 1 and 2 become "1;a#2;b". A
				// record starts only where '#' is followed by a type and ';', and the body is
				// everything after the first ';', so a body may hold '#' or ';' or be empty.
				String[] items = serverListString.split("#(?=\\d+;)");
				String[] entity = null;

				for (String item : items) {
					if (TextUtils.isEmpty(item)) {
						continue;
					}

					// The limit of 2 keeps any further ';' inside the body. A record without ';'
					// gives a one-element array, and entity[1] then throws, which ends the loop.
					entity = item.split(";", 2);
					cachePackage = new Packet(Integer.parseInt(entity[0]),
							entity[1]);
					// Sequence numbers are not stored in the file, so each restored packet takes a
					// fresh one from CCPushService.nextSeq, in list order.
					cachePackage.setSeq(CCPushService.nextSeq());
					cachePackages.add(cachePackage);
				}
			}
		} catch (Exception e) {
			// 读取失败时返回已解析的部分
		}

		return cachePackages;
	}

	/**
	 * Writes "#host;port" for each server to joyCache/push/serverList and keeps the leading '#',
	 * which readServerList skips as an empty item. For example, h1:80 and h2:81 give
	 * "#h1;80#h2;81". A null or empty list returns false without writing. A write failure or an
	 * exception also gives false.
	 */
	public static boolean saveServerList(Context context, List serverInfos) {
		String path = null;
		boolean isSuc = false;

		if (serverInfos != null && serverInfos.size() > 0) {
			try {
				StringBuilder sbCache = new StringBuilder();
				ServerInfo si = null;
				for (int i = 0; i < serverInfos.size(); i++) {
					si = (ServerInfo) serverInfos.get(i);
					sbCache.append("#").append(si.getHost());
					sbCache.append(";").append(si.getPort());
				}

				// Any non-empty list produces a non-empty builder, so this branch always writes
				// and returns the write result.
				if (!TextUtils.isEmpty(sbCache)) {
					// The root is looked up only when there is something to write.
					path = getCacheDirPath(context);

					isSuc = FileHelper.writeFile(context, sbCache.toString(), path
							+ "/joyCache/push/serverList");
				} else {
					isSuc = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isSuc;
	}

	/**
	 * Parses the serverList file back into ServerInfo objects, choosing the root inline as
	 * getCacheDirPath does. A parse error keeps the servers read before it. If none were read, the
	 * list gets a single built-in entry, so the result is never empty.
	 */
	public static List readServerList(Context context) {
		List serverInfos = new ArrayList();
		String path = null;

		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)
					&& checkSDCardDir()) {
				path = Environment.getExternalStorageDirectory().toString();
			} else {
				if (checkAppDataDir(context)) {
					path = context.getFilesDir().getAbsolutePath();
				}
			}

			String serverListString = FileHelper.readFile(path
					+ "/joyCache/push/serverList");
			if (!TextUtils.isEmpty(serverListString)) {
				ServerInfo serverInfo = null;
				// "#h1;80#h2;81" splits into "", "h1;80" and "h2;81"; the empty first item is
				// skipped below.
				String[] items = serverListString.split("#");
				String[] entity = null;
				for (String item : items) {
					if (TextUtils.isEmpty(item)) {
						continue;
					}

					// entity[0] is the host and entity[1] the port. A non-numeric port throws
					// NumberFormatException, and a record without ';' throws on entity[1]; both
					// are caught below.
					entity = item.split(";");
					serverInfo = new ServerInfo(entity[0],
							Integer.parseInt(entity[1]));
					serverInfos.add(serverInfo);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Also reached when the file is missing, empty or unreadable from its first record.
		if (serverInfos.size() == 0) {
			// 默认服务器地址
			ServerInfo serverInfo = new ServerInfo("203.0.113.1", 8091);
			serverInfos.add(serverInfo);
		}

		return serverInfos;
	}

	/**
	 * Appends "#pkg" to the notify_silent file, so the file is a '#'-prefixed list such as
	 * "#a.b#c". There is no duplicate check: saving "c" twice leaves "#c#c", and
	 * removeNotifySilent then drops both. An empty pkg or no cache root returns false without
	 * writing.
	 */
	public static boolean saveNotifySilent(Context context,
			String pkg) {
		boolean isSuc = false;

		if (!TextUtils.isEmpty(pkg)) {
			String fullPath;
			String serverListString;
			String path = getCacheDirPath(context);

			// getCacheDirPath gives null when neither root can be prepared, and nothing is read or
			// written then.
			if (!TextUtils.isEmpty(path)) {
				fullPath = path + "/joyCache/push/notify_silent";

				try {
					serverListString = FileHelper.readFile(fullPath);

					isSuc = FileHelper.writeFile(context,
							serverListString + "#" + pkg, fullPath);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return isSuc;
	}

	/**
	 * Rewrites notify_silent without any whole "#pkg" entry. It returns true without writing when
	 * the file is empty or does not contain pkg even as a substring. It returns false for an empty
	 * pkg or when no cache root is found.
	 */
	public static boolean removeNotifySilent(Context context,
			String pkg) {
		boolean isSuc = false;

		if (!TextUtils.isEmpty(pkg)) {
			String fullPath;
			String serverListString;
			String path = getCacheDirPath(context);

			if (!TextUtils.isEmpty(path)) {
				try {
					fullPath = path + "/joyCache/push/notify_silent";

					serverListString = FileHelper.readFile(fullPath);

					// This substring test is looser than the regex below. For "#a.bc" with pkg
					// "a.b" it passes, the regex removes nothing, and the same text is written
					// back. Pattern.quote makes the dots literal, so "a.b" never matches "a-b".
					if (!TextUtils.isEmpty(serverListString)
							&& serverListString.contains(pkg)) {
						// This removes every whole "#pkg" entry; "#a.b" leaves "#a.bc" alone.
						isSuc = FileHelper.writeFile(context, serverListString.replaceAll("#" + Pattern.quote(pkg) + "(?=#|$)", ""), fullPath);

					} else {
						isSuc = true;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return isSuc;
	}

	/**
	 * Reports whether pkg is a whole entry of notify_silent. Appending "#" lets the last entry
	 * match too: for "#a.b#c" and pkg "c" the test text is "#a.b#c#", which contains "#c#". Pkg
	 * "a" is not found, because "#a#" is absent. An empty pkg, no cache root or null file content
	 * gives false.
	 */
	public static boolean hasNotifySilent(Context context,
			String pkg) {
		boolean has = false;

		String fullPath;
		String serverListString;
		if (!TextUtils.isEmpty(pkg)) {
			String path = getCacheDirPath(context);
			if (!TextUtils.isEmpty(path)) {
				try {
					fullPath = path + "/joyCache/push/notify_silent";

					serverListString = FileHelper.readFile(fullPath);

					// Only a whole "#pkg" entry matches.
					if (serverListString != null
							&& (serverListString + "#").contains("#" + pkg + "#")) {
						has = true;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return has;
	}

	/**
	 * Saves the message through PushDataManager only when no message with the same msgId is
	 * stored. Because && short-circuits, a duplicate returns false without any save call; a failed
	 * save also returns false.
	 */
	public static boolean saveOnePushMessage(Context context, PushMessage newPushMsg) {
		PushDataManager mgr = PushDataManager.getInstance();
		return !mgr.hasPushMessage(context, newPushMsg.getMsgId())
				&& mgr.savePushMessage(context, newPushMsg);
	}

	/**
	 * Looks in joyCache/push/appRegisterSuccess for an entry equal to the given task on all five
	 * fields, using isSameAppRegisterTask. Missing fields are read as null and never match, so an
	 * entry lacking any field is never found. A read or JSON error gives false.
	 */
	public static boolean hasSuccessAppRegister(Context context, AppRegisterTask appRegisterTask) {
		boolean has = false;

		String path = null;
		String fullPath;
		String serverListString;
		JSONObject json = null;
		JSONArray jsonArray;
		JSONObject appObj;

		path = getCacheDirPath(context);

		if (!TextUtils.isEmpty(path)) {
			try {
				AppRegisterTask art;
				fullPath = path + "/joyCache/push/appRegisterSuccess";

				serverListString = FileHelper.readFile(fullPath);

				if (!TextUtils.isEmpty(serverListString)) {
					json = new JSONObject(serverListString);
					if (json.has("list")) {
						jsonArray = json.getJSONArray("list");
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								appObj = jsonArray.getJSONObject(i);
								art = new AppRegisterTask();
								art.setAppId(appObj.has("appid") ? appObj
										.getString("appid") : null);
								art.setPkg(appObj.has("pkg") ? appObj
										.getString("pkg") : null);
								art.setGameVer(appObj.has("gamever") ? appObj
										.getString("gamever") : null);
								art.setChannel(appObj.has("channel") ? appObj
										.getString("channel") : null);
								art.setAction(appObj.has("action") ? appObj
										.getString("action") : null);

								// Stops at the first matching entry; later entries are not parsed.
								if (isSameAppRegisterTask(appRegisterTask, art)) {
									has = true;
									break;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return has;
	}

	/**
	 * Adds the task to the appRegisterSuccess list unless an entry equal on all five fields is
	 * already there, then rewrites the whole file in list order. An existing entry returns true
	 * without writing. A null task, no cache root or a JSON error gives false; otherwise the
	 * result is the write result.
	 */
	public static boolean saveOneSuccessAppRegisterInCache(Context context, AppRegisterTask newAppRegisterTask) {
		boolean isSuc = false;

		ArrayList allAppRegisters;

		JSONObject jsonAll;
		JSONArray jsonArray;
		JSONObject newJsonObj;

		String path = newAppRegisterTask != null ? getCacheDirPath(context) : null;
		String fullPath;

		if (newAppRegisterTask != null && !TextUtils.isEmpty(path)) {
			try {
				fullPath = path + "/joyCache/push/appRegisterSuccess";

				// A missing file gives an empty list, and an unreadable one keeps only the entries
				// parsed before the error, so the rewrite below holds those entries plus the new
				// task.
				allAppRegisters = readSuccessAppRegisters(context);

				// 先判断是否之前在本地，否则再保存下来
				boolean isHave = false;
				if (allAppRegisters.size() > 0) {
					for (int i = 0; i < allAppRegisters.size(); i++) {
						if (isSameAppRegisterTask(newAppRegisterTask,
								(AppRegisterTask) allAppRegisters.get(i))) {
							isHave = true;
							break;
						}
					}

					if (isHave) {
						isSuc = true;
						return isSuc;
					} else {
						allAppRegisters.add(newAppRegisterTask);
					}
				} else {
					allAppRegisters.add(newAppRegisterTask);
				}

				jsonAll = new JSONObject();
				jsonArray = new JSONArray();
				// 输出
				for (int i = 0; i < allAppRegisters.size(); i++) {
					AppRegisterTask art = (AppRegisterTask) allAppRegisters
							.get(i);
					newJsonObj = new JSONObject();
					// JSONObject.put with a null value removes the key, so a null field is written
					// as an absent key and readSuccessAppRegisters reads it back as null.
					newJsonObj.put("appid", art.getAppId());
					newJsonObj.put("pkg", art.getPkg());
					newJsonObj.put("gamever", art.getGameVer());
					newJsonObj.put("channel", art.getChannel());
					newJsonObj.put("action", art.getAction());
					jsonArray.put(newJsonObj);
				}
				jsonAll.put("list", jsonArray);

				isSuc = FileHelper.writeFile(context, jsonAll.toString(), fullPath);

				// Clearing and dropping the list only releases this method's own objects; the data
				// has already gone to the file.
				allAppRegisters.clear();
				allAppRegisters = null;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return isSuc;
	}

	/**
	 * Removes the appid from the pending appRegisterTask file under both roots, because the root
	 * chosen when the task was saved depended on the mount state at that moment. An empty appid,
	 * or a failed app-data directory check, returns false.
	 */
	public static boolean removeOneAppRegisterTask(Context context, String appid) {
		boolean isSuccess = false;
		String sdcardPath = null;
		boolean isSdcardRemoveOk = true;
		boolean isAppDataRemoveOk = false;

		if (!TextUtils.isEmpty(appid)) {
			// 本地SD卡
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)
					&& checkSDCardDir()) {
				sdcardPath = Environment.getExternalStorageDirectory()
						.toString();
				isSdcardRemoveOk = removeOneAppRegisterTaskFromPath(context,
						appid, sdcardPath);
			}

			// The app-data copy is tried even when the SD card copy was already handled.
			if (checkAppDataDir(context)) {
				sdcardPath = context.getFilesDir().getAbsolutePath();
				isAppDataRemoveOk = removeOneAppRegisterTaskFromPath(context,
						appid, sdcardPath);
			}

			// Success needs both locations to report success. If the SD card is unavailable,
			// there is nothing to remove there and isSdcardRemoveOk stays true.
			if (isSdcardRemoveOk && isAppDataRemoveOk) {
				isSuccess = true;
			}
		}

		return isSuccess;
	}

	/**
	 * Returns the last entry of the pending appRegisterTask list, with missing fields set to "".
	 * It returns null when no root can be prepared, the file is empty, the list is empty, or the
	 * JSON cannot be read.
	 */
	public static AppRegisterTask readOneAppRegisterTask(Context context) {
		JSONObject json = null;
		JSONArray jsonArray;
		JSONObject appObj;
		String serverListString;
		AppRegisterTask appRegisterTask = null;

		String path = null;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& checkSDCardDir()) {
			path = Environment.getExternalStorageDirectory().toString();
		} else {
			if (checkAppDataDir(context)) {
				path = context.getFilesDir().getAbsolutePath();
			} else {
				return appRegisterTask;
			}
		}

		try {
			serverListString = FileHelper.readFile(path
					+ "/joyCache/push/appRegisterTask");

			if (!TextUtils.isEmpty(serverListString)) {
				json = new JSONObject(serverListString);
				// A file without "list" throws JSONException here, which the catch below turns
				// into a null result.
				jsonArray = json.getJSONArray("list");

				if (jsonArray != null && jsonArray.length() > 0) {
					// 取出最后一条
					appObj = (JSONObject) jsonArray.get(jsonArray.length() - 1);
					appRegisterTask = new AppRegisterTask();
					appRegisterTask
							.setAppId(appObj.has("appid") ? appObj.getString("appid")
									: "");
					appRegisterTask.setPkg(appObj.has("pkg") ? appObj
							.getString("pkg") : "");
					appRegisterTask.setGameVer(appObj.has("gamever") ? appObj
							.getString("gamever") : "");
					appRegisterTask.setChannel(appObj.has("channel") ? appObj
							.getString("channel") : "");
					appRegisterTask
							.setAction(appObj.has("action") ? appObj
									.getString("action") : "");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			appRegisterTask = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return appRegisterTask;
	}

	/**
	 * Returns the first pending entry whose appid equals the argument, with missing fields as "",
	 * or null when none matches. A null appid throws inside the try on the first entry that has an
	 * appid, and the method then returns null.
	 */
	public static AppRegisterTask readOneAppRegisterTaskById(Context context, String appid) {
		AppRegisterTask appRegisterTask = null;
		String path = null;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& checkSDCardDir()) {
			path = Environment.getExternalStorageDirectory().toString();
		} else {
			if (checkAppDataDir(context)) {
				path = context.getFilesDir().getAbsolutePath();
			} else {
				return appRegisterTask;
			}
		}

		try {
			String serverListString = FileHelper.readFile(path
					+ "/joyCache/push/appRegisterTask");

			if (!TextUtils.isEmpty(serverListString)) {
				JSONArray jsonArray = new JSONObject(serverListString)
						.getJSONArray("list");

				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject appObj = jsonArray.getJSONObject(i);
						// Entries without "appid" are skipped here rather than causing an
						// exception.
						if (appObj.has("appid")
								&& appid.equals(appObj.getString("appid"))) {
							appRegisterTask = new AppRegisterTask();
							appRegisterTask.setAppId(appObj.has("appid") ? appObj
									.getString("appid") : "");
							appRegisterTask.setPkg(appObj.has("pkg") ? appObj
									.getString("pkg") : "");
							appRegisterTask.setGameVer(appObj.has("gamever") ? appObj
									.getString("gamever") : "");
							appRegisterTask.setChannel(appObj.has("channel") ? appObj
									.getString("channel") : "");
							appRegisterTask.setAction(appObj.has("action") ? appObj
									.getString("action") : "");
							return appRegisterTask;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return appRegisterTask;
	}

	/**
	 * Returns true when the file is missing or empty, the appid is not there, or the rewrite
	 * succeeded. An entry without "appid" throws, leaves the file unchanged and returns false.
	 */
	private static boolean removeOneAppRegisterTaskFromPath(Context context,
			String appid, String path) {
		boolean isSuccess = true;

		try {
			String serverListString = FileHelper.readFile(path
					+ "/joyCache/push/appRegisterTask");

			if (!TextUtils.isEmpty(serverListString)) {

				JSONObject json = new JSONObject(serverListString);
				JSONArray jsonArray = json.getJSONArray("list");
				JSONArray newJsonArray = new JSONArray();
				JSONObject appObj;

				boolean isFound = false;
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						appObj = jsonArray.getJSONObject(i);
						// Every entry with this appid is dropped, not just the first, and the
						// remaining entries keep their order.
						if (appid.equals(appObj.getString("appid"))) {
							isFound = true;
							continue;
						}
						newJsonArray.put(appObj);
					}

					// The file is rewritten only when something was removed; otherwise isSuccess
					// stays true with no write.
					if (isFound) {
						json.remove("list");
						json.put("list", newJsonArray);

						isSuccess = FileHelper.writeFile(context, json.toString(),
								path + "/joyCache/push/appRegisterTask");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			isSuccess = false;
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}

		return isSuccess;
	}

	/**
	 * Queues a registration. The task's action is forced to "register" on the caller's object, and
	 * the task is appended to joyCache/push/appRegisterTask unless an entry with the same appid is
	 * already queued. Only appid is compared, so a queued entry with another pkg or version keeps
	 * its old values. It returns false for an invalid task, no root or unreadable JSON, and true
	 * when the appid was already queued or after the write call.
	 */
	public static boolean saveOneAppRegisterTask(Context context, AppRegisterTask appRegisterTask) {
		JSONObject json = null;
		JSONArray jsonArray;
		JSONObject appObj;
		boolean isFound = false;
		boolean isSuccess = false;
		JSONObject newJsonObj;
		String serverListString;

		// Set before the isValid check, so the check sees the action, and the caller's object
		// keeps it even when the task is rejected.
		appRegisterTask.setAction("register");

		if (appRegisterTask.isValid()) {
			String path = null;

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)
					&& checkSDCardDir()) {
				path = Environment.getExternalStorageDirectory().toString();
			} else {
				if (checkAppDataDir(context)) {
					path = context.getFilesDir().getAbsolutePath();
				} else {
					return false;
				}
			}

			try {
				serverListString = FileHelper.readFile(path
						+ "/joyCache/push/appRegisterTask");

				if (!TextUtils.isEmpty(serverListString)) {
					try {
						json = new JSONObject(serverListString);
						// A file without "list" starts a new array, so the rewrite keeps the
						// file's other keys and adds the list to them.
						if (json.has("list")) {
							jsonArray = json.getJSONArray("list");
						} else {
							jsonArray = new JSONArray();
						}

						if (jsonArray != null) {
							// 判断现有的待注册列表里边，是否有相同的应用ID，用于检查
							for (int i = 0; i < jsonArray.length(); i++) {
								appObj = jsonArray.getJSONObject(i);
								// Entries lacking "appid" are passed over in this duplicate check.
								if (appObj.has("appid")
										&& appRegisterTask.getAppId().equals(
												appObj.getString("appid"))) {
									isFound = true;
									break;
								}
							}

							if (isFound) {
								// 找到了，已经存在，就忽略本次请求，返回true，不需要再存盘
								isSuccess = true;
							} else {
								// 也许是空，也许是很多，追加进去即可
								newJsonObj = new JSONObject();
								newJsonObj.put("appid", appRegisterTask.getAppId());
								newJsonObj.put("pkg", appRegisterTask.getPkg());
								newJsonObj.put("gamever",
										appRegisterTask.getGameVer());
								newJsonObj.put("channel",
										appRegisterTask.getChannel());
								newJsonObj.put("action",
										appRegisterTask.getAction());
								jsonArray.put(newJsonObj);

								json.put("list", jsonArray);

								// 存回去
								FileHelper.writeFile(context,
										json.toString(), path
												+ "/joyCache/push/appRegisterTask");
								isSuccess = true;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// 全新的，从来没有存入过
					try {
						// A brand-new file holds only {"list":[entry]}.
						json = new JSONObject();
						jsonArray = new JSONArray();
						newJsonObj = new JSONObject();

						newJsonObj.put("appid", appRegisterTask.getAppId());
						newJsonObj.put("pkg", appRegisterTask.getPkg());
						newJsonObj.put("gamever", appRegisterTask.getGameVer());
						newJsonObj.put("channel", appRegisterTask.getChannel());
						newJsonObj.put("action", appRegisterTask.getAction());
						jsonArray.put(newJsonObj);

						json.put("list", jsonArray);

						// 存回去
						FileHelper.writeFile(context, json.toString(),
								path + "/joyCache/push/appRegisterTask");
						isSuccess = true;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			isSuccess = false;
		}

		return isSuccess;
	}

	/**
	 * Queues a device submit in joyCache/push/deviceSubmitTask under "applist", keyed by appid as
	 * in saveOneAppRegisterTask. Unlike that method, a file without "applist" throws JSONException
	 * here and returns false without writing. An appid that is already queued returns true with no
	 * write.
	 */
	public static boolean saveOneDeviceSubmitTask(Context context, DeviceSubmitTask deviceSubmitTask) {
		JSONObject json = null;
		JSONArray jsonArray;
		JSONObject appObj;
		boolean isFound = false;
		boolean isSuccess = false;
		JSONObject newJsonObj;
		String serverListString;

		if (deviceSubmitTask.isValid()) {
			String path = null;

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)
					&& checkSDCardDir()) {
				path = Environment.getExternalStorageDirectory().toString();
			} else {
				if (checkAppDataDir(context)) {
					path = context.getFilesDir().getAbsolutePath();
				} else {
					return false;
				}
			}

			try {
				serverListString = FileHelper.readFile(path
						+ "/joyCache/push/deviceSubmitTask");

				if (!TextUtils.isEmpty(serverListString)) {
					try {
						json = new JSONObject(serverListString);
						jsonArray = json.getJSONArray("applist");

						// 判断现有的待注册列表里边，是否有相同的
						for (int i = 0; i < jsonArray.length(); i++) {
							appObj = jsonArray.getJSONObject(i);

							if (appObj.has("appid")
									&& deviceSubmitTask.getAppId().equals(
											appObj.getString("appid"))) {
								isFound = true;
								break;
							}
						}
						if (!isFound) {
							newJsonObj = new JSONObject();
							newJsonObj.put("appid", deviceSubmitTask.getAppId());
							newJsonObj.put("pkg", deviceSubmitTask.getPkg());
							newJsonObj.put("gamever",
									deviceSubmitTask.getGameVer());
							newJsonObj.put("channel",
									deviceSubmitTask.getChannel());
							// Device-submit entries store "ver" where register tasks store
							// "action".
							newJsonObj.put("ver", deviceSubmitTask.getVer());
							jsonArray.put(newJsonObj);

							json.put("applist", jsonArray);

							// 存回去
							FileHelper.writeFile(context,
									json.toString(), path
											+ "/joyCache/push/deviceSubmitTask");
						}
						isSuccess = true;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// 全新的，从来没有存入过
					try {
						json = new JSONObject();
						jsonArray = new JSONArray();
						newJsonObj = new JSONObject();

						newJsonObj.put("appid", deviceSubmitTask.getAppId());
						newJsonObj.put("pkg", deviceSubmitTask.getPkg());
						newJsonObj.put("gamever", deviceSubmitTask.getGameVer());
						newJsonObj.put("channel", deviceSubmitTask.getChannel());
						newJsonObj.put("ver", deviceSubmitTask.getVer());
						jsonArray.put(newJsonObj);

						json.put("applist", jsonArray);

						// 存回去
						FileHelper.writeFile(context, json.toString(),
								path + "/joyCache/push/deviceSubmitTask");
						isSuccess = true;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isSuccess;
	}

	/**
	 * Returns the deviceSubmitTask file's raw JSON text only when its "applist" has at least one
	 * entry, else null; callers get the text, not parsed tasks.
	 */
	public static String readDeviceSubmitTask(Context context) {
		String ret = null;
		JSONObject json;
		JSONArray jsonArray;
		String path = null;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& checkSDCardDir()) {
			path = Environment.getExternalStorageDirectory().toString();
		} else {
			if (checkAppDataDir(context)) {
				path = context.getFilesDir().getAbsolutePath();
			} else {
				return ret;
			}
		}

		try {
			String serverListString = FileHelper.readFile(path
					+ "/joyCache/push/deviceSubmitTask");

			if (!TextUtils.isEmpty(serverListString)) {
				try {
					json = new JSONObject(serverListString);
					jsonArray = json.getJSONArray("applist");

					if (jsonArray != null && jsonArray.length() > 0) {
						ret = serverListString;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Finds a cached icon by the file name FileHelper.getFileName derives from the URL, so it only
	 * finds icons that saveIcon stored under that same name. Any error gives null.
	 */
	public static Bitmap readIcon(Context context, String iconUrl) {
		Bitmap bitmap = null;

		try {
			String iconName = FileHelper.getFileName(iconUrl);
			String path = getCacheDirPath(context);

			if (!TextUtils.isEmpty(path)) {
				bitmap = FileHelper.readBitmap(path + "/joyCache/push/icon/" + iconName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Stores the bitmap under joyCache/push/icon with the name given by the caller, not one
	 * derived from a URL. It returns false when no root exists or an exception is thrown.
	 */
	public static boolean saveIcon(Context context, Bitmap icon, String iconFileName) {
		try {
			String path = getCacheDirPath(context);
			if (!TextUtils.isEmpty(path)) {
				return FileHelper.saveBitmap(icon, path + "/joyCache/push/icon/"
						+ iconFileName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Returns the raw text of joyCache/push/serverListTest, or null when there is no root; no
	 * method in this class writes that file.
	 */
	public static String readServerListTest(Context context) {
		String serverListString = null;

		try {
			String path = getCacheDirPath(context);
			if (!TextUtils.isEmpty(path)) {

				serverListString = FileHelper.readFile(path
						+ "/joyCache/push/serverListTest");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return serverListString;
	}

	/**
	 * Compares appid, pkg, gamever, channel and action. A field that is null on either side makes
	 * the tasks differ, so two tasks that both lack a field never count as the same.
	 */
	private static boolean isSameAppRegisterTask(AppRegisterTask obj1,
			AppRegisterTask obj2) {
		boolean isSame = false;
		if (obj1 != null && obj2 != null) {
			if ((obj1.getAppId() != null && obj1.getAppId().equals(obj2.getAppId()))
					&& (obj1.getPkg() != null && obj1.getPkg().equals(obj2.getPkg()))
					&& (obj1.getGameVer() != null && obj1.getGameVer().equals(obj2.getGameVer()))
					&& (obj1.getChannel() != null && obj1.getChannel().equals(obj2.getChannel()))
					&& (obj1.getAction() != null && obj1.getAction().equals(obj2.getAction()))) {
				isSame = true;
			}
		}

		return isSame;
	}

	/**
	 * Uses the same rule with ver in place of action. submitTime is not compared, so a newer
	 * submission of the same app matches an older record.
	 */
	private static boolean isSameDeviceSubmitTask(DeviceSubmitTask obj1,
			DeviceSubmitTask obj2) {
		boolean isSame = false;
		if (obj1 != null && obj2 != null) {
			if ((obj1.getAppId() != null && obj1.getAppId().equals(obj2.getAppId()))
					&& (obj1.getPkg() != null && obj1.getPkg().equals(obj2.getPkg()))
					&& (obj1.getGameVer() != null && obj1.getGameVer().equals(obj2.getGameVer()))
					&& (obj1.getChannel() != null && obj1.getChannel().equals(obj2.getChannel()))
					&& (obj1.getVer() != null && obj1.getVer().equals(obj2.getVer()))) {
				isSame = true;
			}
		}

		return isSame;
	}

	/**
	 * Requires equal time and a non-null, equal gamePkg. customParam, notifyTitle and notifyText
	 * match when they are equal or both null. timeoutAvailable is not compared.
	 */
	private static boolean isSameLocalTimer(LocalTimer obj1, LocalTimer obj2) {
		boolean isSame = false;
		if (obj1 != null && obj2 != null && obj1.getTime() == obj2.getTime()
				&& obj1.getGamePkg() != null && obj1.getGamePkg().equals(obj2.getGamePkg())
				&& ((obj1.getCustomParam() == null && obj2.getCustomParam() == null) || (obj1.getCustomParam() != null && obj1
						.getCustomParam().equals(obj2.getCustomParam())))
				&&

				((obj1.getNotifyTitle() == null && obj2.getNotifyTitle() == null) || (obj1.getNotifyTitle() != null && obj1
						.getNotifyTitle().equals(obj2.getNotifyTitle())))
				&&

				((obj1.getNotifyText() == null && obj2.getNotifyText() == null) || (obj1.getNotifyText() != null && obj1
						.getNotifyText().equals(obj2.getNotifyText())))) {
			isSame = true;
		}

		return isSame;
	}

	/**
	 * Parses the appRegisterSuccess list, with missing fields as null. A missing file gives an
	 * empty list, and a parse error keeps the entries read before it.
	 */
	private static ArrayList readSuccessAppRegisters(Context context) {
		ArrayList allSuccess = new ArrayList();

		String path = getCacheDirPath(context);
		JSONObject json;
		JSONObject appObj;
		JSONArray jsonArray;

		String serverListString;
		if (!TextUtils.isEmpty(path)) {
			try {
				serverListString = FileHelper.readFile(path
						+ "/joyCache/push/appRegisterSuccess");

				if (!TextUtils.isEmpty(serverListString)) {
					json = new JSONObject(serverListString);

					if (json.has("list")) {
						jsonArray = json.getJSONArray("list");
						AppRegisterTask art = null;
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								appObj = jsonArray.getJSONObject(i);
								art = new AppRegisterTask();
								art.setAppId(appObj.has("appid") ? appObj
										.getString("appid") : null);
								art.setPkg(appObj.has("pkg") ? appObj
										.getString("pkg") : null);
								art.setGameVer(appObj.has("gamever") ? appObj
										.getString("gamever") : null);
								art.setChannel(appObj.has("channel") ? appObj
										.getString("channel") : null);
								art.setAction(appObj.has("action") ? appObj
										.getString("action") : null);

								allSuccess.add(art);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return allSuccess;
	}

	/**
	 * Returns true when the first deviceSubmitSuccess entry equal to the task under
	 * isSameDeviceSubmitTask was submitted less than three days ago. Only that first match is
	 * checked: the loop breaks whether or not it is recent.
	 */
	public static boolean hasRecentDeviceSubmit(Context context, DeviceSubmitTask deviceSubmitTask) {
		boolean has = false;
		String path = getCacheDirPath(context);
		JSONObject json;
		JSONObject appObj;
		JSONArray jsonArray;

		String serverListString;
		if (!TextUtils.isEmpty(path)) {
			try {
				serverListString = FileHelper.readFile(path
						+ "/joyCache/push/deviceSubmitSuccess");

				if (!TextUtils.isEmpty(serverListString)) {
					json = new JSONObject(serverListString);

					if (json.has("list")) {
						jsonArray = json.getJSONArray("list");
						DeviceSubmitTask submitTask = null;
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								appObj = jsonArray.getJSONObject(i);
								submitTask = new DeviceSubmitTask();
								submitTask.setAppId(appObj.has("appid") ? appObj
										.getString("appid") : null);
								submitTask.setPkg(appObj.has("pkg") ? appObj
										.getString("pkg") : null);
								submitTask.setGameVer(appObj.has("gamever") ? appObj
										.getString("gamever") : null);
								submitTask.setChannel(appObj.has("channel") ? appObj
										.getString("channel") : null);
								submitTask.setVer(appObj.has("ver") ? appObj
										.getString("ver") : null);
								submitTask.setSubmitTime(appObj.has("submitTime") ? appObj
										.getLong("submitTime") : null);

								if (isSameDeviceSubmitTask(deviceSubmitTask, submitTask)) {
									Date now = new Date();
									// This is now minus the stored submitTime, in milliseconds.
									// The limit 3*24*60*60*1000 is 259,200,000, well within int
									// range. A submitTime in the future gives a negative
									// difference, which counts as recent.
									long time = now.getTime()
											- submitTask.getSubmitTime();
									// 三天内提交过
									if (time < 3 * 24 * 60 * 60 * 1000) {
										has = true;
									}
									break;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return has;
	}

	/**
	 * Records a successful device submit. An equal existing entry is removed and the new task
	 * appended, so its submitTime replaces the old one and it moves to the end: [A, B] with a new
	 * A' equal to A becomes [B, A']. A null task, no root or a JSON error gives false; otherwise
	 * the result is the write result.
	 */
	public static boolean saveOneSuccessDeviceSubmitInCache(Context context, DeviceSubmitTask deviceSubmitTask) {
		boolean isSuc = false;

		ArrayList allSubmits;

		JSONObject jsonAll;
		JSONArray jsonArray;
		JSONObject newJsonObj;

		String path = deviceSubmitTask != null ? getCacheDirPath(context) : null;
		String fullPath;

		if (deviceSubmitTask != null && !TextUtils.isEmpty(path)) {
			try {
				fullPath = path + "/joyCache/push/deviceSubmitSuccess";

				allSubmits = readSuccessDeviceSubmits(context);

				// 先判断是否之前在本地，否则再保存下来
				int index = -1;
				if (allSubmits.size() > 0) {
					for (int i = 0; i < allSubmits.size(); i++) {
						if (isSameDeviceSubmitTask(deviceSubmitTask,
								(DeviceSubmitTask) allSubmits.get(i))) {
							index = i;
							break;
						}
					}

					if (index != -1) {
						allSubmits.remove(index);
						allSubmits.add(deviceSubmitTask);
					} else {
						allSubmits.add(deviceSubmitTask);
					}
				} else {
					allSubmits.add(deviceSubmitTask);
				}

				jsonAll = new JSONObject();
				jsonArray = new JSONArray();
				// 输出
				for (int i = 0; i < allSubmits.size(); i++) {
					DeviceSubmitTask submitTask = (DeviceSubmitTask) allSubmits
							.get(i);
					newJsonObj = new JSONObject();
					newJsonObj.put("appid", submitTask.getAppId());
					newJsonObj.put("pkg", submitTask.getPkg());
					newJsonObj.put("gamever", submitTask.getGameVer());
					newJsonObj.put("channel", submitTask.getChannel());
					newJsonObj.put("ver", submitTask.getVer());
					// submitTime is copied from the argument as given; this method does not set
					// it.
					newJsonObj.put("submitTime", submitTask.getSubmitTime());
					jsonArray.put(newJsonObj);
				}
				jsonAll.put("list", jsonArray);

				isSuc = FileHelper.writeFile(context, jsonAll.toString(), fullPath);

				allSubmits.clear();
				allSubmits = null;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return isSuc;
	}

	/**
	 * Removes the appid from the deviceSubmitTask file under both roots, as
	 * removeOneAppRegisterTask does. An empty appid counts as success here and touches nothing.
	 */
	public static boolean removeOneDeviceSubmitTask(Context context,
			String deviceSubmitAppId) {
		boolean isSuccess = false;
		boolean isSdcardRemoveOk = true;
		boolean isAppDataRemoveOk = false;
		String sdcardPath = null;

		if (TextUtils.isEmpty(deviceSubmitAppId)) {
			isSuccess = true;
			return isSuccess;
		}

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& checkSDCardDir()) {
			sdcardPath = Environment.getExternalStorageDirectory().toString();
			isSdcardRemoveOk = removeOneDeviceSubmitTaskFromPath(context,
					deviceSubmitAppId, sdcardPath);
		}

		if (checkAppDataDir(context)) {
			sdcardPath = context.getFilesDir().getAbsolutePath();
			isAppDataRemoveOk = removeOneDeviceSubmitTaskFromPath(context,
					deviceSubmitAppId, sdcardPath);
		}

		// As in removeOneAppRegisterTask, both locations must succeed, and an unmounted SD card
		// has nothing to remove.
		if (isSdcardRemoveOk && isAppDataRemoveOk) {
			isSuccess = true;
		}

		return isSuccess;
	}

	/**
	 * Drops every "applist" entry with this appid, keeps entries lacking "appid", and rewrites
	 * only when something was found. A missing or empty file, or an empty applist, gives true. A
	 * file without "applist" or with bad JSON gives false.
	 */
	private static boolean removeOneDeviceSubmitTaskFromPath(Context context,
			String appid, String path) {
		boolean isSuccess = true;
		JSONObject json;
		JSONArray jsonArray;
		JSONObject appObj;

		if (!TextUtils.isEmpty(appid)) {
			try {
				String serverListString = FileHelper.readFile(path
						+ "/joyCache/push/deviceSubmitTask");
				if (!TextUtils.isEmpty(serverListString)) {
					try {
						json = new JSONObject(serverListString);
						jsonArray = json.getJSONArray("applist");
						JSONArray newJsonArray = new JSONArray();

						boolean isFound = false;
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								appObj = jsonArray.getJSONObject(i);
								if (appObj.has("appid")
										&& appid.equals(appObj
												.getString("appid"))) {
									isFound = true;
								} else {
									newJsonArray.put(appObj);
								}
							}

							if (isFound) {
								json.remove("applist");
								json.put("applist", newJsonArray);

								isSuccess = FileHelper.writeFile(context,
										json.toString(), path
												+ "/joyCache/push/deviceSubmitTask");
							}
							// Returns as soon as applist had entries, found or not; an empty
							// applist falls through to the final return with isSuccess still true.
							return isSuccess;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						return false;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// 读取异常时视为失败
				isSuccess = false;
			}
		}

		return isSuccess;
	}

	/**
	 * Reads interval, timeout and retrys from joyCache/push/beatStrategy. When the file text is
	 * null, or any field fails to parse, control falls through and all three are reset to 300, 10
	 * and 3. That reset also overwrites any value already set from the file.
	 */
	public static HeartBeatStrategy readHeartBeatStrategy(Context context) {
		HeartBeatStrategy heartBeatStrategy = new HeartBeatStrategy();

		try {
			String path = getCacheDirPath(context);

			try {
				String body = FileHelper.readFile(path + "/joyCache/push/beatStrategy");

				// A null body skips parsing; an empty body makes JSONObject throw, which also ends
				// in the defaults below.
				if (body != null) {

					JSONObject json = new JSONObject(body);
					heartBeatStrategy.setInterval(json.getInt("interval"));
					heartBeatStrategy.setTimeout(json.getInt("timeout"));
					heartBeatStrategy.setRetrys(json.getInt("retrys"));

					return heartBeatStrategy;
				}
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 假设上面返回null，说明没有存在过这个文件，返回默认数值
		heartBeatStrategy.setInterval(300);
		heartBeatStrategy.setTimeout(10);
		heartBeatStrategy.setRetrys(3);

		return heartBeatStrategy;
	}

	/**
	 * Writes the three strategy values as one JSON object over beatStrategy. A null strategy
	 * writes nothing, and errors are only logged.
	 */
	public static void saveHeartBeatStrategy(Context context, HeartBeatStrategy heartBeatStrategy) {
		if (heartBeatStrategy != null) {
			String path = getCacheDirPath(context);
			try {
				JSONObject json = new JSONObject();
				json.put("interval", heartBeatStrategy.getInterval());
				json.put("timeout", heartBeatStrategy.getTimeout());
				json.put("retrys", heartBeatStrategy.getRetrys());

				FileHelper.writeFile(context, json.toString(),
						path + "/joyCache/push/beatStrategy");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Finds the silent period for gamePkg in joyCache/push/silentTime; missing numeric fields
	 * become -1. The result is null when the package has no entry, gamePkg is null or no root
	 * exists.
	 */
	public static SilentTime readSilentTime(Context context, String gamePkg) {
		String path = getCacheDirPath(context);
		SilentTime silentTime = null;

		if (TextUtils.isEmpty(path) || gamePkg == null) {
			return silentTime;
		}

		try {
			String body = FileHelper.readFile(path + "/joyCache/push/silentTime");

			if (!TextUtils.isEmpty(body)) {
				JSONObject json = new JSONObject(body);
				JSONObject someTimeObj;

				if (json.has("list")) {
					JSONArray jsonArray = json.getJSONArray("list");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							someTimeObj = jsonArray.getJSONObject(i);

							// Comparing gamePkg to a possibly null pkg keeps entries without "pkg"
							// from matching.
							if (gamePkg
									.equals(someTimeObj.has("pkg") ? someTimeObj
											.getString("pkg") : null)) {
								// 找到了对应游戏的时间段，有多条时以最后一条为准
								silentTime = new SilentTime();
								silentTime
										.setPkg(someTimeObj.has("pkg") ? someTimeObj
												.getString("pkg") : null);
								silentTime
										.setStartHour(someTimeObj.has("startHour") ? someTimeObj
												.getInt("startHour") : -1);
								silentTime
										.setStartMinute(someTimeObj.has("startMinute") ? someTimeObj
												.getInt("startMinute") : -1);
								silentTime
										.setEndHour(someTimeObj.has("endHour") ? someTimeObj
												.getInt("endHour") : -1);
								silentTime
										.setEndMinute(someTimeObj.has("endMinute") ? someTimeObj
												.getInt("endMinute") : -1);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return silentTime;
	}

	/**
	 * Sets the silent period for gamePkg. The first stored entry with that pkg is removed and the
	 * new one appended, then the whole list is rewritten: [a, b] updated for a becomes [b, a'].
	 * Hours and minutes are stored as given, with no range check. Null gamePkg, no root or a JSON
	 * error gives false; otherwise the result is the write result.
	 */
	public static boolean saveOneSilentTime(Context context, String gamePkg, int startHour,
			int startMinute, int endHour, int endMinute) {
		boolean isSuccess = false;

		if (gamePkg == null) {
			isSuccess = false;
		} else {
			String path = null;
			JSONObject json;
			JSONArray jsonArray;
			JSONObject someTimeObj;

			ArrayList allSilentTimes;
			int index = -1;
			SilentTime someItem;

			path = getCacheDirPath(context);
			if (TextUtils.isEmpty(path)) {
				isSuccess = false;
			} else {
				try {
					// readSilentTimes gives an empty list for a missing file, so the first save
					// creates the file with a single entry.
					allSilentTimes = readSilentTimes(context);

					if (allSilentTimes.size() > 0) {
						SilentTime stObj = null;
						for (int i = 0; i < allSilentTimes.size(); i++) {
							stObj = (SilentTime) allSilentTimes.get(i);
							if (gamePkg.equals(stObj.getPkg())) {
								index = i;
								break;
							}
						}

						if (index != -1) {
							allSilentTimes.remove(index);
							allSilentTimes
									.add(new SilentTime(gamePkg, startHour,
											startMinute, endHour,
											endMinute));
						} else {
							allSilentTimes.add(new SilentTime(gamePkg,
									startHour, startMinute, endHour,
									endMinute));
						}
					} else {
						allSilentTimes.add(new SilentTime(gamePkg, startHour,
								startMinute, endHour, endMinute));
					}

					json = new JSONObject();
					jsonArray = new JSONArray();

					for (int i = 0; i < allSilentTimes.size(); i++) {
						someItem = (SilentTime) allSilentTimes.get(i);

						someTimeObj = new JSONObject();
						someTimeObj.put("pkg", someItem.getPkg());
						someTimeObj.put("startHour", someItem.getStartHour());
						someTimeObj.put("startMinute",
								someItem.getStartMinute());
						someTimeObj.put("endHour", someItem.getEndHour());
						someTimeObj.put("endMinute", someItem.getEndMinute());
						jsonArray.put(someTimeObj);
					}
					json.put("list", jsonArray);

					isSuccess = FileHelper.writeFile(context, json.toString(), path
							+ "/joyCache/push/silentTime");

					allSilentTimes.clear();
					allSilentTimes = null;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return isSuccess;
	}

	/**
	 * Deletes the first silentTime entry for gamePkg and rewrites the rest. A package with no
	 * entry counts as success without a write. Null gamePkg, no root or a JSON error gives false.
	 */
	public static boolean delOneSilentTime(Context context, String gamePkg) {
		boolean isSuccess = false;
		JSONObject json;
		JSONArray jsonArray;
		JSONObject someTimeObj;
		ArrayList allSilentTimes;
		int index = -1;
		String path = null;
		SilentTime someItem;

		if (gamePkg == null) {
			isSuccess = false;
		} else {
			path = getCacheDirPath(context);
			if (TextUtils.isEmpty(path)) {
				isSuccess = false;
			} else {
				try {
					allSilentTimes = readSilentTimes(context);

					if (allSilentTimes.size() > 0) {

						SilentTime stObj = null;
						for (int i = 0; i < allSilentTimes.size(); i++) {
							stObj = (SilentTime) allSilentTimes.get(i);
							if (gamePkg.equals(stObj.getPkg())) {
								index = i;
								break;
							}
						}

						if (index != -1) {
							allSilentTimes.remove(index);

							json = new JSONObject();
							jsonArray = new JSONArray();

							for (int i = 0; i < allSilentTimes.size(); i++) {
								someItem = (SilentTime) allSilentTimes.get(i);

								someTimeObj = new JSONObject();
								someTimeObj.put("pkg", someItem.getPkg());
								someTimeObj.put("startHour", someItem.getStartHour());
								someTimeObj.put("startMinute",
										someItem.getStartMinute());
								someTimeObj.put("endHour",
										someItem.getEndHour());
								someTimeObj.put("endMinute",
										someItem.getEndMinute());
								jsonArray.put(someTimeObj);
							}
							json.put("list", jsonArray);

							// 存回去
							isSuccess = FileHelper.writeFile(context, json.toString(),
									path + "/joyCache/push/silentTime");

							allSilentTimes.clear();
							allSilentTimes = null;
							isSuccess = true;
						} else {
							// 根本找不到，说明已经被删除了，或者一开始就没有这条记录，这次操作也算成功
							isSuccess = true;
						}
					} else {
						// 根本找不到，说明已经被删除了，或者一开始就没有这条记录，这次操作也算成功
						isSuccess = true;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return isSuccess;
	}

	/**
	 * Messages come from PushDataManager's store, not from the joyCache files.
	 */
	public static ArrayList readPushMessages(Context context, String gamePkg) {
		return PushDataManager.getInstance().readPushMessages(context, gamePkg);
	}

	/**
	 * Removes every local timer whose gamePkg equals the argument and rewrites the remainder. The
	 * file is written only when at least one timer was removed. An empty gamePkg or no match
	 * counts as success without a write; no root or a JSON error gives false.
	 */
	public static boolean delAllLocalTimerFromCache(Context context, String gamePkg) {
		boolean isSuccess = false;

		if (TextUtils.isEmpty(gamePkg)) {
			isSuccess = true;
		} else {
			JSONObject json;
			JSONArray jsonArray;
			JSONObject localTimerObj;
			ArrayList allLocalTimer;
			String path = null;

			path = getCacheDirPath(context);
			if (TextUtils.isEmpty(path)) {
				isSuccess = false;
			} else {
				try {
					allLocalTimer = readLocalTimers(context);

					if (allLocalTimer.size() > 0) {
						ArrayList newAllLocalTimer = new ArrayList();
						LocalTimer lt = null;
						for (int i = 0; i < allLocalTimer.size(); i++) {
							lt = (LocalTimer) allLocalTimer.get(i);
							// Keeps timers whose gamePkg differs, including those read with the ""
							// default.
							if (!gamePkg.equals(lt.getGamePkg())) {
								newAllLocalTimer.add(lt);
							}
						}

						// Comparing sizes tells whether the filter dropped anything: 3 timers with
						// 2 for the package leave 1, and 3 > 1 triggers the rewrite.
						if (allLocalTimer.size() > newAllLocalTimer.size()) {
							// 找到了指定gamePkg的那个应用的定时本地推送，从缓存列表中删除
							LocalTimer item = null;

							json = new JSONObject();
							jsonArray = new JSONArray();

							for (int i = 0; i < newAllLocalTimer.size(); i++) {
								item = (LocalTimer) newAllLocalTimer
										.get(i);

								localTimerObj = new JSONObject();
								localTimerObj.put("time", item.getTime());

								String customParam = "";
								try {
									customParam = item.getCustomParam();
								} catch (Exception e) {
									// 可能customParam为null
									e.printStackTrace();
								}

								// A null customParam passed to put drops the key, so
								// readLocalTimers reads it back as null and isSameLocalTimer still
								// matches it.
								localTimerObj.put("customParam", customParam);

								localTimerObj.put("gamePkg", item.getGamePkg());
								localTimerObj.put("timeoutAvailable",
										item.isTimeoutAvailable());
								localTimerObj.put("notifyText",
										item.getNotifyText());
								localTimerObj.put("notifyTitle",
										item.getNotifyTitle());
								jsonArray.put(localTimerObj);
							}
							json.put("list", jsonArray);

							// 存回去
							isSuccess = FileHelper.writeFile(context, json.toString(), path
									+ "/joyCache/push/localTimer");

							newAllLocalTimer.clear();
							newAllLocalTimer = null;
							isSuccess = true;
						} else {
							// 没有删除任何项目，说明已经被删除个，或者一开始就没有这条记录，这次操作也算成功
							isSuccess = true;
						}

					} else {
						// 没有删除任何项目，说明已经被删除个，或者一开始就没有这条记录，这次操作也算成功
						isSuccess = true;
					}

					allLocalTimer.clear();
					allLocalTimer = null;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return isSuccess;
	}

	/**
	 * Deletes the first stored timer equal to the argument under isSameLocalTimer and rewrites the
	 * rest. A timer that is not found counts as success without a write. A null timer, no root or
	 * a JSON error gives false.
	 */
	public static boolean delOneLocalTimerFromCache(Context context, LocalTimer localTimer) {
		boolean isSuccess = false;

		if (localTimer == null) {
			isSuccess = false;
		} else {
			JSONObject json;
			JSONArray jsonArray;
			JSONObject localTimerObj;
			ArrayList allLocalTimer;
			String path = null;

			path = getCacheDirPath(context);
			if (TextUtils.isEmpty(path)) {
				isSuccess = false;
			} else {
				try {
					allLocalTimer = readLocalTimers(context);

					if (allLocalTimer.size() > 0) {
						int index = -1;
						LocalTimer lt = null;
						for (int i = 0; i < allLocalTimer.size(); i++) {
							lt = (LocalTimer) allLocalTimer.get(i);
							// The stored timer is passed first, so its gamePkg must be non-null
							// for a match.
							if (isSameLocalTimer(lt, localTimer)) {
								index = i;
								break;
							}
						}

						if (index != -1) {
							// 找到了相同的定时本地推送，从缓存列表中删除
							allLocalTimer.remove(index);

							json = new JSONObject();
							jsonArray = new JSONArray();
							LocalTimer item;

							for (int i = 0; i < allLocalTimer.size(); i++) {
								item = (LocalTimer) allLocalTimer.get(i);

								localTimerObj = new JSONObject();
								localTimerObj.put("time", item.getTime());

								String customParam = "";
								try {
									customParam = item.getCustomParam();
								} catch (Exception e) {
									// 可能customParam为null
									e.printStackTrace();
								}

								localTimerObj.put("customParam", customParam);
								localTimerObj.put("gamePkg", item.getGamePkg());
								localTimerObj.put("timeoutAvailable",
										item.isTimeoutAvailable());

								localTimerObj.put("notifyText",
										item.getNotifyText());
								localTimerObj.put("notifyTitle",
										item.getNotifyTitle());
								jsonArray.put(localTimerObj);
							}
							json.put("list", jsonArray);

							// 存回去
							isSuccess = FileHelper.writeFile(context, json.toString(), path
									+ "/joyCache/push/localTimer");

							allLocalTimer.clear();
							allLocalTimer = null;
							isSuccess = true;
						} else {
							// 没有删除任何项目，说明已经被删除个，或者一开始就没有这条记录，这次操作也算成功
							isSuccess = true;
						}

					} else {
						// 没有删除任何项目，说明已经被删除个，或者一开始就没有这条记录，这次操作也算成功
						isSuccess = true;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return isSuccess;
	}

	/**
	 * Appends the timer to the localTimer file unless an equal one under isSameLocalTimer is
	 * stored, then rewrites the whole list. An existing match returns true without writing, so
	 * timers that differ only in timeoutAvailable count as the same. A null timer, no root or a
	 * JSON error gives false; otherwise the result is the write result.
	 */
	public static boolean saveOneLocalTimerInCache(Context context, LocalTimer newLocalTimer) {
		boolean isSuc = false;

		ArrayList allLocalTimer;

		JSONObject jsonAll;
		JSONArray jsonArray;
		JSONObject newJsonObj;

		String path = newLocalTimer != null ? getCacheDirPath(context) : null;
		String fullPath;

		if (newLocalTimer != null && !TextUtils.isEmpty(path)) {
			try {
				fullPath = path + "/joyCache/push/localTimer";

				allLocalTimer = readLocalTimers(context);

				// 先判断是否之前在本地，否则再保存下来
				boolean isHave = false;
				if (allLocalTimer.size() > 0) {
					for (int i = 0; i < allLocalTimer.size(); i++) {
						if (isSameLocalTimer((LocalTimer) allLocalTimer.get(i), newLocalTimer)) {
							isHave = true;
							break;
						}
					}

					if (isHave == false) {
						allLocalTimer.add(newLocalTimer);
					} else {
						// 本地缓存已经存在，也算成功
						isSuc = true;
						return isSuc;
					}
				} else {
					allLocalTimer.add(newLocalTimer);
				}


				jsonAll = new JSONObject();
				jsonArray = new JSONArray();
				// 输出
				for (int i = 0; i < allLocalTimer.size(); i++) {
					LocalTimer lt = (LocalTimer) allLocalTimer
							.get(i);
					newJsonObj = new JSONObject();

					// time is written as a long and read back with getLong; a missing time becomes
					// 0 on reading.
					newJsonObj.put("time", lt.getTime());
					String customParam = "";
					try {
						customParam = lt.getCustomParam();
					} catch (Exception e) {
						// 可能customParam为null
						e.printStackTrace();
					}

					newJsonObj.put("timeoutAvailable", lt.isTimeoutAvailable());
					newJsonObj.put("customParam", customParam);

					newJsonObj.put("gamePkg", lt.getGamePkg());
					newJsonObj.put("notifyText", lt.getNotifyText());
					newJsonObj.put("notifyTitle", lt.getNotifyTitle());
					jsonArray.put(newJsonObj);
				}
				jsonAll.put("list", jsonArray);

				isSuc = FileHelper.writeFile(context, jsonAll.toString(), fullPath);

				allLocalTimer.clear();
				allLocalTimer = null;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return isSuc;
	}

	/**
	 * Missing fields default to "" for gamePkg, null for the other texts (a null text is saved as a
	 * missing field, so it reads back equal), false for timeoutAvailable and 0 for time. A parse
	 * error returns the timers read so far.
	 */
	public static ArrayList readLocalTimers(Context context) {
		ArrayList allLocalTimer = new ArrayList();

		String path = getCacheDirPath(context);
		JSONObject json;
		JSONObject localTimerObj;
		JSONArray jsonArray;

		String serverListString;
		if (!TextUtils.isEmpty(path)) {
			try {
				serverListString = FileHelper.readFile(path
						+ "/joyCache/push/localTimer");

				if (!TextUtils.isEmpty(serverListString)) {
					json = new JSONObject(serverListString);

					if (json.has("list")) {
						jsonArray = json.getJSONArray("list");
						LocalTimer timer = null;
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {

								localTimerObj = jsonArray.getJSONObject(i);
								timer = new LocalTimer();

								timer.setCustomParam(localTimerObj
										.has("customParam") ? localTimerObj
										.getString("customParam") : null);

								// The "" default keeps gamePkg non-null, so such a timer can still
								// match another timer whose gamePkg is "".
								timer.setGamePkg(localTimerObj
										.has("gamePkg") ? localTimerObj
										.getString("gamePkg") : "");
								timer.setTimeoutAvailable(localTimerObj
										.has("timeoutAvailable") ? localTimerObj
										.getBoolean("timeoutAvailable")
										: false);

								timer.setNotifyText(localTimerObj
										.has("notifyText") ? localTimerObj
										.getString("notifyText") : null);
								timer.setNotifyTitle(localTimerObj
										.has("notifyTitle") ? localTimerObj
										.getString("notifyTitle") : null);
								timer.setTime(localTimerObj
										.has("time") ? localTimerObj
										.getLong("time") : 0);

								allLocalTimer.add(timer);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return allLocalTimer;
	}

	/**
	 * Parses the silentTime list for the save and delete methods, with a missing pkg as null and
	 * missing times as -1. A missing file gives an empty list, and a parse error keeps the entries
	 * read before it.
	 */
	private static ArrayList readSilentTimes(Context context) {
		ArrayList allSilentTimes = new ArrayList();

		String path = getCacheDirPath(context);
		if (!TextUtils.isEmpty(path)) {
			try {
				String body = FileHelper.readFile(path + "/joyCache/push/silentTime");

				if (!TextUtils.isEmpty(body)) {
					JSONObject json = new JSONObject(body);
					JSONArray jsonArray;
					JSONObject someTimeObj;

					if (json.has("list")) {
						jsonArray = json.getJSONArray("list");
						SilentTime someItem = null;
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								someTimeObj = jsonArray.getJSONObject(i);
								someItem = new SilentTime();

								someItem
										.setPkg(someTimeObj.has("pkg") ? someTimeObj
												.getString("pkg") : null);
								someItem
										.setStartHour(someTimeObj.has("startHour") ? someTimeObj
												.getInt("startHour") : -1);
								someItem
										.setStartMinute(someTimeObj.has("startMinute") ? someTimeObj
												.getInt("startMinute") : -1);
								someItem
										.setEndHour(someTimeObj.has("endHour") ? someTimeObj
												.getInt("endHour") : -1);
								someItem
										.setEndMinute(someTimeObj.has("endMinute") ? someTimeObj
												.getInt("endMinute") : -1);
								allSilentTimes.add(someItem);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return allSilentTimes;
	}

	/**
	 * Parses the deviceSubmitSuccess list, with missing text fields as null, for the
	 * de-duplication and rewrite in saveOneSuccessDeviceSubmitInCache. A missing file gives an
	 * empty list, and a parse error keeps the entries read before it.
	 */
	private static ArrayList readSuccessDeviceSubmits(Context context) {
		ArrayList allSubmit = new ArrayList();

		String path = getCacheDirPath(context);
		JSONObject json;
		JSONObject appObj;
		JSONArray jsonArray;

		String serverListString;
		if (!TextUtils.isEmpty(path)) {
			try {
				serverListString = FileHelper.readFile(path
						+ "/joyCache/push/deviceSubmitSuccess");

				if (!TextUtils.isEmpty(serverListString)) {
					json = new JSONObject(serverListString);

					if (json.has("list")) {
						jsonArray = json.getJSONArray("list");

						DeviceSubmitTask submit = null;
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								appObj = jsonArray.getJSONObject(i);
								submit = new DeviceSubmitTask();
								submit.setAppId(appObj.has("appid") ? appObj
										.getString("appid") : null);
								submit.setPkg(appObj.has("pkg") ? appObj
										.getString("pkg") : null);
								submit.setGameVer(appObj.has("gamever") ? appObj
										.getString("gamever") : null);
								submit.setChannel(appObj.has("channel") ? appObj
										.getString("channel") : null);
								submit.setVer(appObj.has("ver") ? appObj
										.getString("ver") : null);
								submit.setSubmitTime(appObj.has("submitTime") ? appObj
										.getLong("submitTime") : null);

								allSubmit.add(submit);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return allSubmit;
	}
}
