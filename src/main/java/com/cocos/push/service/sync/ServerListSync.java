package com.cocos.push.service.sync;

import android.content.Context;
import android.text.TextUtils;

import com.cocos.push.service.PushManager;
import com.cocos.push.service.cache.CacheManager;
import com.cocos.push.service.cache.NetworkState;
import com.cocos.push.service.model.HttpResult;
import com.cocos.push.service.model.ServerInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that fetches the push server list over HTTP and stores it in the cache.
 */
public final class ServerListSync {
    private static ServerListSync instance;
    private Context context;

    private ServerListSync(Context context) {
        this.context = context;
    }

    public static synchronized ServerListSync getInstance(Context context) {
        if (instance == null) {
            instance = new ServerListSync(context);
        }
        return instance;
    }

    /**
     * Blocks the calling thread for the request. Returns true only when at least one server was
     * parsed and the save succeeded; an HTTP error returns false.
     */
    public final boolean fetchServerList() {
        List list = null;
        boolean updated = false;

        StringBuilder urlParams = new StringBuilder();
        urlParams.append("?ckid=").append(PushManager.getClientKey(this.context))
                .append("&dvid=").append(PushManager.getDeviceId(this.context))
                .append("&ver=1")
                .append("&sim=").append(PushManager.getSimOperator(this.context))
                .append("&net=").append(NetworkState.getInstance().getNetworkType());
        HttpResult response = PushManager.httpGet("http://push-api.example/api/push_intf" + urlParams.toString());
        if (response.isHttpStatusOK()) {
            list = parseServerList(response.getContent());
            if (list == null || list.size() <= 0) {
                updated = false;
            } else {
                updated = CacheManager.saveServerList(this.context, list);
            }
        } else {
            new StringBuilder("get server list !cchttpResult.isHttpStatusOK() ErrorCode=").append(response.getErrorCode());
        }
        return updated;
    }

    // A failure inside the entry loop keeps the servers parsed so far.
    private static List parseServerList(String jsonStr) {
        List serversList;
        if (TextUtils.isEmpty(jsonStr)) {
            serversList = null;
        } else {
            serversList = null;
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // ret_code must read as "0"; getString also turns a numeric 0 into "0".
                if (!jsonObj.has("ret_code")) {
                    serversList = null;
                } else if (!"0".equals(jsonObj.getString("ret_code"))) {
                    serversList = null;
                } else if (!jsonObj.has("list")) {
                    serversList = null;
                } else {
                    JSONArray jsonArr = (JSONArray) jsonObj.get("list");
                    if (jsonArr == null) {
                        serversList = null;
                    } else if (jsonArr.length() <= 0) {
                        serversList = null;
                    } else {
                        // If every entry lacks IP or Port the list comes back empty rather than
                        // null, and fetchServerList treats both as no update.
                        serversList = new ArrayList();
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject serverJson = (JSONObject) jsonArr.get(i);
                            // Entries without both IP and Port are skipped instead of failing the
                            // parse.
                            if (serverJson.has("IP") && serverJson.has("Port")) {
                                serversList.add(new ServerInfo(serverJson.getString("IP"), serverJson.getInt("Port")));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return serversList;
    }
}
