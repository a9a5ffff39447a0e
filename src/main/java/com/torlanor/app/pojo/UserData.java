/*
 * Holds one user's record for a shared item, with sender, receiver and share ids, a section id,
 * some p_ fields and flag fields, plus the user's type, email, name and addedBy. It is
 * Serializable, and all sixteen fields are text that starts as "", so no getter returns null
 * unless null was set. Flags are stored as strings with no parsing, so their meaning depends on
 * whatever text callers put in.
 */
package com.torlanor.app.pojo;

import java.io.Serializable;

public final class UserData implements Serializable {
    private String id = "";
    private String receiver_id = "";
    private String sender_id = "";
    private String share_id = "";
    private String created_date = "";
    private String section_id = "";
    /**
     * The p_read, p_section, p_activity and p_user fields are plain strings; nothing here
     * restricts which values they may hold.
     */
    private String p_read = "";
    private String p_section = "";
    private String p_activity = "";
    private String p_user = "";
    /**
     * The flags is_owner and is_responsible are text, not booleans, so callers must compare them
     * as strings.
     */
    private String is_owner = "";
    private String is_responsible = "";
    private String user_type = "";
    private String email = "";
    private String name = "";
    private String addedBy = "";

    public final String getAddedBy() {
        return this.addedBy;
    }

    public final String getCreated_date() {
        return this.created_date;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getP_activity() {
        return this.p_activity;
    }

    public final String getP_read() {
        return this.p_read;
    }

    public final String getP_section() {
        return this.p_section;
    }

    public final String getP_user() {
        return this.p_user;
    }

    public final String getReceiver_id() {
        return this.receiver_id;
    }

    public final String getSection_id() {
        return this.section_id;
    }

    public final String getSender_id() {
        return this.sender_id;
    }

    public final String getShare_id() {
        return this.share_id;
    }

    public final String getUser_type() {
        return this.user_type;
    }

    /**
     * This getter is named is_owner() and its setter set_owner(), not getIs_owner and setIs_owner.
     * Code that finds properties by bean get/set/is naming will see these under different property
     * names than the field.
     */
    public final String is_owner() {
        return this.is_owner;
    }

    /**
     * Same naming as is_owner: the getter is is_responsible() and the setter is set_responsible().
     */
    public final String is_responsible() {
        return this.is_responsible;
    }

    public final void setAddedBy(String addedBy) {
        this.addedBy = addedBy;
    }

    public final void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setP_activity(String p_activity) {
        this.p_activity = p_activity;
    }

    public final void setP_read(String p_read) {
        this.p_read = p_read;
    }

    public final void setP_section(String p_section) {
        this.p_section = p_section;
    }

    public final void setP_user(String p_user) {
        this.p_user = p_user;
    }

    public final void setReceiver_id(String receiver_id) {
        this.receiver_id = receiver_id;
    }

    public final void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public final void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public final void setShare_id(String share_id) {
        this.share_id = share_id;
    }

    public final void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public final void set_owner(String is_owner) {
        this.is_owner = is_owner;
    }

    public final void set_responsible(String is_responsible) {
        this.is_responsible = is_responsible;
    }
}
