package com.live.sdk.client.data;

/**
 * Hands out the one AppConfig, so the app_id that is sent and the one in the ticket agree.
 */
public class AppConfigProvider {
    public static AppConfig getConfig() {
        return AppConfig.getInstance();
    }
}
