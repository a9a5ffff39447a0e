/*
 * Holds one service entry, with its type code, a display name and a created date, all as strings
 * that start empty. It is not Serializable.
 */
package com.torlanor.app.pojo;

public final class ServicePojo {
    /**
     * The service_type is text here, matching ProjectData and ValueAddedListPojo, but
     * UnsafeObervationListPojo stores it as an int.
     */
    private String service_type = "";
    private String service_name = "";
    private String created_date = "";

    public final String getCreated_date() {
        return this.created_date;
    }

    public final String getService_name() {
        return this.service_name;
    }

    public final String getService_type() {
        return this.service_type;
    }

    public final void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public final void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public final void setService_type(String service_type) {
        this.service_type = service_type;
    }
}
