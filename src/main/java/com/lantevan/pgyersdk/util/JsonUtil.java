/*
 * Wraps one shared Gson for turning messages into upload and cache JSON and back; toJson and
 * toJsonArray give the same output for a list. Gson reads an empty string as null, and
 * Arrays.asList then throws, so callers pass non-empty JSON as SdkManager does.
 */
package com.lantevan.pgyersdk.util;

import com.google.gson.Gson;
import com.lantevan.pgyersdk.model.ReportMessage;

import java.util.Arrays;
import java.util.List;

public class JsonUtil {
    private static final Gson gson = new Gson();

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static String toJsonArray(List<?> list) {
        return gson.toJson(list);
    }

    public static List<ReportMessage> toMessages(String json) {
        return Arrays.asList(gson.fromJson(json, ReportMessage[].class));
    }
}
