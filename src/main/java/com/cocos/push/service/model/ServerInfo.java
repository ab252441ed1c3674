package com.cocos.push.service.model;

public final class ServerInfo {
    private String host;
    private int port;

    /**
     * Host and port are kept exactly as given; nothing is checked here.
     */
    public ServerInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public final String getHost() {
        return host;
    }

    public final int getPort() {
        return port;
    }
}
