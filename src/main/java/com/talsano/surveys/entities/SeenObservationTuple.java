package com.talsano.surveys.entities;

import java.util.Date;

/** One presentation of a survey: which survey and when it was shown. */
public class SeenObservationTuple {
    public final String surveyId;
    public final Date date;

    public SeenObservationTuple(String surveyId, Date date) {
        this.surveyId = surveyId;
        this.date = date;
    }
}
