package com.cocos.push.service.model;

import org.json.JSONObject;

public class ReportResult {
    private int code;
    private String message;
    private String msgId;

    /**
     * A missing ret_code reads as -1. A missing message or msgid reads as null.
     */
    public ReportResult(JSONObject json) {
        this.code = json.optInt("ret_code", -1);
        this.message = json.optString("message", null);
        this.msgId = json.optString("msgid", null);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getMsgId() {
        return msgId;
    }
}
