/*
 * Body of a report: a type plus optional performance data, both serialized by Gson.
 */
package com.lantevan.pgyersdk.model;

public class ReportData {
    private int type;
    private PerformanceData performance;

    public void setType(int type) {
        this.type = type;
    }

    public void setPerformance(PerformanceData performance) {
        this.performance = performance;
    }
}
