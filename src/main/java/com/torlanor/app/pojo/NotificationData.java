/*
 * Holds one notification: its id, message and creation date, all Strings that start empty and are
 * stored as given.
 */
package com.torlanor.app.pojo;

public final class NotificationData {
    /**
     * created_date is plain text and is not parsed here.
     */
    private String created_date = "";
    private String id = "";
    private String msg = "";

    public final String getCreated_date() {
        return this.created_date;
    }

    public final String getId() {
        return this.id;
    }

    public final String getMsg() {
        return this.msg;
    }

    public final void setCreated_date(String createdDate) {
        this.created_date = createdDate;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setMsg(String msg) {
        this.msg = msg;
    }
}
