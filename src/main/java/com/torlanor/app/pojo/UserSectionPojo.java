/*
 * Holds one section, with its id, title and colour as text, plus its list of QuestionPojo
 * questions. The list starts empty and the getter returns that same list, so changes through it
 * reach this section.
 */
package com.torlanor.app.pojo;

import java.util.ArrayList;
import java.util.List;

public final class UserSectionPojo {
    private String id = "";
    private String title = "";
    /**
     * Starts as an empty list so getQuestions returns no null at first; setQuestions stores
     * whatever list it is given, including null.
     */
    private List<QuestionPojo> questions = new ArrayList();
    /**
     * The colour is stored as given, and nothing here checks its format.
     */
    private String color = "";

    public final String getColor() {
        return this.color;
    }

    public final String getId() {
        return this.id;
    }

    public final List<QuestionPojo> getQuestions() {
        return this.questions;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setColor(String color) {
        this.color = color;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setQuestions(List<QuestionPojo> questions) {
        this.questions = questions;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
