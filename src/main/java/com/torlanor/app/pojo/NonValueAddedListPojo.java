/*
 * Holds one row of non-value-added results: long ids for the row, the activity and the user, an
 * int yes count and an int service type.
 */
package com.torlanor.app.pojo;

public final class NonValueAddedListPojo {
    private String created_date = "";
    /**
     * id, nvs_activity_id and user_id are longs that default to 0, so a getter returns 0 until its
     * setter runs.
     */
    private long id;
    /**
     * no_of_yes_count and service_type start at 0 and are stored as given, with no range checks.
     */
    private int no_of_yes_count;
    private long nvs_activity_id;
    private int service_type;
    private long user_id;

    public final String getCreated_date() {
        return this.created_date;
    }

    public final long getId() {
        return this.id;
    }

    public final int getNo_of_yes_count() {
        return this.no_of_yes_count;
    }

    public final long getNvs_activity_id() {
        return this.nvs_activity_id;
    }

    public final int getService_type() {
        return this.service_type;
    }

    public final long getUser_id() {
        return this.user_id;
    }

    public final void setCreated_date(String createdDate) {
        this.created_date = createdDate;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setNo_of_yes_count(int noOfYesCount) {
        this.no_of_yes_count = noOfYesCount;
    }

    public final void setNvs_activity_id(long nvsActivityId) {
        this.nvs_activity_id = nvsActivityId;
    }

    public final void setService_type(int serviceType) {
        this.service_type = serviceType;
    }

    public final void setUser_id(long userId) {
        this.user_id = userId;
    }
}
