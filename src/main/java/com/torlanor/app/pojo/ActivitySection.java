/*
 * Holds one activity section record, with names, ids, owner details, a share id and progress all
 * kept as Strings. Every field starts as an empty string, so nothing reads back null unless a
 * setter stores null.
 */
package com.torlanor.app.pojo;

import java.io.Serializable;

public final class ActivitySection implements Serializable {
    private String activity_name = "";
    /**
     * created_date and user_id are final and set to "" by the no-argument constructor; no method
     * here changes them, and created_date has no getter at all.
     */
    private final String created_date;
    private String id = "";
    private String owner_email;
    private String owner_id;
    private String owner_name;
    private String section_owner_name;
    private String share_id = "";
    /**
     * total_progress is kept as text; nothing here parses it or checks its range.
     */
    private String total_progress;
    private final String user_id;

    /**
     * Sets the seven fields that have no inline initialiser; activity_name, id and share_id are
     * already "" where they are declared.
     */
    public ActivitySection() {
        created_date = "";
        user_id = "";
        owner_id = "";
        owner_email = "";
        owner_name = "";
        section_owner_name = "";
        total_progress = "";
    }

    public final String getActivity_name() {
        return this.activity_name;
    }

    public final String getId() {
        return this.id;
    }

    public final String getOwner_email() {
        return this.owner_email;
    }

    public final String getOwner_id() {
        return this.owner_id;
    }

    public final String getOwner_name() {
        return this.owner_name;
    }

    public final String getSection_owner_name() {
        return this.section_owner_name;
    }

    public final String getShare_id() {
        return this.share_id;
    }

    public final String getTotal_progress() {
        return this.total_progress;
    }

    public final String getUser_id() {
        return this.user_id;
    }

    public final void setActivity_name(String activityName) {
        this.activity_name = activityName;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setOwner_email(String ownerEmail) {
        this.owner_email = ownerEmail;
    }

    public final void setOwner_id(String ownerId) {
        this.owner_id = ownerId;
    }

    public final void setOwner_name(String ownerName) {
        this.owner_name = ownerName;
    }

    public final void setSection_owner_name(String sectionOwnerName) {
        this.section_owner_name = sectionOwnerName;
    }

    public final void setShare_id(String shareId) {
        this.share_id = shareId;
    }

    public final void setTotal_progress(String totalProgress) {
        this.total_progress = totalProgress;
    }
}
