/*
 * Keeps report messages in memory for upload through one lazily created shared instance. Producers
 * call add, which also persists the pending list to preferences. The uploader calls takeForUpload,
 * then clearUploading on success or restoreUploading followed by saveUnsent on failure.
 */
package com.lantevan.pgyersdk.msgqueue;

import com.lantevan.pgyersdk.model.ReportMessage;
import com.lantevan.pgyersdk.util.JsonUtil;
import com.lantevan.pgyersdk.util.LogUtil;
import com.lantevan.pgyersdk.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 消息收集器
 */

public class MsgCollector {

    private static final String TAG = "PGY_MsgCollector";
    public static MsgCollector instance;
    /**
     * Messages move from pending to uploading, then each upload's batch leaves uploading on success
     * or is put back at the front of pending on failure.
     */
    private List<ReportMessage> pending;
    private List<ReportMessage> uploading;
    private List<ReportMessage> saved;
    private boolean saving = true;

    public MsgCollector() {
        pending = new ArrayList<ReportMessage>();
        uploading = new ArrayList<ReportMessage>();
        saved = new ArrayList<ReportMessage>();
    }

    public static MsgCollector getInstance() {
        if (instance == null) {
            synchronized (MsgCollector.class) {
                // Checking again inside the class lock means two threads racing here build one
                // instance.
                if (instance == null) {
                    instance = new MsgCollector();
                }
            }
        }

        return instance;
    }

    //添加待发送
    public synchronized void add(ReportMessage msg) {
        pending.add(msg);
        saveUnsent();
    }

    //获取待发送
    public List<ReportMessage> getPending() {
        // Returns the live list, not a copy, so callers see later changes.
        return pending;
    }

    //上传时收集所有待发送的，并移动到上传中
    public synchronized List<ReportMessage> takeForUpload() {
        // The returned batch is a separate list, so a caller may append to it (report does)
        // without touching pending or uploading.
        List<ReportMessage> batch = new ArrayList<ReportMessage>(pending);
        uploading.addAll(pending);
        pending.clear();

        return batch;
    }

    //清空上传中，在上传成功回调中调用
    public synchronized void clearUploading(List<ReportMessage> batch) {
        uploading.removeAll(batch);
    }

    //上传失败后重新置为待发送
    public synchronized void restoreUploading(List<ReportMessage> batch) {
        // Inserting at index 0 keeps the failed batch ahead of newer messages: pending [C] and
        // failed [A,B] become [A,B,C].
        pending.addAll(0, batch);
        uploading.removeAll(batch);
    }

    //保存未发送到缓存
    public synchronized void saveUnsent() {
        // The saving flag skips a save while another is under way; both exits reset it.
        if (!saving) {
            return;
        }

        saving = false;
        saved.clear();
        saved.addAll(MsgCollector.getInstance().getPending());
        //如果待发送为空，则不需要存入缓存
        if (saved.size() == 0) {
            saving = true;
            return ;
        }

        String jsonStr = JsonUtil.toJsonArray(saved);
        LogUtil.log(TAG, "未上传数据包：" + jsonStr);

        PreferenceUtil.putString("key_name_no_upload_msg", jsonStr);
        saving = true;
    }
}
