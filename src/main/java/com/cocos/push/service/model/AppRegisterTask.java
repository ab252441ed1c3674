package com.cocos.push.service.model;

import android.text.TextUtils;

public final class AppRegisterTask {
    private String appId;
    private String pkg;
    private String gameVer;
    private String channel;
    private String action;

    public final String getAppId() {
        return appId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final String getPkg() {
        return pkg;
    }

    public final void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public final String getGameVer() {
        return gameVer;
    }

    public final void setGameVer(String gameVer) {
        this.gameVer = gameVer;
    }

    public final String getChannel() {
        return channel;
    }

    public final void setChannel(String channel) {
        this.channel = channel;
    }

    public final String getAction() {
        return action;
    }

    public final void setAction(String action) {
        this.action = action;
    }

    /**
     * Valid only when appId and pkg are both non-null and non-empty. gameVer, channel and action
     * may be unset.
     */
    public final boolean isValid() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(pkg);
    }
}
