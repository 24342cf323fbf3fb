package com.live.sdk.client.data;

/**
 * The calling app's settings, shared by the whole library. timeOffset is the number of seconds the
 * local clock runs ahead of the server's.
 */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();

    private String appId;
    private String appKey;
    private long timeOffset = 0;

    public static AppConfig getInstance() {
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }
}
