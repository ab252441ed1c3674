package com.cocos.push.service.model;

import org.json.JSONObject;

/**
 * A push message as the server sends it (cmd 1006).
 */
public class NotificationData {
    private String msgId;
    private String appId;
    private String target;
    private String packageName;
    private String title;
    private String content;
    private String iconUrl;
    private String openUrl;
    private String customParam;

    /**
     * Fields absent from the JSON read as null. packageName is not taken from the JSON and stays
     * null until setPackageName is called.
     */
    public NotificationData(JSONObject json) {
        this.msgId = json.optString("msgid", null);
        this.appId = json.optString("appid", null);
        this.target = json.optString("target", null);
        this.title = json.optString("title", null);
        this.content = json.optString("content", null);
        this.iconUrl = json.optString("icon", null);
        this.openUrl = json.optString("url", null);
        this.customParam = json.optString("params", null);
    }

    public String getMsgId() {
        return msgId;
    }

    public String getAppId() {
        return appId;
    }

    public String getTarget() {
        return target;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public String getCustomParam() {
        return customParam;
    }
}
