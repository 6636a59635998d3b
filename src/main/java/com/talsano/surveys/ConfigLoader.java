/*
 * Fetches the survey configuration from the API on a background task and, on success, logs the
 * survey count, starts a second task that stores the surveys and, when the response's installing
 * flag is set, starts a third that reports the installation. Failures in any of these tasks are
 * only logged, never retried.
 */
package com.talsano.surveys;

import com.talsano.surveys.entities.Survey;
import com.talsano.surveys.entities.Workspace;
import com.talsano.surveys.helpers.Logger;
import com.talsano.surveys.infrastructure.network.ConfigResponse;
import com.talsano.surveys.infrastructure.network.TalsanoApi;
import com.talsano.surveys.utils.Consumer;
import com.talsano.surveys.utils.SimpleAsyncTask;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class ConfigLoader {
    private final TalsanoApi talsanoApi;
    private final PersistenceManager persistenceManager;
    private Logger logger;

    ConfigLoader(TalsanoApi talsanoApi, PersistenceManager persistenceManager, Logger logger) {
        this.talsanoApi = talsanoApi;
        this.persistenceManager = persistenceManager;
        this.logger = logger;
    }

    public void loadConfig() {
        SimpleAsyncTask.fromCallable(new Callable<ConfigResponse>() {
            @Override
            public ConfigResponse call() throws Exception {
                return talsanoApi.loadConfig();
            }
        }).run(new Consumer<ConfigResponse>() {
            @Override
            public void accept(ConfigResponse configResponse) {
                List<Survey> surveys = configResponse.surveys;
                logger.log("Loaded " + surveys.size() + " surveys from api.");

                saveSurveys(surveys);

                if (configResponse.installing) {
                    logger.log("Need to send installed request to api.");
                    sendInstalledRequest();
                }
            }
        }, e -> logger.logException(e));
    }

    private void saveSurveys(final List<Survey> surveys) {
        SimpleAsyncTask.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                logger.debug("Surveys to save: " + surveys.toString());
                // Each save builds a new Workspace stamped with the current time and holding every
                // survey from the response.
                Workspace workspace = new Workspace(new Date(), surveys);
                persistenceManager.saveWorkspace(workspace);
                logger.log("Surveys saved");
                return null;
            }
        }).run(null, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                logger.logException(throwable);
            }
        });
    }

    private void sendInstalledRequest() {
        SimpleAsyncTask.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                talsanoApi.sendInstalledEvent();
                logger.log("Installed event has been sent.");
                return null;
            }
        }).run(new Consumer<Void>() {
            @Override
            public void accept(Void response) {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // The cause is wrapped so the logged exception states which request failed.
                logger.logException(
                        new IllegalStateException("Error occurred during sending installed event.", throwable));
            }
        });
    }
}
