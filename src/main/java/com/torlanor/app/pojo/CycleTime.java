/*
 * Holds a start and an end time as Strings, both empty at first; nothing here parses them or
 * checks that the end comes after the start.
 */
package com.torlanor.app.pojo;

public final class CycleTime {
    private String end_time = "";
    private String start_time = "";

    public final String getEnd_time() {
        return this.end_time;
    }

    public final String getStart_time() {
        return this.start_time;
    }

    public final void setEnd_time(String endTime) {
        this.end_time = endTime;
    }

    public final void setStart_time(String startTime) {
        this.start_time = startTime;
    }
}
