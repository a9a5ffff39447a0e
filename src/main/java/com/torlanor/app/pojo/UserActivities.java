/*
 * Holds an id and a title, both null until set; the id is stored in a field named key.
 */
package com.torlanor.app.pojo;

public final class UserActivities {
    private String key;
    private String title;

    /**
     * Reads the key field, so the id and the key are the same value under two names.
     */
    public final String getId() {
        return this.key;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setId(String key) {
        this.key = key;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
