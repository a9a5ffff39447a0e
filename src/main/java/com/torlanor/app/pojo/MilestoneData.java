/*
 * Holds one milestone of an activity: its id and name, start and completion dates and progress as
 * Strings, plus a java.util.Date and a separate date string.
 */
package com.torlanor.app.pojo;

import java.util.Date;

public final class MilestoneData {
    private String activity_id = "";
    private String activity_name = "";
    private String completed_date = "";
    /**
     * date is set to the moment the object is created; setDate stores the caller's Date itself and
     * getDate returns it, so changing that Date through either reference changes this milestone.
     */
    private Date date = new Date();
    /**
     * dateString is not derived from date; updating one leaves the other as it was.
     */
    private String dateString = "";
    /**
     * progress is text; no parsing or range check happens here.
     */
    private String progress = "";
    private String start_date = "";

    public final String getActivity_id() {
        return this.activity_id;
    }

    public final String getActivity_name() {
        return this.activity_name;
    }

    public final String getCompleted_date() {
        return this.completed_date;
    }

    public final Date getDate() {
        return this.date;
    }

    public final String getDateString() {
        return this.dateString;
    }

    public final String getProgress() {
        return this.progress;
    }

    public final String getStart_date() {
        return this.start_date;
    }

    public final void setActivity_id(String activityId) {
        this.activity_id = activityId;
    }

    public final void setActivity_name(String activityName) {
        this.activity_name = activityName;
    }

    public final void setCompleted_date(String completedDate) {
        this.completed_date = completedDate;
    }

    public final void setDate(Date date) {
        this.date = date;
    }

    public final void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public final void setProgress(String progress) {
        this.progress = progress;
    }

    public final void setStart_date(String startDate) {
        this.start_date = startDate;
    }
}
