/*
 * Drives one start-up of the SDK the way an app would, with the choreographer paused so that
 * frames come only as the test advances the main looper's clock.
 */
package com.lantevan.pgyersdk;

import com.lantevan.pgyersdk.config.AppConfig;
import com.lantevan.pgyersdk.msgqueue.MsgProcessor;
import com.lantevan.pgyersdk.pgyerenum.Features;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * An app's part, run under Robolectric: start the SDK, show three seconds of 50 ms (20 FPS)
 * frames, and let the timed upload send the jank reports to the collector on port 8090.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    @Test
    public void run() throws Exception {
        // Sends android.util.Log output, including LogUtil's, to the console.
        ShadowLog.stream = System.out;
        // This is set before init so that the processor init starts uploads here.
        AppConfig.UPLOAD_URL = "http://127.0.0.1:8090/";
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(50));

        SdkManager.init(RuntimeEnvironment.getApplication(), "example-key", Features.APP_PAGE_CATON);
        // Sixty 50 ms steps make three one-second stretches, each giving 20 FPS, which is under
        // the fpsThreshold of 30.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        Thread.sleep(6000);
        MsgProcessor.stop();
    }
}
