package com.cocos.push.service.sync;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cocos.push.service.CCPushService;
import com.cocos.push.service.PushManager;
import com.cocos.push.service.cache.CacheManager;
import com.cocos.push.service.cache.NetworkState;
import com.cocos.push.service.model.DataGatherModel;
import com.cocos.push.service.model.DeviceSubmitTask;
import com.cocos.push.service.model.HttpResult;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Sends the pending app list with device details to the gather endpoint. On a 0 ret_code each app
 * is recorded as submitted and removed from the pending cache.
 */
final class AppListUploadTask implements Runnable {
    private AppListSync owner;

    AppListUploadTask(AppListSync owner) {
        this.owner = owner;
    }

    public final void run() {
        String json = CacheManager.readDeviceSubmitTask(this.owner.context);
        List applist = AppListSync.parseAppList(json);
        // Nothing is sent when the cache holds no parseable app list, and gather status is then
        // left as it is.
        if (applist != null && applist.size() != 0) {
            Context context = this.owner.context;
            DataGatherModel dataGatherModel = new DataGatherModel();
            dataGatherModel.setClientKey(PushManager.getClientKey(context));
            dataGatherModel.setDeviceId(PushManager.getDeviceId(context));
            dataGatherModel.setSdkVersion("1.2.1");
            dataGatherModel.setOsVersion(PushManager.getOsVersion());
            dataGatherModel.setPlatform(PushManager.getPlatform());
            dataGatherModel.setImei(PushManager.getImei(context));
            dataGatherModel.setImsi(PushManager.getImsi(context));
            dataGatherModel.setMacAddress(PushManager.getMacAddress(context));
            dataGatherModel.setScreenSize(PushManager.getScreenResolution(context));
            dataGatherModel.setAppVersion(PushManager.getGameVersion(context));
            dataGatherModel.setCarrier(PushManager.getCarrier(context));
            dataGatherModel.setLanguage(PushManager.getLanguage(context));
            dataGatherModel.setSim(PushManager.getSimOperator(context));
            dataGatherModel.setNetworkType(NetworkState.getInstance().getNetworkType());
            dataGatherModel.setAppKey(PushManager.getAppKey(context));
            dataGatherModel.setDeviceModel(Build.BRAND + "-" + Build.MODEL);
            dataGatherModel.setAppList(applist);
            HttpResult response = PushManager.httpPost("http://push-api.example/api/gather", PushManager.buildRequestBody(2002, dataGatherModel));
            if (response.isHttpStatusOK()) {
                String respStr = response.getContent();
                if (!TextUtils.isEmpty(respStr)) {
                    try {
                        JSONObject respJson = new JSONObject(respStr);
                        // Only ret_code 0 counts as success; a missing or other code sets gather
                        // status to 0. HTTP errors, an empty body and parse errors change nothing.
                        if (respJson.has("ret_code") && respJson.getInt("ret_code") == 0) {
                            if (applist != null || applist.size() > 0) {
                                for (int i = 0; i < applist.size(); i++) {
                                    DeviceSubmitTask app = (DeviceSubmitTask) applist.get(i);
                                    if (app != null) {
                                        // Each app gets its own timestamp at the moment it is
                                        // recorded.
                                        app.setSubmitTime(new Date().getTime());
                                        // Recorded as submitted before the pending entry is
                                        // removed, so a stop between the two leaves the app still
                                        // pending instead of lost.
                                        CacheManager.saveOneSuccessDeviceSubmitInCache(CCPushService.appContext, app);
                                        CacheManager.removeOneDeviceSubmitTask(this.owner.context, app.getAppId());
                                    }
                                }
                                return;
                            }
                            return;
                        }
                        PushManager.setGatherStatus(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
