/*
 * Checks the SDK under Robolectric against a local Collector. Each test re-runs init with the
 * timed upload stopped, then feeds frames through the paused choreographer or adds messages by
 * hand. It then checks the queue, the preference cache or the bodies the Collector received.
 * AppConfig, SdkManager and the collector singleton are shared, so setUp resets them. drain waits
 * for HttpManager's one thread to finish earlier posts.
 */
package com.lantevan.pgyersdk;

import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantevan.pgyersdk.callback.Callback;
import com.lantevan.pgyersdk.config.AppConfig;
import com.lantevan.pgyersdk.model.ReportData;
import com.lantevan.pgyersdk.model.ReportMessage;
import com.lantevan.pgyersdk.msgqueue.MsgCollector;
import com.lantevan.pgyersdk.msgqueue.MsgProcessor;
import com.lantevan.pgyersdk.net.HttpManager;
import com.lantevan.pgyersdk.pgyerenum.Features;
import com.lantevan.pgyersdk.util.JsonUtil;
import com.lantevan.pgyersdk.util.MessageFactory;
import com.lantevan.pgyersdk.util.PreferenceUtil;
import com.lantevan.pgyersdk.util.TimeUtil;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import stubs.Collector;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    private static final String KEY = "key_name_no_upload_msg";
    /**
     * Nothing is expected to listen on port 1, so posts here end in onFailure.
     */
    private static final String CLOSED = "http://127.0.0.1:1/";
    private static String collectorUrl;
    /**
     * These are built when the test instance is constructed, before init, so their apiKey is
     * whatever AppConfig held then; tests only compare them with themselves.
     */
    private final ReportMessage a = MessageFactory.create(1, new ReportData());
    private final ReportMessage b = MessageFactory.create(2, new ReportData());

    @BeforeClass
    public static void startCollector() throws Exception {
        collectorUrl = "http://127.0.0.1:" + Collector.start(0).getAddress().getPort() + "/";
    }

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        AppConfig.UPLOAD_URL = collectorUrl;
        // This makes the next getInstance call give this test a fresh, empty queue.
        MsgCollector.instance = null;
        Collector.bodies.clear();
        SdkManager.setTimestamp(0);
    }

    private static void start(int frameMs, Features... features) {
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(frameMs));
        SdkManager.init(RuntimeEnvironment.getApplication(), "test-key", features);
        // Stopping the timed upload leaves every send to the tests' own upload and report calls.
        MsgProcessor.stop();
    }

    private static void frames(int frameMs, int count) {
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(frameMs));
        for (int i = 0; i < count; i++) {
            // With the choreographer paused and its delay equal to frameMs, each frameMs step of
            // the clock should deliver one frame.
            ShadowLooper.idleMainLooper(frameMs, MILLISECONDS);
        }
    }

    // HttpManager sends in order on one thread, so once this post ends the earlier ones have too.
    private static void drain() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        HttpManager.getInstance().post(CLOSED, "", new Callback() {
            public void onSuccess(String res) {
                done.countDown();
            }

            public void onFailure(Exception e) {
                done.countDown();
            }
        });
        // The wait is bounded, so a stuck post fails later assertions instead of hanging the run.
        done.await(10, SECONDS);
    }

    private static List<ReportMessage> pending() {
        return MsgCollector.getInstance().getPending();
    }

    @Test
    public void initSendsCachedMessages() throws Exception {
        start(50);
        MsgCollector.getInstance().add(a);
        // This relies on add having cached a, so the second init can only find a in preferences.
        MsgCollector.instance = null;
        SdkManager.init(RuntimeEnvironment.getApplication(), "test-key");
        assertEquals(JsonUtil.toJsonArray(asList(a)), Collector.bodies.poll(10, SECONDS));
        MsgProcessor.stop();
    }

    @Test
    public void jankyFramesQueueOneMessage() {
        start(50, Features.APP_PAGE_CATON);
        // 23 frames of 50 ms: after the 20th, the total reaches 1000 ms and FpsUtil gives 20 *
        // 1000 / 1000 = 20.0, under 30. The last three frames add only 150 ms, so exactly one
        // message is queued.
        frames(50, 23);
        assertEquals(1, pending().size());
        String json = JsonUtil.toJson(pending().get(0));
        assertTrue(json, json.contains("\"fps\":20.0") && json.contains("test-key"));
        assertTrue(json, json.contains("\"type\":769") && json.contains("\"type\":1282"));
        // 16 ms frames run near 62 FPS, above the threshold, so no second message may be queued.
        frames(16, 70);
        assertEquals(1, pending().size());
    }

    @Test
    public void disabledFeatureQueuesNone() {
        start(50);
        frames(50, 23);
        assertTrue(pending().isEmpty());
    }

    @Test
    public void uploadSendsOneBatchAndEmptiesQueueAndCache() throws Exception {
        start(50);
        MsgCollector.getInstance().add(a);
        MsgCollector.getInstance().add(b);
        MsgProcessor.upload();
        assertEquals(JsonUtil.toJsonArray(asList(a, b)), Collector.bodies.poll(10, SECONDS));
        // The Collector gets the body before the success callback finishes, so drain must run
        // before the queue and cache are checked.
        drain();
        assertTrue(MsgCollector.getInstance().takeForUpload().isEmpty());
        assertEquals("", PreferenceUtil.getString(KEY));
    }

    @Test
    public void failedUploadKeepsOrderAndCaches() throws Exception {
        start(50);
        AppConfig.UPLOAD_URL = CLOSED;
        MsgCollector.getInstance().add(a);
        MsgCollector.getInstance().add(b);
        MsgProcessor.upload();
        drain();
        // ReportMessage has no equals, so this checks that the very same objects came back, in
        // their order.
        assertEquals(asList(a, b), pending());
        assertEquals(JsonUtil.toJsonArray(asList(a, b)), PreferenceUtil.getString(KEY));
    }

    @Test
    public void overlappingUploadsKeepTheirOwnBatches() throws Exception {
        start(50);
        final CountDownLatch release = new CountDownLatch(1);
        // This blocks HttpManager's only thread until release, so both uploads below are queued
        // before either post runs.
        HttpManager.getInstance().post(CLOSED, "", new Callback() {
            public void onSuccess(String res) {
            }

            public void onFailure(Exception e) {
                try {
                    release.await(10, SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        });
        MsgCollector.getInstance().add(a);
        MsgProcessor.upload();
        // The URL changes before either post runs, so a arrives only if upload reads the URL when
        // called. b goes to the closed port and must return alone to the queue.
        AppConfig.UPLOAD_URL = CLOSED;
        MsgCollector.getInstance().add(b);
        MsgProcessor.upload();
        release.countDown();
        drain();
        assertEquals(JsonUtil.toJsonArray(asList(a)), Collector.bodies.poll(10, SECONDS));
        assertEquals(asList(b), pending());
    }

    @Test
    public void addsRacingTakesAreNeitherLostNorRepeated() throws Exception {
        start(50);
        final AtomicInteger taken = new AtomicInteger();
        final AtomicBoolean adding = new AtomicBoolean(true);
        // This thread stands in for the timed upload, taking batches while the loop adds.
        Thread timer = new Thread(new Runnable() {
            public void run() {
                while (adding.get()) {
                    taken.addAndGet(MsgCollector.getInstance().takeForUpload().size());
                }
            }
        });
        timer.start();
        for (int i = 0; i < 5000; i++) {
            MsgCollector.getInstance().add(a);
        }
        adding.set(false);
        timer.join();
        // A final take collects what the thread missed; the sum proves nothing was lost or taken
        // twice.
        assertEquals(5000, taken.get() + MsgCollector.getInstance().takeForUpload().size());
    }

    @Test
    public void reportSendsMessageWithPending() throws Exception {
        start(50);
        MsgCollector.getInstance().add(a);
        MsgProcessor.report(b);
        // report sends the queued messages first and the new one last, in a single body.
        assertEquals(JsonUtil.toJsonArray(asList(a, b)), Collector.bodies.poll(10, SECONDS));
    }

    @Test
    public void timestampStampsEveryMessage() throws Exception {
        start(50);
        SdkManager.setTimestamp(86400000L);
        MsgCollector.getInstance().add(a);
        MsgCollector.getInstance().add(b);
        MsgProcessor.upload();
        String stamp = "\"timestamp\":\"" + TimeUtil.format(86400000L) + "\"";
        // Two stamps split the body into three pieces, so both messages carry the set time; the -1
        // keeps a trailing empty piece.
        assertEquals(3, Collector.bodies.poll(10, SECONDS).split(stamp, -1).length);
    }

    @Test
    public void emptyQueueSendsNothing() throws Exception {
        start(50);
        MsgProcessor.upload();
        // drain makes sure any post that upload might have queued has finished before checking
        // that nothing arrived.
        drain();
        assertTrue(Collector.bodies.isEmpty());
    }
}
