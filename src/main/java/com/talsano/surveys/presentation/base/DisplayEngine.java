/*
 * Starts the survey screen for one survey, keeps a flag saying a survey is on screen, and posts
 * each answered point to the API in the background. The most recently constructed engine is
 * published in a static field. This lets SurveyActivity, which Android creates without a reference
 * to the engine, report answers and its own closing back. The survey reaches the activity as JSON
 * in an intent extra, and the activity parses it back.
 */
package com.talsano.surveys.presentation.base;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.talsano.surveys.PersistenceManager;
import com.talsano.surveys.entities.Survey;
import com.talsano.surveys.entities.SurveyAnswer;
import com.talsano.surveys.entities.SurveyQuestionSurveyPoint;
import com.talsano.surveys.helpers.Logger;
import com.talsano.surveys.infrastructure.network.TalsanoApi;
import com.talsano.surveys.traits.UserTrait;
import com.talsano.surveys.utils.SimpleAsyncTask;

import java.util.Date;
import java.util.List;

/**
 * Shows one survey at a time in SurveyActivity, records its presentation and sends the answers
 * given on it to the API.
 */
public class DisplayEngine {
    /**
     * Overwritten by each new engine and null until one is constructed; the activity checks for
     * null before using it.
     */
    static DisplayEngine current;

    private final Context context;
    private final PersistenceManager persistenceManager;
    private final TalsanoApi api;
    private final Logger logger;
    private boolean showingSurvey;

    public DisplayEngine(Context context, PersistenceManager persistenceManager, TalsanoApi api, Logger logger) {
        // The application context outlives any single activity, so the engine can keep it and
        // start activities from it.
        this.context = context.getApplicationContext();
        this.persistenceManager = persistenceManager;
        this.api = api;
        this.logger = logger;
        current = this;
    }

    public boolean isShowingSurvey() {
        return showingSurvey;
    }

    public void showSurvey(Survey survey) {
        // Set before starting the activity and cleared only through surveyClosed when the activity
        // finishes.
        showingSurvey = true;
        // The presentation is recorded at request time, before the screen has appeared.
        persistenceManager.markSurveySeen(survey.id, new Date());
        Intent intent = new Intent(context, SurveyActivity.class)
                .putExtra(SurveyActivity.SURVEY, new Gson().toJson(survey))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    void surveyClosed() {
        showingSurvey = false;
    }

    void sendAnswers(final Survey survey, final SurveyQuestionSurveyPoint point, final List<SurveyAnswer> answers) {
        String userId = null;
        // Takes the value of the last trait whose key is userId; with no such trait the answers go
        // out with a null user.
        for (UserTrait trait : persistenceManager.loadTraits()) {
            if ("userId".equals(trait.key)) {
                userId = trait.value;
            }
        }
        final String user = userId;
        // The blocking API call runs through SimpleAsyncTask. Success and failure are only logged,
        // so nothing here retries a failed send.
        SimpleAsyncTask.fromCallable(() -> {
            api.sendAnswers(survey.id, point.id, user, answers);
            return null;
        }).run(ignored -> logger.log("Answer to point " + point.id + " sent."), logger::logException);
    }
}
