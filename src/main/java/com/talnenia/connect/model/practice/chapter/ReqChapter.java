/*
 * Request body asking for the chapters of one subject. The value is held in the private subjectId
 * field, which Gson reads by reflection rather than through the accessors.
 */
package com.talnenia.connect.model.practice.chapter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ReqChapter implements Serializable {
    @SerializedName("subjectId")
    private String subjectId;

    public ReqChapter() {
    }

    /**
     * Convenience constructor. The empty one above keeps a no-argument form for callers and for
     * Gson.
     */
    public ReqChapter(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }
}
