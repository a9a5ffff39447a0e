/*
 * Describes one chart entry: a name, an int colour, an int value and the YesQuestions behind it.
 * Unlike Answer, it is not Serializable, and nothing here ties value to the size of question.
 */
package com.torlanor.app.pojo;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class ChartData {
    /**
     * color and value start at 0 and are stored as given, with no range check.
     */
    private int color;
    private String name = "";
    /**
     * Empty list at first; setQuestion passes its argument to Intrinsics.checkNotNullParameter before storing it.
     */
    private ArrayList<YesQuestions> question = new ArrayList<>();
    private int value;

    public final int getColor() {
        return this.color;
    }

    public final String getName() {
        return this.name;
    }

    public final ArrayList<YesQuestions> getQuestion() {
        return this.question;
    }

    public final int getValue() {
        return this.value;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setQuestion(ArrayList<YesQuestions> question) {
        Intrinsics.checkNotNullParameter(question, "<set-?>");
        this.question = question;
    }

    public final void setValue(int value) {
        this.value = value;
    }
}
