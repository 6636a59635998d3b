/*
 * Reports one survey to the engine once every condition toggle built for it is on. Each toggle
 * gets check as its callback. Events and clears are passed on to every toggle unchanged.
 */
package com.talsano.surveys.targeting;

import com.talsano.surveys.TargetingEngine;
import com.talsano.surveys.entities.Survey;
import com.talsano.surveys.helpers.Logger;

import java.util.List;

/**
 * Follows the conditions of one survey. When all of them hold, the survey is handed to the
 * targeting engine once.
 */
public class SurveyConditionsContainer {
    private final TargetingEngine engine;
    private final Survey survey;
    private final Logger logger;
    private final List<ConditionToggle> toggles;
    /**
     * Stays false while the constructor starts the toggles, so a callback raised from start cannot
     * report the survey before every toggle is running.
     */
    private boolean started;
    /**
     * Once set, check returns at once, and clear does not reset it, so a container reports its
     * survey at most once.
     */
    private boolean fired;

    public SurveyConditionsContainer(TargetingEngine engine, Survey survey,
                                     ConditionToggleFactory factory, Logger logger) {
        this.engine = engine;
        this.survey = survey;
        this.logger = logger;
        this.toggles = factory.create(engine, survey);
        for (ConditionToggle toggle : toggles) {
            toggle.start(this::check);
        }
        started = true;
        // Catches toggles that were already on when started; with an empty toggle list this call
        // reports the survey straight away.
        check();
    }

    public void invokeEvent(String name) {
        for (ConditionToggle toggle : toggles) {
            toggle.invokeEvent(name);
        }
    }

    public void clear() {
        for (ConditionToggle toggle : toggles) {
            toggle.clear();
        }
    }

    private void check() {
        if (!started || fired) {
            return;
        }
        for (ConditionToggle toggle : toggles) {
            if (!toggle.isOn()) {
                return;
            }
        }
        fired = true;
        logger.debug("Conditions met for survey " + survey.id);
        engine.surveyReadyToShow(survey);
    }
}
