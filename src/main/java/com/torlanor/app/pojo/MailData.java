/*
 * Pairs a mail string with a name, both empty until set; nothing here validates the mail format.
 */
package com.torlanor.app.pojo;

public final class MailData {
    private String mail = "";
    private String name = "";

    public final String getMail() {
        return this.mail;
    }

    public final String getName() {
        return this.name;
    }

    public final void setMail(String mail) {
        this.mail = mail;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
