/*
 * Holds one comparison row: long ids, a long timestamp, an answer count, a question count and two
 * date Strings.
 */
package com.torlanor.app.pojo;

public final class Compare {
    private String created_date = "";
    private String f_date = "";
    private long id;
    /**
     * time_stamp is kept apart from created_date and f_date; setting one does not update the
     * others.
     */
    private long time_stamp;
    /**
     * total_ans and total_number_of_question are separate ints starting at 0 and nothing here
     * relates them; a share such as 3 of 10 is left to the caller, where integer division by a
     * zero question count throws ArithmeticException.
     */
    private int total_ans;
    private int total_number_of_question;
    private long vaa_id;

    public final String getCreated_date() {
        return this.created_date;
    }

    public final String getF_date() {
        return this.f_date;
    }

    public final long getId() {
        return this.id;
    }

    public final long getTime_stamp() {
        return this.time_stamp;
    }

    public final int getTotal_ans() {
        return this.total_ans;
    }

    public final int getTotal_number_of_question() {
        return this.total_number_of_question;
    }

    public final long getVaa_id() {
        return this.vaa_id;
    }

    public final void setCreated_date(String createdDate) {
        this.created_date = createdDate;
    }

    public final void setF_date(String fDate) {
        this.f_date = fDate;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setTime_stamp(long timeStamp) {
        this.time_stamp = timeStamp;
    }

    public final void setTotal_ans(int totalAns) {
        this.total_ans = totalAns;
    }

    public final void setTotal_number_of_question(int totalNumberOfQuestion) {
        this.total_number_of_question = totalNumberOfQuestion;
    }

    public final void setVaa_id(long vaaId) {
        this.vaa_id = vaaId;
    }
}
