package com.cocos.push.service.model;

import com.cocos.push.service.PushManager;

import org.json.JSONObject;

/**
 * The server's answer to a register request: the registration id and the app it is for.
 */
public class RegisterResult {
    private PushManager registration;

    public RegisterResult(JSONObject json) {
        // Without regid the registration stays null, even when appid is present.
        if (json.has("regid")) {
            this.registration = new PushManager(json.optString("regid"), json.optString("appid", null));
        }
    }

    public PushManager getRegistration() {
        return registration;
    }
}
