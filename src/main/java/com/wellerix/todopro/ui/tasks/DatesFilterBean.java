package com.wellerix.todopro.ui.tasks;

/**
 * A day picked in the calendar filter: its first and last second, in seconds since the epoch.
 * Stored as JSON (Gson) in the filter preference.
 */
public class DatesFilterBean {

    private long start;
    private long end;

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }
}
