/*
 * Holds one project's record as plain strings for Java serialization, with every field starting at
 * an empty string, or "0" for progress, so a getter on a fresh instance never returns null.
 * Setters store whatever they are given without checks, so null or unformatted text can still be
 * set later; no field has any logic beyond get and set.
 */
package com.torlanor.app.pojo;

import java.io.Serializable;

public final class ProjectData implements Serializable {
    /**
     * The id and user_id are kept as text here, while some list pojos in this package hold their
     * ids as long, so callers converting between them must parse.
     */
    private String id = "";
    private String user_id = "";
    private String title = "";
    private String service_type = "";
    private String observation_location = "";
    private String observation_name = "";
    /**
     * The created_date value is stored as given; nothing here parses or checks its date format.
     */
    private String created_date = "";
    private String responsible_person_email = "";
    private String responsible_person_id = "";
    private String first_name = "";
    private String last_name = "";
    /**
     * Progress is text that starts at "0" rather than empty, so a project that is never given a
     * value still reads as zero; callers needing a number must parse it and handle text that is
     * not numeric.
     */
    private String total_progress = "0";

    public final String getCreated_date() {
        return created_date;
    }

    public final String getFirst_name() {
        return first_name;
    }

    public final String getId() {
        return id;
    }

    public final String getLast_name() {
        return last_name;
    }

    public final String getObservation_location() {
        return observation_location;
    }

    public final String getObservation_name() {
        return observation_name;
    }

    public final String getResponsible_person_email() {
        return responsible_person_email;
    }

    public final String getResponsible_person_id() {
        return responsible_person_id;
    }

    public final String getService_type() {
        return service_type;
    }

    public final String getTitle() {
        return title;
    }

    public final String getTotal_progress() {
        return total_progress;
    }

    public final String getUser_id() {
        return user_id;
    }

    public final void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public final void setObservation_location(String observation_location) {
        this.observation_location = observation_location;
    }

    public final void setObservation_name(String observation_name) {
        this.observation_name = observation_name;
    }

    public final void setResponsible_person_email(String responsible_person_email) {
        this.responsible_person_email = responsible_person_email;
    }

    public final void setService_type(String service_type) {
        this.service_type = service_type;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setTotal_progress(String total_progress) {
        this.total_progress = total_progress;
    }

    public final void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
