package com.cocos.push.service.model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device and app details sent as one JSON object. JSONObject.put drops a key whose value is null,
 * so unset fields are left out.
 */
public final class DataGatherModel {
    private String clientKey;
    private String deviceId;
    private String sdkVersion;
    private String osVersion;
    private String platform;
    private String imei;
    private String imsi;
    private String macAddress;
    private String screenSize;
    private String appVersion;
    private String carrier;
    private String language;
    private String sim;
    private String networkType;
    private String appKey;
    private String deviceModel;
    private List appList;

    public final void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public final void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public final void setPlatform(String platform) {
        this.platform = platform;
    }

    public final void setImei(String imei) {
        this.imei = imei;
    }

    public final void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public final void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public final void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public final void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public final void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setSim(String sim) {
        this.sim = sim;
    }

    public final void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public final void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public final void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public final void setAppList(List appList) {
        this.appList = appList;
    }

    /**
     * Keys use short wire names: clientKey goes out as "ckid", deviceModel as "dtn", appVersion as
     * "gamever".
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ckid", clientKey);
        json.put("dvid", deviceId);
        json.put("ver", sdkVersion);
        json.put("osv", osVersion);
        json.put("platform", platform);
        json.put("imei", imei);
        json.put("imsi", imsi);
        json.put("mac", macAddress);
        json.put("sr", screenSize);
        json.put("gamever", appVersion);
        json.put("carrier", carrier);
        json.put("lang", language);
        json.put("sim", sim);
        json.put("net", networkType);
        json.put("appkey", appKey);
        json.put("dtn", deviceModel);
        // applist is always present. It is an empty array when no list was set.
        JSONArray apps = new JSONArray();
        if (appList != null) {
            for (int i = 0; i < appList.size(); i++) {
                // appList must hold only DeviceSubmitTask items; anything else throws
                // ClassCastException here.
                DeviceSubmitTask task = (DeviceSubmitTask) appList.get(i);
                JSONObject app = new JSONObject();
                app.put("appid", task.getAppId());
                app.put("pkg", task.getPkg());
                app.put("gamever", task.getGameVer());
                app.put("channel", task.getChannel());
                app.put("ver", task.getVer());
                apps.put(app);
            }
        }
        json.put("applist", apps);
        return json;
    }
}
