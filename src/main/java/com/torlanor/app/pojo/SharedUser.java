/*
 * Pairs a shared user's id with an email address, both text that starts empty and is stored
 * without any format check.
 */
package com.torlanor.app.pojo;

public final class SharedUser {
    private String id = "";
    private String email = "";

    public final String getEmail() {
        return this.email;
    }

    public final String getId() {
        return this.id;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setId(String id) {
        this.id = id;
    }
}
