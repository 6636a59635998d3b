package com.talsano.surveys.entities;

/** An answer given to a question point: the chosen option and its optional text. */
public class SurveyAnswer {
    public long questionAnswerId;
    public String content;
}
