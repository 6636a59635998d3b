/*
 * init builds the SDK's objects in dependency order and keeps them in static fields: storage
 * first, then the API client with the visitor id, the display engine and the targeting engine. It
 * then registers the screen tracker and starts loading the configuration. setUserTraits stores
 * traits through the PersistenceManager that init created, so it fails until init has run. The
 * tracker reports every resumed or paused activity to the targeting engine, except survey
 * activities.
 */
package com.talsano.surveys;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.talsano.surveys.helpers.Logger;
import com.talsano.surveys.infrastructure.network.TalsanoApi;
import com.talsano.surveys.presentation.base.DisplayEngine;
import com.talsano.surveys.presentation.base.SurveyActivity;
import com.talsano.surveys.targeting.ConditionToggleFactory;
import com.talsano.surveys.targeting.CurrentScreensStore;
import com.talsano.surveys.traits.UserTrait;

import java.util.List;

/**
 * The SDK's entry point. init(activity) loads the survey configuration from the API (base URL:
 * system property "talsano.baseUrl") and follows the app's screens: a screen is entered on
 * resume and left on pause, under its activity's simple name.
 */
public final class Talsano {
    /**
     * Set by init and read by setUserTraits; it stays null until init runs.
     */
    static PersistenceManager persistenceManager;
    static TargetingEngine targetingEngine;
    private static Application application;

    private Talsano() {
    }

    public static synchronized void init(Activity activity) {
        // Calling init again with the same Application does nothing. Only a different Application
        // builds everything anew.
        if (application != activity.getApplication()) {
            application = activity.getApplication();
            Logger logger = new Logger();
            persistenceManager = new PersistenceManager(application);
            // The visitor id is read, or created, here, so the API client has it from its first
            // request.
            TalsanoApi api = new TalsanoApi(System.getProperty("talsano.baseUrl"), persistenceManager.visitorId());
            DisplayEngine displayEngine = new DisplayEngine(application, persistenceManager, api, logger);
            targetingEngine = new TargetingEngine(persistenceManager, displayEngine, logger,
                    new ConditionToggleFactory(), new CurrentScreensStore());
            // Registered only after the engine exists, so the first resume it sees already has
            // somewhere to go.
            application.registerActivityLifecycleCallbacks(new ScreenTracker(targetingEngine));
            // Loading runs last, once storage is in place for the configuration to be saved into.
            new ConfigLoader(api, persistenceManager, logger).loadConfig();
        }
    }

    public static void setUserTraits(List<UserTrait> traits) {
        // Calling this before init throws instead of losing the traits.
        if (persistenceManager == null) {
            throw new IllegalStateException("Talsano.init must be called first");
        }
        persistenceManager.saveTraits(traits);
    }

    private static final class ScreenTracker implements Application.ActivityLifecycleCallbacks {
        private final TargetingEngine engine;

        ScreenTracker(TargetingEngine engine) {
            this.engine = engine;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Survey activities are skipped, so presenting a survey does not count as leaving the
            // screen it covers.
            if (!(activity instanceof SurveyActivity)) {
                // The screen is keyed by the simple class name, so two activities with the same
                // name in different packages count as one screen.
                engine.userEntersScreen(activity.getClass().getSimpleName());
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (!(activity instanceof SurveyActivity)) {
                engine.userLeavesScreen(activity.getClass().getSimpleName());
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
