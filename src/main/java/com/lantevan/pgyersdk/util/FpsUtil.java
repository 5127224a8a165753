/*
 * Sums frame durations in static counters and turns each stretch of at least one second into an
 * FPS figure: 20 frames of 50 ms give 20 * 1000 / 1000 = 20.0, while 19 frames give -1.
 */
package com.lantevan.pgyersdk.util;

public class FpsUtil {
    private static int frames = 0;
    private static float totalMs = 0F;

    public static void addFrameTime(float ms) {
        frames++;
        totalMs += ms;
    }

    /**
     * -1 until the frames add up to one second, then the FPS of that stretch, and a new one starts.
     */
    public static float getFps() {
        if (totalMs < 1000) {
            return -1;
        }
        float fps = frames * 1000 / totalMs;
        frames = 0;
        totalMs = 0F;
        return fps;
    }
}
