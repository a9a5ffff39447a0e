/*
 * Holds one answered question or activity entry, covering ids, owner and user details, question
 * and answer text, dates, progress, and a list of file attachments. It is Serializable, so the
 * attachment list and each AttachmentData in it must also be Serializable for an instance to be
 * written. Most text fields start as "", but first_name, last_name, total_progress and every field
 * of AttachmentData start as null. setAttachments is the only setter that rejects null.
 */
package com.torlanor.app.pojo;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;

public final class SectionItem implements Serializable {
    private String id = "";
    private String activity_id = "";
    private String user_id = "";
    private String owner_id = "";
    private String owner_email = "";
    private String question = "";
    private String answer = "";
    private String description = "";
    /**
     * The created_date, start_date and end_date values are plain strings; nothing here parses them
     * or checks that the start comes before the end.
     */
    private String created_date = "";
    private String start_date = "";
    private String end_date = "";
    /**
     * These three fields have no initializer, unlike the others, so their getters return null
     * until set and callers must handle null as well as "".
     */
    private String first_name;
    private String last_name;
    /**
     * Progress is text here and starts as null, while ProjectData starts it at "0", so the two
     * need different handling when empty.
     */
    private String total_progress;
    private String user_name = "";
    private String owner_name = "";
    /**
     * Starts as an empty list, so getAttachments never returns null; setAttachments keeps it that
     * way by refusing null.
     */
    private ArrayList<AttachmentData> attachments = new ArrayList<>();

    public final String getActivity_id() {
        return this.activity_id;
    }

    public final String getAnswer() {
        return this.answer;
    }

    /**
     * Returns the live list, not a copy, so adding or removing attachments through it changes this
     * item directly.
     */
    public final ArrayList<AttachmentData> getAttachments() {
        return this.attachments;
    }

    public final String getCreated_date() {
        return this.created_date;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getEnd_date() {
        return this.end_date;
    }

    public final String getFirst_name() {
        return this.first_name;
    }

    public final String getId() {
        return this.id;
    }

    public final String getLast_name() {
        return this.last_name;
    }

    public final String getOwner_email() {
        return this.owner_email;
    }

    public final String getOwner_id() {
        return this.owner_id;
    }

    public final String getOwner_name() {
        return this.owner_name;
    }

    public final String getQuestion() {
        return this.question;
    }

    public final String getStart_date() {
        return this.start_date;
    }

    public final String getTotal_progress() {
        return this.total_progress;
    }

    public final String getUser_id() {
        return this.user_id;
    }

    public final String getUser_name() {
        return this.user_name;
    }

    public final void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public final void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * Kotlin's Intrinsics.checkNotNullParameter throws if attachments is null, which keeps the
     * field non-null. The list is stored as given, so the caller and this item share it afterward.
     */
    public final void setAttachments(ArrayList<AttachmentData> attachments) {
        Intrinsics.checkNotNullParameter(attachments, "<set-?>");
        this.attachments = attachments;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public final void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public final void setOwner_email(String owner_email) {
        this.owner_email = owner_email;
    }

    public final void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    public final void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public final void setQuestion(String question) {
        this.question = question;
    }

    public final void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public final void setTotal_progress(String total_progress) {
        this.total_progress = total_progress;
    }

    public final void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public final void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    /**
     * Describes one attached file, with its id, its owner's user_id, the file reference, name and
     * type, and a type with type_id link. It must be Serializable because serializing a
     * SectionItem also writes every element of its attachment list. Every field starts as null,
     * since none has an initializer.
     */
    public static final class AttachmentData implements Serializable {
        private String created_at;
        /**
         * The file value and file_name are separate fields, and nothing here derives one from the
         * other, so each must be set on its own.
         */
        private String file;
        private String file_name;
        private String file_type;
        private String id;
        private String type;
        private String type_id;
        private String user_id;

        public final String getCreated_at() {
            return this.created_at;
        }

        public final String getFile() {
            return this.file;
        }

        public final String getFile_name() {
            return this.file_name;
        }

        public final String getFile_type() {
            return this.file_type;
        }

        public final String getId() {
            return this.id;
        }

        public final String getType() {
            return this.type;
        }

        public final String getType_id() {
            return this.type_id;
        }

        public final String getUser_id() {
            return this.user_id;
        }

        public final void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public final void setFile(String file) {
            this.file = file;
        }

        public final void setFile_name(String file_name) {
            this.file_name = file_name;
        }

        public final void setFile_type(String file_type) {
            this.file_type = file_type;
        }

        public final void setId(String id) {
            this.id = id;
        }

        public final void setType(String type) {
            this.type = type;
        }

        public final void setType_id(String type_id) {
            this.type_id = type_id;
        }

        public final void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
