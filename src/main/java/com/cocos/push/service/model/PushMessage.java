package com.cocos.push.service.model;

/**
 * One stored push row. msgId is the push_message primary key, so each id is stored at most once.
 */
public final class PushMessage {
    private String msgId;
    private String pkg;
    private String body;

    public PushMessage(String msgId, String pkg, String body) {
        this.msgId = msgId;
        this.pkg = pkg;
        this.body = body;
    }

    public final String getMsgId() {
        return msgId;
    }

    public final String getPkg() {
        return pkg;
    }

    public final String getBody() {
        return body;
    }
}
