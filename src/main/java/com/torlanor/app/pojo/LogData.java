/*
 * Holds one log entry tied to an activity by activity_id, with start and end times, a creation
 * date and a type, all as Strings that start empty.
 */
package com.torlanor.app.pojo;

public final class LogData {
    private String activity_id = "";
    private String created_date = "";
    /**
     * end_time and start_time are independent text; nothing here checks their order or computes a
     * duration.
     */
    private String end_time = "";
    private String id = "";
    private String start_time = "";
    /**
     * type is free text, and no allowed values are checked.
     */
    private String type = "";

    public final String getActivity_id() {
        return this.activity_id;
    }

    public final String getCreated_date() {
        return this.created_date;
    }

    public final String getEnd_time() {
        return this.end_time;
    }

    public final String getId() {
        return this.id;
    }

    public final String getStart_time() {
        return this.start_time;
    }

    public final String getType() {
        return this.type;
    }

    public final void setActivity_id(String activityId) {
        this.activity_id = activityId;
    }

    public final void setCreated_date(String createdDate) {
        this.created_date = createdDate;
    }

    public final void setEnd_time(String endTime) {
        this.end_time = endTime;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setStart_time(String startTime) {
        this.start_time = startTime;
    }

    public final void setType(String type) {
        this.type = type;
    }
}
