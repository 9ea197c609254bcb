package com.garnovan.eotvcsb.config;

/**
 * The app's distribution channel. MyApplication replaces the default with the manifest's
 * UMENG_CHANNEL meta-data at start.
 */
public class AppConfig {

    public static final String DEFAULT_CHANNEL = "official";

    /** The channel this build is distributed through (reported to the plugin and the server). */
    public static String channel = DEFAULT_CHANNEL;

    /** Same value as channel. */
    public static String CURRENT_CHANNEL = DEFAULT_CHANNEL;

    /** Channels whose users get the customer-service entry after registering. */
    public static final String[] CUSTOMER_SERVICE_CHANNELS = {DEFAULT_CHANNEL};

    public static void setChannel(String value) {
        if (value == null || value.length() == 0) {
            value = DEFAULT_CHANNEL;
        }
        channel = value;
        CURRENT_CHANNEL = value;
    }
}
