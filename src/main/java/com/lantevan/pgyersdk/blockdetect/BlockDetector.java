/*
 * Watches frame timing on the main Choreographer and reports slow rendering. A frame callback that
 * re-registers itself measures the gap between consecutive frame timestamps and feeds each gap to
 * FpsUtil. When the page-lag feature is on and the FPS is below SdkManager.fpsThreshold, it builds
 * a page-lag ReportMessage. It hands that message to MsgCollector for later upload by
 * MsgProcessor.
 */
package com.lantevan.pgyersdk.blockdetect;

import android.view.Choreographer;

import com.lantevan.pgyersdk.SdkManager;
import com.lantevan.pgyersdk.config.AppConfig.MessageType;
import com.lantevan.pgyersdk.model.PerformanceData;
import com.lantevan.pgyersdk.model.ReportData;
import com.lantevan.pgyersdk.model.ReportMessage;
import com.lantevan.pgyersdk.msgqueue.MsgCollector;
import com.lantevan.pgyersdk.pgyerenum.Features;
import com.lantevan.pgyersdk.util.FpsUtil;
import com.lantevan.pgyersdk.util.JsonUtil;
import com.lantevan.pgyersdk.util.LogUtil;
import com.lantevan.pgyersdk.util.MessageFactory;

/**
 * @Description 基于Choreographer卡顿检测的原理
 */

public class BlockDetector {
    private static String TAG = "PGY_BlockDetectByChoreographer";

    public static void start() {

        // Choreographer frame callbacks need API 16 (JELLY_BEAN), so on older devices start does
        // nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
                public long lastFrameNanos = 0;
                public float frameMs = 0F;

                @Override
                public void doFrame(long frameTimeNanos) {

                    // The first frame has no predecessor, so frameMs stays 0 and nothing is
                    // recorded; e.g. timestamps 1,000,000,000 then 1,016,666,667 ns give 16.67 ms
                    // on the second frame.
                    if (lastFrameNanos != 0) {
                        frameMs = (frameTimeNanos - lastFrameNanos) / 1000000.00F;
                    }
                    lastFrameNanos = frameTimeNanos;

                    if (frameMs != 0) {
                        FpsUtil.addFrameTime(frameMs);
                        float fps = FpsUtil.getFps();
                        //frameMs就是我们要的每一帧生成完毕的ms数
                        if (SdkManager.isFeatureEnabled(Features.APP_PAGE_CATON) && fps != -1 && fps < SdkManager.fpsThreshold) {
                            LogUtil.log("diffMs-----333------>", fps+"");
                            ReportData data = new ReportData();
                            data.setType(MessageType.TYPE_FPS);

                            PerformanceData fpsData = new PerformanceData();
                            fpsData.setFps(fps);
                            data.setPerformance(fpsData);

                            //生成上报数据
                            ReportMessage msg = MessageFactory.create(MessageType.TYPE_PAGE_CATON, data);

                            LogUtil.log(getTag(), "生成一条APP页面卡顿数据：" + JsonUtil.toJson(msg));

                            //消息收集
                            MsgCollector.getInstance().add(msg);
                        }
                    }

                    // A frame callback fires only once, so it posts itself again to keep sampling
                    // every following frame.
                    Choreographer.getInstance().postFrameCallback(this);
                }
            });
        }
    }

    public static String getTag() {
        return TAG;
    }
}
