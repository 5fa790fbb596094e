package com.dravorio.sdk;

/**
 * The game's settings for the SDK: its game id, whether login may fall back to the saved user
 * without a network, and the address of the account server (for example "http://127.0.0.1:8080").
 */
public class PZConfig {
    private final String gameId;
    private final boolean offlineEnable;
    private final String serverUrl;

    public PZConfig(String gameId, boolean offlineEnable, String serverUrl) {
        this.gameId = gameId;
        this.offlineEnable = offlineEnable;
        this.serverUrl = serverUrl;
    }

    public String getGameId() {
        return gameId;
    }

    public boolean isOfflineEnable() {
        return offlineEnable;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
