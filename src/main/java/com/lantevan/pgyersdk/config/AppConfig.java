/*
 * Holds SDK-wide settings and constants: version, endpoint URLs, API key, an enable flag, and
 * integer codes for message kinds and threshold levels.
 */
package com.lantevan.pgyersdk.config;

public class AppConfig {
    /**
     * These non-final fields can be reassigned at runtime; MsgProcessor reads UPLOAD_URL each time
     * it posts.
     */
    public static String VERSION = "4.2.2";
    public static String UPLOAD_URL = "https://collecter.sdk.example/";
    public static final String CHECK_URL = "https://www.sdk.example/apiv2/app/check";
    public static String apiKey = "";
    public static final String TYPE_PATCH = "patch";
    public static final String TYPE_CRASH = "crash";

    public static boolean enabled = true;

    /**
     * Codes are grouped by high byte: 0x1xx session and environment, 0x2xx logs, 0x3xx page
     * events, 0x4xx user events, 0x5xx performance metrics.
     */
    public static class MessageType {
        public static final int TYPE_SESSION_START = 0x100;
        public static final int TYPE_SESSION_END   = 0x101;
        public static final int TYPE_DEVICE_INFO   = 0x102;
        public static final int TYPE_NETWORK_INFO  = 0x103;

        public static final int TYPE_CRASH_LOG = 0x201;
        public static final int TYPE_PATCH_LOG = 0x202;
        public static final int TYPE_ANR_LOG   = 0x203;

        public static final int TYPE_PAGE_CATON = 0x301;
        public static final int TYPE_PAGE_LOAD  = 0x302;
        public static final int TYPE_PAGE_EXIT  = 0x303;
        public static final int TYPE_PAGE_BACK  = 0x304;

        public static final int TYPE_EVENT        = 0x400;
        public static final int TYPE_EVENT_CLICK  = 0x401;
        public static final int TYPE_EVENT_CUSTOM = 0x402;

        public static final int TYPE_MEMORY = 0x500;
        public static final int TYPE_CPU    = 0x501;
        public static final int TYPE_FPS    = 0x502;
    }

    public static class Threshold {
        public static final int LEVEL_1 = 0x100;
        public static final int LEVEL_2 = 0x200;
        public static final int LEVEL_3 = 0x300;
        public static final int LEVEL_4 = 0x400;
        public static final int LEVEL_5 = 0x500;
    }
}
