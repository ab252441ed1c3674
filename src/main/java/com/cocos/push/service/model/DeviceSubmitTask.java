package com.cocos.push.service.model;

import android.text.TextUtils;

public final class DeviceSubmitTask {
    private String appId;
    private String pkg;
    private String gameVer;
    private String channel;
    private String ver;
    /**
     * submitTime is kept with the task but is not written into the JSON that DataGatherModel
     * builds.
     */
    private long submitTime;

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

    public final String getVer() {
        return ver;
    }

    public final void setVer(String ver) {
        this.ver = ver;
    }

    public final long getSubmitTime() {
        return submitTime;
    }

    public final void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }

    /**
     * Valid only when appId and pkg are both non-empty. gameVer, channel and ver may be unset.
     */
    public final boolean isValid() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(pkg);
    }
}
