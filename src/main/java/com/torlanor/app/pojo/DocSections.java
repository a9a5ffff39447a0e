/*
 * Pairs a section id and title with its Answer, and serves as the element type of the sections
 * list in Activities.
 */
package com.torlanor.app.pojo;

import java.io.Serializable;

public final class DocSections implements Serializable {
    /**
     * data starts as a fresh Answer for each object, and setData stores the given reference as is.
     */
    private Answer data = new Answer();
    private String id = "";
    private String title = "";

    public final Answer getData() {
        return this.data;
    }

    public final String getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setData(Answer answer) {
        this.data = answer;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
