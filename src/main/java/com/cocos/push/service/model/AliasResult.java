package com.cocos.push.service.model;

import org.json.JSONObject;

public class AliasResult {
    private int code;
    private String alias;

    /**
     * A missing ret_code reads as -1 and a missing alias as null.
     */
    public AliasResult(JSONObject json) {
        this.code = json.optInt("ret_code", -1);
        this.alias = json.optString("alias", null);
    }

    public int getCode() {
        return code;
    }

    public String getAlias() {
        return alias;
    }
}
