/*
 * Builds a report with the API key, SDK version and time taken when create runs, not when the
 * message is sent.
 */
package com.lantevan.pgyersdk.util;

import com.lantevan.pgyersdk.config.AppConfig;
import com.lantevan.pgyersdk.model.ReportData;
import com.lantevan.pgyersdk.model.ReportMessage;

public class MessageFactory {
    public static ReportMessage create(int type, ReportData data) {
        return new ReportMessage(AppConfig.apiKey, AppConfig.VERSION, type,
                TimeUtil.format(System.currentTimeMillis()), data);
    }
}
