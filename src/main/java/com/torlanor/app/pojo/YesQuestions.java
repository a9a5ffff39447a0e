/*
 * Pairs a question id with its text, both strings that start empty, in a Serializable holder.
 */
package com.torlanor.app.pojo;

import java.io.Serializable;

public final class YesQuestions implements Serializable {
    private String id = "";
    private String question = "";

    public final String getId() {
        return this.id;
    }

    public final String getQuestion() {
        return this.question;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setQuestion(String question) {
        this.question = question;
    }
}
