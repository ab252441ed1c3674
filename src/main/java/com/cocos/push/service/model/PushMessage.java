package com.cocos.push.service.model;

public final class PushMessage {
    private String msgId;
    private String pkg;
    private String body;

    public PushMessage() {
    }

    public PushMessage(String msgId, String pkg, String body) {
        this.msgId = msgId;
        this.pkg = pkg;
        this.body = body;
    }

    public final String getMsgId() {
        return msgId;
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final String getPkg() {
        return pkg;
    }

    public final void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public final String getBody() {
        return body;
    }

    public final void setBody(String body) {
        this.body = body;
    }
}
