package com.cocos.push.service.sync;

import android.content.Context;
import android.text.TextUtils;

import com.cocos.push.service.PushManager;
import com.cocos.push.service.cache.NetworkState;
import com.cocos.push.service.model.DeviceSubmitTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppListSync {
    private static AppListSync instance;
    Context context;

    /**
     * Only the first caller's context is kept.
     */
    private AppListSync(Context context) {
        this.context = context;
    }

    public static synchronized AppListSync getInstance(Context context) {
        if (instance == null) {
            instance = new AppListSync(context);
        }
        return instance;
    }

    public final void upload() {
        if (NetworkState.getInstance().getNetworkType() != "none") {
            new Thread(new AppListUploadTask(this)).start();
        } else {
            PushManager.setGatherStatus(0);
        }
    }

    // Returns null unless the json holds a non-empty "applist" array.
    public static ArrayList parseAppList(String jsonStr) {
        ArrayList appList;
        if (!TextUtils.isEmpty(jsonStr)) {
            appList = new ArrayList();
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                if (jsonObj.has("applist")) {
                    JSONArray jsonArr = (JSONArray) jsonObj.get("applist");
                    if (jsonArr != null && jsonArr.length() > 0) {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            // An entry that is not an object throws ClassCastException, which the
                            // JSONException catch below does not handle.
                            JSONObject appJson = (JSONObject) jsonArr.get(i);
                            DeviceSubmitTask appInfo = new DeviceSubmitTask();
                            // Missing fields become empty strings, so every array entry yields one
                            // item.
                            appInfo.setAppId(appJson.has("appid") ? appJson.getString("appid") : "");
                            appInfo.setChannel(appJson.has("channel") ? appJson.getString("channel") : "");
                            appInfo.setPkg(appJson.has("pkg") ? appJson.getString("pkg") : "");
                            appInfo.setGameVer(appJson.has("gamever") ? appJson.getString("gamever") : "");
                            appInfo.setVer(appJson.has("ver") ? appJson.getString("ver") : "");
                            appList.add(appInfo);
                        }
                        return appList;
                    }
                }
            } catch (JSONException e) {
                // A parse error drops the entries read so far and returns null.
                e.printStackTrace();
            }
        }
        return null;
    }

}
