package com.cocos.push.service.model;

import org.json.JSONObject;

public class AccountResult {
    private int code;
    private String action;

    /**
     * A missing ret_code reads as -1 and a missing action as null.
     */
    public AccountResult(JSONObject json) {
        this.code = json.optInt("ret_code", -1);
        this.action = json.optString("action", null);
    }

    public int getCode() {
        return code;
    }

    public String getAction() {
        return action;
    }
}
