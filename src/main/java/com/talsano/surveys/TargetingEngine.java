/*
 * Keeps one SurveyConditionsContainer per currently eligible survey and routes user activity to
 * them. The list is rebuilt from the stored workspace whenever the persistence layer emits a new
 * one, and again before each screen enter, screen leave or named event, so routing always uses
 * freshly loaded surveys and seen state. Screen changes are recorded in the CurrentScreensStore,
 * named events go to every container, and each container is given this engine, through which it
 * can reach surveyReadyToShow and the observe methods.
 */
package com.talsano.surveys;

import com.talsano.surveys.entities.SeenObservationTuple;
import com.talsano.surveys.entities.Survey;
import com.talsano.surveys.entities.Workspace;
import com.talsano.surveys.helpers.Logger;
import com.talsano.surveys.helpers.Observable;
import com.talsano.surveys.presentation.base.DisplayEngine;
import com.talsano.surveys.targeting.ConditionToggleFactory;
import com.talsano.surveys.targeting.CurrentScreensStore;
import com.talsano.surveys.targeting.SurveyConditionsContainer;
import com.talsano.surveys.traits.UserTrait;
import com.talsano.surveys.utils.MiscUtilsKt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class TargetingEngine {

    private final PersistenceManager persistenceManager;
    private final DisplayEngine displayEngine;
    private final Logger logger;
    private final ConditionToggleFactory conditionToggleFactory;
    private final List<SurveyConditionsContainer> conditionsContainers;
    private final CurrentScreensStore currentScreensStore;

    public TargetingEngine(PersistenceManager persistenceManager,
                           DisplayEngine displayEngine,
                           Logger logger,
                           ConditionToggleFactory conditionToggleFactory,
                           CurrentScreensStore currentScreensStore) {
        this.conditionsContainers = new ArrayList<>();
        this.persistenceManager = persistenceManager;
        this.displayEngine = displayEngine;
        this.logger = logger;
        this.conditionToggleFactory = conditionToggleFactory;
        this.currentScreensStore = currentScreensStore;
        // Registered last, after every field is set, because the observer calls
        // updateTargetingEngine, which reads them.
        init();
    }

    void userEntersScreen(String screenName) {
        updateTargetingEngine(persistenceManager.loadWorkspace());
        // The rebuild happens before the screen is recorded, so containers built from the newly
        // loaded workspace are in place when the store changes.
        currentScreensStore.userEntersScreen(screenName);
    }

    void userLeavesScreen(String screenName) {
        updateTargetingEngine(persistenceManager.loadWorkspace());
        currentScreensStore.userLeavesScreen(screenName);
    }

    void invokeEvent(String name) {
        updateTargetingEngine(persistenceManager.loadWorkspace());
        for (SurveyConditionsContainer conditionsContainer : conditionsContainers) {
            conditionsContainer.invokeEvent(name);
        }
    }

    public void surveyReadyToShow(Survey survey) {
        // A survey that becomes ready while another is on screen is dropped, not queued.
        if (!displayEngine.isShowingSurvey()) {
            logger.log("Survey ready to show: " + survey);
            displayEngine.showSurvey(survey);
        }
    }

    public void clearAll() {
        // Only the screen store is cleared; the containers stay until the next rebuild.
        currentScreensStore.clear();
    }

    public Observable<Set<String>> observeCurrentScreens() {
        return currentScreensStore.observeCurrentScreens();
    }

    public Observable<List<UserTrait>> observeTraits() {
        return persistenceManager.observeTraits();
    }

    public Observable<SeenObservationTuple> observeSeenSurveys() {
        return persistenceManager.observeSeenSurveys();
    }

    public Date surveyLastPresenationTime(String surveyId) {
        return persistenceManager.lastPresenationTime(surveyId);
    }

    private void init() {
        persistenceManager.observeWorkspace()
                .addObserver(workspace -> updateTargetingEngine(workspace));
    }

    private void updateTargetingEngine(Workspace workspace) {
        // Each old container gets clear() before the list is emptied and rebuilt from scratch.
        for (SurveyConditionsContainer conditionsContainer : conditionsContainers) {
            conditionsContainer.clear();
        }

        conditionsContainers.clear();

        Set<String> seenSurveysIds = persistenceManager.loadSeenSurveyIds();
        for (Survey survey : workspace.getSurveys()) {
            boolean isSeenSurvey = seenSurveysIds.contains(survey.id);
            // Unseen surveys are always kept; a seen survey is kept only when ifRecurringApplies
            // accepts its last presentation time, so a seen survey failing that check gets no
            // container and cannot trigger.
            boolean doesntSuitRecurring = isSeenSurvey &&
                    !MiscUtilsKt.ifRecurringApplies(survey, persistenceManager.lastPresenationTime(survey.id));
            if (doesntSuitRecurring) {
                continue;
            }
            conditionsContainers.add(new SurveyConditionsContainer(this, survey, conditionToggleFactory, logger));
        }
    }
}
