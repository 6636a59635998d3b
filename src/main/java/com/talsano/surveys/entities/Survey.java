package com.talsano.surveys.entities;

import java.util.List;
import java.util.Map;

/**
 * A survey as the configuration API sends it: who and where it targets, how often it may come
 * back, and its question points in order.
 */
public class Survey {
    public String id;
    public String name;
    /** Shown again this many seconds after its last presentation; 0 or less: shown once. */
    public long recurringPeriod;
    /** Screens (activity simple names) on which it may show; empty: any screen. */
    public List<String> screens;
    /** Event that must be invoked before it shows; null: none needed. */
    public String event;
    /** Trait values the user must have. */
    public Map<String, String> traits;
    public List<SurveyQuestionSurveyPoint> points;

    @Override
    public String toString() {
        return "Survey{id=" + id + ", name=" + name + ", points=" + (points == null ? 0 : points.size()) + "}";
    }
}
