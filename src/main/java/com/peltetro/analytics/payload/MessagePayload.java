/*
 * Builds and edits the JSON feedback for a push message. buildRequest makes the first object with
 * device details plus app and gather sections; addOpenInfo later adds open details to the gather
 * section, and addTimeNow stamps the send time just before upload. All times are whole seconds as
 * text.
 */
package com.peltetro.analytics.payload;

import android.content.Context;
import android.text.TextUtils;

import com.cocos.CCPush;
import com.cocos.MessageType;
import com.cocos.ReceiverType;
import com.cocos.push.service.PushManager;
import com.cocos.push.service.cache.NetworkState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagePayload {

    private String appId;
    private String deviceId;
    private MessageType messageType;

    private String channel;
    private String sdkVersion;

    private String messageId;
    private String platform;
    private String userId;
    private String accessToken;
    private ReceiverType receiverType;

    private JSONArray gatherRecords;
    private JSONObject extra;


    /**
     * A JSONException from any put is printed and the object built so far is returned, so later
     * fields are missing.
     */
    public static String buildRequest(Context context, String messageId) {

        JSONObject requestParam = new JSONObject();
        try {
            requestParam.put("dvid", PushManager.getDeviceId(context));
            requestParam.put("ckid", PushManager.getClientKey(context));
            requestParam.put("msgid", messageId);
            requestParam.put("ver", CCPush.getVersion());
            requestParam.put("platform", "android");
            // The gather section records its receive time now, when the request is built.
            requestParam.put("app", new JsonSection(context));
            requestParam.put("gather", new JsonSection());

            requestParam.put("osv", PushManager.getOsVersion());
            requestParam.put("dtn", PushManager.getDeviceType());
            requestParam.put("sr", PushManager.getScreenResolution(context));
            requestParam.put("brand", PushManager.getBrand());
            requestParam.put("sim", PushManager.getSimOperator(context));
            requestParam.put("net", NetworkState.getInstance().getNetworkType());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestParam.toString();
    }

    /**
     * Gives null for null or empty content, the content unchanged if it isn't a JSON object,
     * otherwise the object with timeNow set to the current seconds, replacing any earlier value.
     */
    public static String addTimeNow(String content) {
        String result = null;

        if (!TextUtils.isEmpty(content)) {
            result = content;
            try {
                JSONObject json = new JSONObject(content);
                json.put("timeNow", currentTimeSeconds());
                result = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }


    // Stamps the gather section with the open time and how the message was opened.
    static public String addOpenInfo(String content, boolean isActivity, String openTarget) {
        String result = null;
        JSONObject json = null;

        // Null or empty input gives null, and input that isn't a JSON object is returned unchanged.
        if (!TextUtils.isEmpty(content)) {
            result = content;
            try {
                json = new JSONObject(content);
                // Without a gather section nothing is added, but the text is still rebuilt from
                // the parsed object.
                JSONObject gatherObject = json.optJSONObject("gather");
                if (gatherObject != null) {
                    gatherObject.put("trigger", currentTimeSeconds());
                    gatherObject.put("openType", isActivity ? "app" : "browser");
                    gatherObject.put("openTarget", openTarget == null ? "" : openTarget);
                }
                result = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Seconds since the epoch as text, e.g. 1500 ms gives "1"; JsonSection uses it too.
     */
    static String currentTimeSeconds() {
        return System.currentTimeMillis() / 1000 + "";
    }

    /**
     * Fields not set here start as null.
     */
    public MessagePayload() {
        messageId = "";

        platform = "android";

        sdkVersion = "";
    }

    public String getAppId() {
        return appId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public String getChannel() {
        return channel;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getUserId() {
        return userId;
    }

    public ReceiverType getReceiverType() {
        return receiverType;
    }

    public JSONArray getGatherRecords() {
        return gatherRecords;
    }

    /**
     * Creates an empty object on first call and returns that same object afterwards, so callers
     * can add to it.
     */
    public JSONObject getExtra() {
        if (extra == null) {
            extra = new JSONObject();
        }
        return extra;
    }

    public String getToken() {
        return accessToken;
    }


    public String getPlatform() {
        return platform;
    }

}
