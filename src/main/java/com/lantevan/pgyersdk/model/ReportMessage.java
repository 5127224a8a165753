/*
 * One uploaded message with key, SDK version, type, formatted time and data; setTimestamp lets a
 * time set through SdkManager replace the creation time.
 */
package com.lantevan.pgyersdk.model;

public class ReportMessage {
    private String apiKey;
    private String sdkVersion;
    private int type;
    private String timestamp;
    private ReportData data;

    public ReportMessage(String apiKey, String sdkVersion, int type, String timestamp, ReportData data) {
        this.apiKey = apiKey;
        this.sdkVersion = sdkVersion;
        this.type = type;
        this.timestamp = timestamp;
        this.data = data;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
