/*
 * Groups a set of answers: the list of YesQuestions plus two counts kept as Strings, each starting
 * empty. The counts are not derived from the list, so a caller that changes the list has to update
 * total_answers and total_yes_answers itself.
 */
package com.torlanor.app.pojo;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;

public final class Answer implements Serializable {
    private String total_answers = "";
    /**
     * getTotal_question returns this list itself, so adding to it changes the Answer without any
     * setter call.
     */
    private ArrayList<YesQuestions> total_question = new ArrayList<>();
    private String total_yes_answers = "";

    public final String getTotal_answers() {
        return this.total_answers;
    }

    public final ArrayList<YesQuestions> getTotal_question() {
        return this.total_question;
    }

    public final String getTotal_yes_answers() {
        return this.total_yes_answers;
    }

    public final void setTotal_answers(String totalAnswers) {
        this.total_answers = totalAnswers;
    }

    public final void setTotal_question(ArrayList<YesQuestions> totalQuestion) {
        // The only setter here that passes its argument to Intrinsics.checkNotNullParameter first.
        Intrinsics.checkNotNullParameter(totalQuestion, "<set-?>");
        this.total_question = totalQuestion;
    }

    public final void setTotal_yes_answers(String totalYesAnswers) {
        this.total_yes_answers = totalYesAnswers;
    }
}
