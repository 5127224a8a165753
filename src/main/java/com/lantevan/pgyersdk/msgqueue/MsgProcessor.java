/*
 * Drives periodic uploading of collected messages. start runs upload on a Timer thread at once and
 * then every intervalSeconds. Each run drains MsgCollector into a batch, may stamp one shared
 * timestamp on every message, and posts the batch as a JSON array to AppConfig.UPLOAD_URL. The
 * HTTP callback then either drops the batch from the uploading list or returns it to pending and
 * persists it again. report follows the same path, adding one message that is sent at once.
 */
package com.lantevan.pgyersdk.msgqueue;

import android.util.Log;

import com.lantevan.pgyersdk.SdkManager;
import com.lantevan.pgyersdk.callback.Callback;
import com.lantevan.pgyersdk.config.AppConfig;
import com.lantevan.pgyersdk.model.ReportMessage;
import com.lantevan.pgyersdk.net.HttpManager;
import com.lantevan.pgyersdk.util.JsonUtil;
import com.lantevan.pgyersdk.util.LogUtil;
import com.lantevan.pgyersdk.util.PreferenceUtil;
import com.lantevan.pgyersdk.util.TimeUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MsgProcessor {
    private static final String TAG = "PGY_MsgProcessor";

    // Timer for submission request
    private static Timer timer;
    // upload interval in seconds
    private static int intervalSeconds = 5;

    public static void start() {
        Log.d(TAG, "Data upload initialized");
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                upload();
            }
        }, 0, intervalSeconds * 1000);
    }

    public static void stop() {
        if (timer != null) {
            // Cancelling stops future runs, while a run already in progress finishes.
            timer.cancel();
        }
    }

    /**
     * Submit request
     */
    public static void upload() {
        final List<ReportMessage> msgs = MsgCollector.getInstance().takeForUpload();

        // The persisted copy is cleared because the messages now sit in the uploading list; on
        // failure, saveUnsent writes them back.
        PreferenceUtil.putString("key_name_no_upload_msg", "");

        if (msgs.size() == 0) {
            LogUtil.log(TAG, "无请求数据包------------------------------------------>");
            return;
        }

        // A nonzero SdkManager timestamp replaces every message's timestamp with the same
        // formatted value.
        if (SdkManager.getTimestamp() != 0) {
            for (ReportMessage msg : msgs) {
                msg.setTimestamp(TimeUtil.format(SdkManager.getTimestamp()));
            }
        }

        String jsonStr = JsonUtil.toJsonArray(msgs);

        LogUtil.log(TAG, "请求数据包-->" + jsonStr);

        HttpManager.getInstance().post(AppConfig.UPLOAD_URL, jsonStr, new Callback() {
            @Override
            public void onSuccess(String res) {
                MsgCollector.getInstance().clearUploading(msgs);
            }

            @Override
            public void onFailure(Exception e) {
                MsgCollector.getInstance().restoreUploading(msgs);
                MsgCollector.getInstance().saveUnsent();
            }
        });
    }

    /**
     * Sends msg right away together with anything pending. msg joins the uploaded batch, so a
     * failure keeps it for retry.
     */
    public static void report(final ReportMessage msg) {
        final List<ReportMessage> msgs = MsgCollector.getInstance().takeForUpload();
        // msg never passes through pending or uploading, so clearUploading has nothing to remove
        // for it, while restoreUploading still places it in pending.
        msgs.add(msg);

        PreferenceUtil.putString("key_name_no_upload_msg", "");

        if (SdkManager.getTimestamp() != 0) {
            for (ReportMessage message : msgs) {
                message.setTimestamp(TimeUtil.format(SdkManager.getTimestamp()));
            }
        }

        String jsonStr = JsonUtil.toJsonArray(msgs);

        LogUtil.log(TAG, "请求数据包-->" + jsonStr);

        HttpManager.getInstance().post(AppConfig.UPLOAD_URL, jsonStr, new Callback() {
            @Override
            public void onSuccess(String res) {
                MsgCollector.getInstance().clearUploading(msgs);
            }

            @Override
            public void onFailure(Exception e) {
                MsgCollector.getInstance().restoreUploading(msgs);
                MsgCollector.getInstance().saveUnsent();
            }
        });
    }
}
