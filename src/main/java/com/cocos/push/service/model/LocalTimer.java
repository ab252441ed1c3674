package com.cocos.push.service.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so adding or removing a field changes the computed one. Copies
 * serialized before such a change then no longer read back.
 */
public final class LocalTimer implements Serializable {
    private long time;
    private String gamePkg;
    private String customParam;
    private String notifyTitle;
    private String notifyText;
    /**
     * Defaults to false until it is set.
     */
    private boolean timeoutAvailable;

    public final long getTime() {
        return time;
    }

    public final void setTime(long time) {
        this.time = time;
    }

    public final String getGamePkg() {
        return gamePkg;
    }

    public final void setGamePkg(String gamePkg) {
        this.gamePkg = gamePkg;
    }

    public final String getCustomParam() {
        return customParam;
    }

    public final void setCustomParam(String customParam) {
        this.customParam = customParam;
    }

    public final String getNotifyTitle() {
        return notifyTitle;
    }

    public final void setNotifyTitle(String notifyTitle) {
        this.notifyTitle = notifyTitle;
    }

    public final String getNotifyText() {
        return notifyText;
    }

    public final void setNotifyText(String notifyText) {
        this.notifyText = notifyText;
    }

    public final boolean isTimeoutAvailable() {
        return timeoutAvailable;
    }

    public final void setTimeoutAvailable(boolean timeoutAvailable) {
        this.timeoutAvailable = timeoutAvailable;
    }
}
