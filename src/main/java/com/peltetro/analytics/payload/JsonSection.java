/*
 * JSON sections of the feedback request: the no-argument form is the gather section holding the
 * receive time in seconds and fixed flags, and the context form is the app section with app id,
 * game version and channel.
 */
package com.peltetro.analytics.payload;

import android.content.Context;

import com.cocos.push.service.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

class JsonSection extends JSONObject {
    JsonSection() throws JSONException {
        put("operid", 1);
        put("receive", MessagePayload.currentTimeSeconds());
        put("isOfflineMsg", 1);
    }

    JsonSection(Context context) throws JSONException {
        put("appid", PushManager.getAppId(context));
        put("gamever", PushManager.getGameVersion(context));
        put("channel", PushManager.getChannel(context));
    }

}
