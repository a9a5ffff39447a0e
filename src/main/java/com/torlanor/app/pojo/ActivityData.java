/*
 * Carries one activity entry that is built in one step through a nine-argument constructor, since
 * there is no no-argument constructor, and is then read or changed field by field. String fields
 * go through Kotlin's Intrinsics.checkNotNullParameter on the way in, both in the constructor and
 * in each String setter. A null argument therefore fails with an exception and the field keeps its
 * previous value. The two primitives, user_id and answer, are stored unchecked.
 */
package com.torlanor.app.pojo;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class ActivityData implements Serializable {
    private String activity_name;
    /**
     * answer is an int set only by the constructor or setAnswer; no range is enforced, so any int
     * value, negative included, is kept.
     */
    private int answer;
    private String audioPath;
    private String created_date;
    private String description;
    private String id;
    private String imagePath;
    /**
     * user_id is a long while id is a String, so swapping the first two constructor arguments
     * fails to compile rather than storing wrong values.
     */
    private long user_id;
    private String videoPath;

    /**
     * Arguments are id, userId, activityName, description, imagePath, videoPath, audioPath,
     * createdDate, answer, in that order; the check messages use the field spellings such as
     * "activity_name" and "created_date", not the parameter names, so a failure names the field.
     */
    public ActivityData(String id, long userId, String activityName, String description, String imagePath, String videoPath, String audioPath, String createdDate, int answer) {
        // Each String argument goes to Intrinsics.checkNotNullParameter with its field name before any field is assigned. The
        // primitives userId and answer are not passed.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(activityName, "activity_name");
        Intrinsics.checkNotNullParameter(description, "description");
        Intrinsics.checkNotNullParameter(imagePath, "imagePath");
        Intrinsics.checkNotNullParameter(videoPath, "videoPath");
        Intrinsics.checkNotNullParameter(audioPath, "audioPath");
        Intrinsics.checkNotNullParameter(createdDate, "created_date");
        this.id = id;
        this.user_id = userId;
        this.activity_name = activityName;
        this.description = description;
        this.imagePath = imagePath;
        this.videoPath = videoPath;
        this.audioPath = audioPath;
        this.created_date = createdDate;
        this.answer = answer;
    }

    public final String getActivity_name() {
        return this.activity_name;
    }

    public final int getAnswer() {
        return this.answer;
    }

    public final String getAudioPath() {
        return this.audioPath;
    }

    public final String getCreated_date() {
        return this.created_date;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getId() {
        return this.id;
    }

    public final String getImagePath() {
        return this.imagePath;
    }

    public final long getUser_id() {
        return this.user_id;
    }

    public final String getVideoPath() {
        return this.videoPath;
    }

    public final void setActivity_name(String activityName) {
        // Each String setter passes its argument to Intrinsics.checkNotNullParameter with "<set-?>" before storing it.
        // setAnswer and setUser_id take primitives and skip this.
        Intrinsics.checkNotNullParameter(activityName, "<set-?>");
        this.activity_name = activityName;
    }

    public final void setAnswer(int answer) {
        this.answer = answer;
    }

    public final void setAudioPath(String audioPath) {
        Intrinsics.checkNotNullParameter(audioPath, "<set-?>");
        this.audioPath = audioPath;
    }

    public final void setCreated_date(String createdDate) {
        Intrinsics.checkNotNullParameter(createdDate, "<set-?>");
        this.created_date = createdDate;
    }

    public final void setDescription(String description) {
        Intrinsics.checkNotNullParameter(description, "<set-?>");
        this.description = description;
    }

    public final void setId(String id) {
        Intrinsics.checkNotNullParameter(id, "<set-?>");
        this.id = id;
    }

    public final void setImagePath(String imagePath) {
        Intrinsics.checkNotNullParameter(imagePath, "<set-?>");
        this.imagePath = imagePath;
    }

    public final void setUser_id(long userId) {
        this.user_id = userId;
    }

    public final void setVideoPath(String videoPath) {
        Intrinsics.checkNotNullParameter(videoPath, "<set-?>");
        this.videoPath = videoPath;
    }
}
