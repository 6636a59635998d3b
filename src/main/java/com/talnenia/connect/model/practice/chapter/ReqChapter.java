package com.talnenia.connect.model.practice.chapter;

/** Asks for the chapters of a subject. */
public class ReqChapter {
    private String subjectId;

    public ReqChapter(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectId() { return subjectId; }
    public void setSubjectId(String subjectId) { this.subjectId = subjectId; }
}
