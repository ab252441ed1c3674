package com.cocos.push.service.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TagResult {
    private int code;
    private String cmd;
    private List succeededTags;
    private List failedTags;

    public TagResult(JSONObject json) {
        this.code = json.optInt("ret_code", -1);
        this.cmd = json.optString("cmd", null);
        this.succeededTags = toList(json.optJSONArray("tags"));
        this.failedTags = toList(json.optJSONArray("failed_tags"));
    }

    /**
     * A missing or non-array field gives an empty list, never null. Items are read as strings, so
     * the number 5 becomes "5".
     */
    private static List toList(JSONArray array) {
        List list = new ArrayList();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public int getCode() {
        return code;
    }

    public String getCmd() {
        return cmd;
    }

    public List getSucceededTags() {
        return succeededTags;
    }

    public List getFailedTags() {
        return failedTags;
    }
}
