package com.talsano.surveys.entities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The surveys of the configuration last loaded, stamped with the time they were saved. */
public class Workspace {
    private final Date savedAt;
    private final List<Survey> surveys;

    public Workspace(Date savedAt, List<Survey> surveys) {
        this.savedAt = savedAt;
        this.surveys = surveys != null ? surveys : new ArrayList<>();
    }

    public Date getSavedAt() {
        return savedAt;
    }

    public List<Survey> getSurveys() {
        return surveys;
    }
}
