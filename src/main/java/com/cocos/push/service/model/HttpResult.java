package com.cocos.push.service.model;

public class HttpResult {
    /**
     * Stays -1 until a status is set, so a result that got no response is never OK.
     */
    private int errorCode = -1;
    private String content;

    public boolean isHttpStatusOK() {
        return errorCode == 200;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
