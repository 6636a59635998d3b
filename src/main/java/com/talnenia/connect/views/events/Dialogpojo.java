/*
 * Holds four strings for one event row, fixed in the constructor and read only through getters.
 */
package com.talnenia.connect.views.events;

/**
 * One event row of DialogAdaptorStudent: title, type (subject), description and joining link.
 */
public class Dialogpojo {
    private final String titles;
    private final String subjects;
    private final String descripts;
    private final String joinUrl;

    /**
     * Values are stored exactly as passed, nulls included; nothing is checked or trimmed.
     */
    public Dialogpojo(String titles, String subjects, String descripts, String joinUrl) {
        this.titles = titles;
        this.subjects = subjects;
        this.descripts = descripts;
        this.joinUrl = joinUrl;
    }

    public String getTitles() {
        return titles;
    }

    public String getSubjects() {
        return subjects;
    }

    public String getDescripts() {
        return descripts;
    }

    public String getJoinUrl() {
        return joinUrl;
    }
}
