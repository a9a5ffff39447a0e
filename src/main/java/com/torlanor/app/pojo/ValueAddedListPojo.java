/*
 * Holds one row of the list for its named entity, with a long id, an integer activity id, a count
 * of yes answers, and the service type, user id and created date as text. Numbers start at 0 and
 * text starts as "", so a fresh instance has no null values.
 */
package com.torlanor.app.pojo;

public final class ValueAddedListPojo {
    /**
     * The yes count starts at 0, so an unfilled row and a row with no yes answers look the same.
     */
    private int no_of_yes_count;
    /**
     * The activity id is an int and defaults to 0, so 0 also stands for an id that was never set.
     */
    private int value_added_activity_id;
    private String service_type = "";
    /**
     * The user_id is text here, but UnsafeObervationListPojo stores it as a long, so comparing
     * users across the two needs a conversion.
     */
    private String user_id = "";
    private String created_date = "";
    private long id;

    public final String getCreated_date() {
        return this.created_date;
    }

    public final long getId() {
        return this.id;
    }

    public final int getNo_of_yes_count() {
        return this.no_of_yes_count;
    }

    public final String getService_type() {
        return this.service_type;
    }

    public final String getUser_id() {
        return this.user_id;
    }

    public final int getValue_added_activity_id() {
        return this.value_added_activity_id;
    }

    public final void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setNo_of_yes_count(int no_of_yes_count) {
        this.no_of_yes_count = no_of_yes_count;
    }

    public final void setService_type(String service_type) {
        this.service_type = service_type;
    }

    public final void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public final void setValue_added_activity_id(int value_added_activity_id) {
        this.value_added_activity_id = value_added_activity_id;
    }
}
