/*
 * Holds one activities record as a Serializable bean: plain strings for identity and metadata, six
 * Answer groups and a list of DocSections, and Answer and DocSections are themselves Serializable.
 * Every field starts non-null (empty strings, fresh Answer objects, an empty list). Each getter
 * returns the stored reference, and each setter overwrites it without any check. Four public
 * static String keys and an empty Companion singleton sit beside the instance state, and no method
 * here uses them.
 */
package com.torlanor.app.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public final class Activities implements Serializable {
    /**
     * The only instance; the Companion constructor is private.
     */
    public static final Companion Companion = new Companion();
    /**
     * These keys are public but not final, so any code can reassign them and every reader then
     * sees the new value; FILE_NAME's value matches the file_name field's name, while
     * OBS_LOCATION, OBS_NAME and TYPE have no matching field in this class.
     */
    public static String FILE_NAME = "file_name";
    public static String OBS_LOCATION = "obs_location";
    public static String OBS_NAME = "obs_name";
    public static String TYPE = "type";
    /**
     * Strings start as "" so getters return an empty string, not null, until a setter runs;
     * setters accept null and store it as is.
     */
    private String cycle_time = "";
    private String datetime = "";
    private String file_name = "";
    /**
     * Each Answer field gets its own new Answer, so two fresh Activities never share one; getters
     * hand back that same object, so changes made through it change this record.
     */
    private Answer ergonomicActivitiesAnswers = new Answer();
    private Answer fivesobservationsActivitiesAnswers = new Answer();
    private String id = "";
    private String location = "";
    private Answer nonValueAddedActivitiesAnswers = new Answer();
    private Answer operationalActivitiesAnswers = new Answer();
    private String owner_id = "";
    /**
     * getSections returns this live list, not a copy, so adding to it alters this record;
     * setSections stores the caller's list itself, so the caller's later changes to that list show
     * up here too.
     */
    private ArrayList<DocSections> sections = new ArrayList<>();
    private String service_type = "";
    private String title = "";
    private Answer unsafeobervationActivitiesAnswers = new Answer();
    private Answer valueAddedActivitiesAnswers = new Answer();

    /**
     * Has no fields or methods of its own.
     */
    public static final class Companion {
        private Companion() {
        }
    }

    public final String getCycle_time() {
        return this.cycle_time;
    }

    public final String getDatetime() {
        return this.datetime;
    }

    public final Answer getErgonomicActivitiesAnswers() {
        return this.ergonomicActivitiesAnswers;
    }

    public final String getFile_name() {
        return this.file_name;
    }

    public final Answer getFivesobservationsActivitiesAnswers() {
        return this.fivesobservationsActivitiesAnswers;
    }

    public final String getId() {
        return this.id;
    }

    public final String getLocation() {
        return this.location;
    }

    public final Answer getNonValueAddedActivitiesAnswers() {
        return this.nonValueAddedActivitiesAnswers;
    }

    public final Answer getOperationalActivitiesAnswers() {
        return this.operationalActivitiesAnswers;
    }

    public final String getOwner_id() {
        return this.owner_id;
    }

    public final ArrayList<DocSections> getSections() {
        return this.sections;
    }

    public final String getService_type() {
        return this.service_type;
    }

    public final String getTitle() {
        return this.title;
    }

    public final Answer getUnsafeobervationActivitiesAnswers() {
        return this.unsafeobervationActivitiesAnswers;
    }

    public final Answer getValueAddedActivitiesAnswers() {
        return this.valueAddedActivitiesAnswers;
    }

    public final void setCycle_time(String cycleTime) {
        this.cycle_time = cycleTime;
    }

    public final void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public final void setErgonomicActivitiesAnswers(Answer answer) {
        this.ergonomicActivitiesAnswers = answer;
    }

    public final void setFile_name(String fileName) {
        this.file_name = fileName;
    }

    public final void setFivesobservationsActivitiesAnswers(Answer answer) {
        this.fivesobservationsActivitiesAnswers = answer;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setLocation(String location) {
        this.location = location;
    }

    public final void setNonValueAddedActivitiesAnswers(Answer answer) {
        this.nonValueAddedActivitiesAnswers = answer;
    }

    public final void setOperationalActivitiesAnswers(Answer answer) {
        this.operationalActivitiesAnswers = answer;
    }

    public final void setOwner_id(String ownerId) {
        this.owner_id = ownerId;
    }

    public final void setSections(ArrayList<DocSections> sections) {
        this.sections = sections;
    }

    public final void setService_type(String serviceType) {
        this.service_type = serviceType;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setUnsafeobervationActivitiesAnswers(Answer answer) {
        this.unsafeobervationActivitiesAnswers = answer;
    }

    public final void setValueAddedActivitiesAnswers(Answer answer) {
        this.valueAddedActivitiesAnswers = answer;
    }
}
