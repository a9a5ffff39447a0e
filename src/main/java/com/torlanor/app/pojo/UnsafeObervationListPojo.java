/*
 * Holds one row of the list for its named entity, with numeric ids, an integer service type, a
 * count of yes answers and a created date. Every numeric field starts at 0 and the date starts as
 * "", so a fresh instance has no null values.
 */
package com.torlanor.app.pojo;

public final class UnsafeObervationListPojo {
    /**
     * The yes count starts at 0, so a row that was never filled reads the same as one with no yes
     * answers.
     */
    private int no_of_yes_count;
    /**
     * The service type is an int here, while the other pojos keep service_type as text, so
     * matching against them needs a conversion.
     */
    private int service_type;
    private String created_date = "";
    /**
     * All ids are long and default to 0, so 0 cannot be told apart from an id that was never set.
     */
    private long id;
    private long unsafe_obervation_id;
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

    public final int getService_type() {
        return this.service_type;
    }

    public final long getUnsafe_obervation_id() {
        return this.unsafe_obervation_id;
    }

    public final long getUser_id() {
        return this.user_id;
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

    public final void setService_type(int service_type) {
        this.service_type = service_type;
    }

    public final void setUnsafe_obervation_id(long unsafe_obervation_id) {
        this.unsafe_obervation_id = unsafe_obervation_id;
    }

    public final void setUser_id(long user_id) {
        this.user_id = user_id;
    }
}
