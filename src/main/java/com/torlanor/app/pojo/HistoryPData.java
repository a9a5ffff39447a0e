/*
 * Holds one history entry of ten Strings: ids and names for user, project, section and activity,
 * plus a message and a creation time. Every field starts empty, and each setter stores its
 * argument unchanged.
 */
package com.torlanor.app.pojo;

public final class HistoryPData {
    /**
     * Ids here are Strings, unlike the long ids in Compare or ObervationListPojo, so a numeric id
     * has to be turned into text before setActivity_id or the other id setters accept it.
     */
    private String activity_id = "";
    private String activity_name = "";
    /**
     * created_at is plain text; nothing here parses or validates it.
     */
    private String created_at = "";
    private String id = "";
    private String msg = "";
    private String project_id = "";
    private String section_id = "";
    private String section_name = "";
    /**
     * user_id and username are stored separately, and setting one does not update the other.
     */
    private String user_id = "";
    private String username = "";

    public final String getActivity_id() {
        return this.activity_id;
    }

    public final String getActivity_name() {
        return this.activity_name;
    }

    public final String getCreated_at() {
        return this.created_at;
    }

    public final String getId() {
        return this.id;
    }

    public final String getMsg() {
        return this.msg;
    }

    public final String getProject_id() {
        return this.project_id;
    }

    public final String getSection_id() {
        return this.section_id;
    }

    public final String getSection_name() {
        return this.section_name;
    }

    public final String getUser_id() {
        return this.user_id;
    }

    public final String getUsername() {
        return this.username;
    }

    public final void setActivity_id(String activityId) {
        this.activity_id = activityId;
    }

    public final void setActivity_name(String activityName) {
        this.activity_name = activityName;
    }

    public final void setCreated_at(String createdAt) {
        this.created_at = createdAt;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setMsg(String msg) {
        this.msg = msg;
    }

    public final void setProject_id(String projectId) {
        this.project_id = projectId;
    }

    public final void setSection_id(String sectionId) {
        this.section_id = sectionId;
    }

    public final void setSection_name(String sectionName) {
        this.section_name = sectionName;
    }

    public final void setUser_id(String userId) {
        this.user_id = userId;
    }

    public final void setUsername(String username) {
        this.username = username;
    }
}
