/*
 * Keeps the SDK's state in one SharedPreferences file as Gson JSON under fixed keys. It holds the
 * survey list with its save time, the user traits, a map from each seen survey id to the time it
 * was last shown, and a visitor id. Each save writes with apply and then notifies its Observable.
 * Workspace and seen-survey observers hear only of later saves, while the trait Observable starts
 * with the stored traits. Reads parse the stored JSON again on every call, so callers get a fresh
 * object.
 */
package com.talsano.surveys;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talsano.surveys.entities.SeenObservationTuple;
import com.talsano.surveys.entities.Survey;
import com.talsano.surveys.entities.Workspace;
import com.talsano.surveys.helpers.Observable;
import com.talsano.surveys.traits.UserTrait;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The SDK's storage (SharedPreferences "talsano_surveys"): the workspace of surveys, the user's
 * traits, the surveys already presented with their last presentation time, and this install's id.
 */
public class PersistenceManager {
    private static final String WORKSPACE_SURVEYS = "workspace_surveys";
    private static final String WORKSPACE_SAVED_AT = "workspace_saved_at";
    private static final String TRAITS = "traits";
    private static final String SEEN_SURVEYS = "seen_surveys";
    private static final String VISITOR_ID = "visitor_id";

    /**
     * Opened once in the constructor; every load and save goes through this same file.
     */
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    private final Observable<Workspace> workspaceObservable = new Observable<>();
    /**
     * Built in the constructor because its first value comes from storage.
     */
    private final Observable<List<UserTrait>> traitsObservable;
    private final Observable<SeenObservationTuple> seenSurveysObservable = new Observable<>();

    public PersistenceManager(Context context) {
        prefs = context.getSharedPreferences("talsano_surveys", Context.MODE_PRIVATE);
        // prefs is assigned first because loadTraits reads it.
        traitsObservable = new Observable<>(loadTraits());
    }

    /** Never null: before the first configuration is saved, a workspace without surveys. */
    public Workspace loadWorkspace() {
        String json = prefs.getString(WORKSPACE_SURVEYS, null);
        Type type = new TypeToken<List<Survey>>() { }.getType();
        // With nothing saved yet the list is empty rather than null.
        List<Survey> surveys = json == null ? new ArrayList<>() : gson.<List<Survey>>fromJson(json, type);
        // A save time that was never stored reads as 0, the epoch.
        return new Workspace(new Date(prefs.getLong(WORKSPACE_SAVED_AT, 0)), surveys);
    }

    public void saveWorkspace(Workspace workspace) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a load right after this sees the new workspace.
        prefs.edit()
                .putString(WORKSPACE_SURVEYS, gson.toJson(workspace.getSurveys()))
                .putLong(WORKSPACE_SAVED_AT, workspace.getSavedAt().getTime())
                .apply();
        // Observers are notified after the write is queued, so one that calls loadWorkspace gets
        // the same surveys.
        workspaceObservable.notifyObservers(workspace);
    }

    public Observable<Workspace> observeWorkspace() {
        return workspaceObservable;
    }

    public List<UserTrait> loadTraits() {
        String json = prefs.getString(TRAITS, null);
        Type type = new TypeToken<List<UserTrait>>() { }.getType();
        return json == null ? new ArrayList<>() : gson.<List<UserTrait>>fromJson(json, type);
    }

    public void saveTraits(List<UserTrait> traits) {
        // The copy is what gets stored and published, so later changes to the caller's list reach
        // neither storage nor observers.
        List<UserTrait> copy = new ArrayList<>(traits);
        prefs.edit().putString(TRAITS, gson.toJson(copy)).apply();
        traitsObservable.notifyObservers(copy);
    }

    public Observable<List<UserTrait>> observeTraits() {
        return traitsObservable;
    }

    public void markSurveySeen(String surveyId, Date date) {
        // The whole map is read, changed and written back. Marking the same id again only replaces
        // its time.
        Map<String, Long> seen = loadSeen();
        seen.put(surveyId, date.getTime());
        prefs.edit().putString(SEEN_SURVEYS, gson.toJson(seen)).apply();
        seenSurveysObservable.notifyObservers(new SeenObservationTuple(surveyId, date));
    }

    public Set<String> loadSeenSurveyIds() {
        // The set comes from a freshly parsed map, so later marks do not appear in it.
        return loadSeen().keySet();
    }

    public Date lastPresenationTime(String surveyId) {
        Long time = loadSeen().get(surveyId);
        // null means the survey has never been marked seen.
        return time == null ? null : new Date(time);
    }

    public Observable<SeenObservationTuple> observeSeenSurveys() {
        return seenSurveysObservable;
    }

    /** A random id made on first use and kept: the API tells installs apart by it. */
    public synchronized String visitorId() {
        // synchronized, together with apply updating memory at once, keeps two first calls from
        // making two different ids.
        String id = prefs.getString(VISITOR_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(VISITOR_ID, id).apply();
        }
        return id;
    }

    private Map<String, Long> loadSeen() {
        String json = prefs.getString(SEEN_SURVEYS, null);
        // With nothing stored the map is empty and mutable, so markSurveySeen can put into it.
        Type type = new TypeToken<HashMap<String, Long>>() { }.getType();
        return json == null ? new HashMap<>() : gson.<HashMap<String, Long>>fromJson(json, type);
    }
}
