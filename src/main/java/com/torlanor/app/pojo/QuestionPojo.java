/*
 * Holds one question with an integer answer and text fields for its id, title, description and
 * paths to image, video and audio media. It is Serializable, and every text field starts as an
 * empty string so it reads back as "" until set.
 */
package com.torlanor.app.pojo;

import java.io.Serializable;

public final class QuestionPojo implements Serializable {
    /**
     * As an int with no initializer, the answer is 0 until setAnswer is called, so 0 cannot be
     * told apart from a question that was never answered.
     */
    private int answer;
    private String id = "";
    private String title = "";
    private String description = "";
    /**
     * The three media paths are only stored strings; nothing here checks that they point to an
     * existing file, and an empty path is the unset state.
     */
    private String imagePath = "";
    private String videoPath = "";
    private String audioPath = "";

    public final int getAnswer() {
        return this.answer;
    }

    public final String getAudioPath() {
        return this.audioPath;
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

    public final String getTitle() {
        return this.title;
    }

    public final String getVideoPath() {
        return this.videoPath;
    }

    public final void setAnswer(int answer) {
        this.answer = answer;
    }

    public final void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
