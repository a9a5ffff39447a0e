/*
 * Holds a question together with its answer text, the id and the name of the activity it belongs
 * to. It is Serializable, and each field starts as an empty string.
 */
package com.torlanor.app.pojo;

import java.io.Serializable;

public final class SectionQuestion implements Serializable {
    private String id = "";
    private String activity_name = "";
    private String question = "";
    /**
     * The answer is free text here, while QuestionPojo keeps an int, so code moving answers
     * between the two must convert them.
     */
    private String answer = "";

    public final String getActivity_name() {
        return this.activity_name;
    }

    public final String getAnswer() {
        return this.answer;
    }

    public final String getId() {
        return this.id;
    }

    public final String getQuestion() {
        return this.question;
    }

    public final void setActivity_name(String activity_name) {
        this.activity_name = activity_name;
    }

    public final void setAnswer(String answer) {
        this.answer = answer;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setQuestion(String question) {
        this.question = question;
    }
}
