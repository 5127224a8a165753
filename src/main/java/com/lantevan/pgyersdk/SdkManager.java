/*
 * Starts the SDK and holds its shared settings. init stores the API key, opens preferences and
 * records the enabled features. It then refills the collector's queue from messages cached by an
 * earlier failed upload, and only after that starts the block detector and the message processor.
 * Other classes read the settings back through isFeatureEnabled and getTimestamp.
 */
package com.lantevan.pgyersdk;

import android.content.Context;

import com.lantevan.pgyersdk.blockdetect.BlockDetector;
import com.lantevan.pgyersdk.config.AppConfig;
import com.lantevan.pgyersdk.msgqueue.MsgCollector;
import com.lantevan.pgyersdk.msgqueue.MsgProcessor;
import com.lantevan.pgyersdk.pgyerenum.Features;
import com.lantevan.pgyersdk.util.JsonUtil;
import com.lantevan.pgyersdk.util.PreferenceUtil;

import java.util.Arrays;
import java.util.List;

public class SdkManager {
    // Frames per second under which a page counts as janky.
    public static int fpsThreshold = 30;
    private static long timestamp = 0;
    private static List<Features> features = Arrays.asList();

    /**
     * The app's one call, from the main thread.
     */
    public static void init(Context context, String apiKey, Features... enabled) {
        AppConfig.apiKey = apiKey;
        // This must come before the cache read below, because PreferenceUtil has no store until
        // init runs.
        PreferenceUtil.init(context.getApplicationContext());
        features = Arrays.asList(enabled);

        String cached = PreferenceUtil.getString("key_name_no_upload_msg");
        // PreferenceUtil returns an empty string for a missing key, so when nothing is cached the
        // parse is skipped.
        if (cached.length() > 0) {
            MsgCollector.getInstance().getPending().addAll(JsonUtil.toMessages(cached));
        }

        BlockDetector.start();
        MsgProcessor.start();
    }

    public static boolean isFeatureEnabled(Features feature) {
        return features.contains(feature);
    }

    public static long getTimestamp() {
        return timestamp;
    }

    // Milliseconds that stamp every uploaded message; 0 keeps each message's own time.
    public static void setTimestamp(long millis) {
        timestamp = millis;
    }
}
