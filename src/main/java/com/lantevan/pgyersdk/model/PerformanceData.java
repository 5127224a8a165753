/*
 * Frame rate carried in a report, written out by Gson from the private field.
 */
package com.lantevan.pgyersdk.model;

public class PerformanceData {
    private float fps;

    public void setFps(float fps) {
        this.fps = fps;
    }
}
