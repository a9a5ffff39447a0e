/*
 * Pairs a created date with a file name, both text that starts empty and is stored exactly as
 * given.
 */
package com.torlanor.app.pojo;

public final class ScalabilityDatePojo {
    private String created_date = "";
    private String file_name = "";

    public final String getCreated_date() {
        return created_date;
    }

    public final String getFile_name() {
        return file_name;
    }

    public final void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public final void setFile_name(String file_name) {
        this.file_name = file_name;
    }
}
