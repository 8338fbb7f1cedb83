package com.wellerix.todopro.data.model.attributes;

/**
 * The completed-tasks part of a smart list filter: which tasks ("all", "active", "completed")
 * and over what period. Either may be null when the filter does not say.
 */
public class CompletedTaskBean {

    private String type;
    private String period;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }
}
