/*
 * Loads the institute's scheduled, sent and template notifications, each into its own list, loader
 * and error LiveData. It also deletes a scheduled notification or a template, and posts each
 * delete's response or error text to a separate pair. Every request is built from the stored
 * bearer token and organization id and runs through Requests.run with the shared
 * CompositeDisposable, so disposeElements drops all pending subscriptions at once. The three
 * fetches share the private load helper; the deletes call Requests.run directly and have no
 * loader.
 */
package com.talnenia.connect.admin.views.notification.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pixplicity.easyprefs.library.Prefs;
import com.talnenia.connect.admin.model.main.ReqAdminQuery;
import com.talnenia.connect.admin.model.main.RespAdminMessage;
import com.talnenia.connect.admin.model.notification.RespScheduledNotifications;
import com.talnenia.connect.admin.model.notification.RespSentNotifications;
import com.talnenia.connect.admin.model.notification.RespTemplateNotifications;
import com.talnenia.connect.admin.repository.Requests;
import com.talnenia.connect.retrofit.ApiUtils;
import com.talnenia.connect.utils.Constants;

import java.util.List;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

/** The institute's scheduled, sent and template push notifications, and deleting them. */
public class NotificationsListViewModel extends ViewModel {
    /**
     * Holds every subscription started here; disposeElements uses clear, so this container keeps
     * accepting new requests afterwards.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Each fetched list has a trio: the list, a loader flag that load sets true before the request
     * and false on either outcome, and an error text set only on failure, which leaves the
     * previous list in place.
     */
    private final MutableLiveData<List<RespScheduledNotifications>> scheduledList = new MutableLiveData<>();
    private final MutableLiveData<Boolean> scheduledListLoader = new MutableLiveData<>();
    private final MutableLiveData<String> scheduledListError = new MutableLiveData<>();
    private final MutableLiveData<List<RespSentNotifications>> sentList = new MutableLiveData<>();
    private final MutableLiveData<Boolean> sentListLoader = new MutableLiveData<>();
    private final MutableLiveData<String> sentListError = new MutableLiveData<>();
    private final MutableLiveData<List<RespTemplateNotifications>> templateList = new MutableLiveData<>();
    private final MutableLiveData<Boolean> templateListLoader = new MutableLiveData<>();
    private final MutableLiveData<String> templateListError = new MutableLiveData<>();
    /**
     * Delete results have no loader; only the response or the error text is posted.
     */
    private final MutableLiveData<RespAdminMessage> deleteNotificationResponse = new MutableLiveData<>();
    private final MutableLiveData<String> deleteNotificationError = new MutableLiveData<>();
    private final MutableLiveData<RespAdminMessage> deleteTemplateNotification = new MutableLiveData<>();
    private final MutableLiveData<String> deleteTemplateNotificationError = new MutableLiveData<>();

    public MutableLiveData<List<RespScheduledNotifications>> getScheduledList() { return scheduledList; }
    public MutableLiveData<Boolean> getScheduledListLoader() { return scheduledListLoader; }
    public MutableLiveData<String> getScheduledListError() { return scheduledListError; }
    public MutableLiveData<List<RespSentNotifications>> getSentList() { return sentList; }
    public MutableLiveData<Boolean> getSentListLoader() { return sentListLoader; }
    public MutableLiveData<String> getSentListError() { return sentListError; }
    public MutableLiveData<List<RespTemplateNotifications>> getTemplateList() { return templateList; }
    public MutableLiveData<Boolean> getTemplateListLoader() { return templateListLoader; }
    public MutableLiveData<String> getTemplateListError() { return templateListError; }
    public MutableLiveData<RespAdminMessage> getDeleteNotificationResponse() { return deleteNotificationResponse; }
    public MutableLiveData<String> getDeleteNotificationError() { return deleteNotificationError; }
    public MutableLiveData<RespAdminMessage> getDeleteTemplateNotification() { return deleteTemplateNotification; }
    public MutableLiveData<String> getDeleteTemplateNotificationError() { return deleteTemplateNotificationError; }

    public void fetchScheduledNotifications() {
        // Fetch queries carry only the organization id, because both the id and start-date slots
        // of query are null.
        load(ApiUtils.getUserService().fetchScheduledNotifications(auth(), query(null, null)), scheduledList,
                scheduledListLoader, scheduledListError);
    }

    public void fetchSentNotifications() {
        load(ApiUtils.getUserService().fetchSentNotifications(auth(), query(null, null)), sentList, sentListLoader,
                sentListError);
    }

    public void fetchTemplateNotifications() {
        load(ApiUtils.getUserService().fetchTemplateNotifications(auth(), query(null, null)), templateList,
                templateListLoader, templateListError);
    }

    /** Cancels the scheduled notification [requestId] that was due at [scheduleAt]. */
    public void deleteScheduledNotification(String requestId, String scheduleAt) {
        // requestId fills the query's id slot and scheduleAt its start-date slot; on success the
        // server's message goes to deleteNotificationResponse.
        Requests.run(disposables, ApiUtils.getUserService().deleteScheduledNotification(auth(), query(requestId, scheduleAt)),
                deleteNotificationResponse::setValue, e -> deleteNotificationError.setValue(Constants.getErrorMessage(e)));
    }

    public void deleteNotificationTemplate(String id) {
        // Only the id slot of the query is used, and the outcome goes to a different pair of
        // LiveData than scheduled deletes, so observers of one never see the other's result.
        Requests.run(disposables, ApiUtils.getUserService().deleteNotificationTemplate(auth(), query(id, null)),
                deleteTemplateNotification::setValue,
                e -> deleteTemplateNotificationError.setValue(Constants.getErrorMessage(e)));
    }

    public void disposeElements() {
        // After this, no pending request's callback sets any LiveData; later fetches still work.
        disposables.clear();
    }

    /**
     * The element type T ties the call's list to the target LiveData, so a scheduled fetch can
     * only fill a scheduled list.
     */
    private <T> void load(Single<List<T>> call, MutableLiveData<List<T>> target, MutableLiveData<Boolean> loader,
                          MutableLiveData<String> error) {
        // Set before subscribing; both callbacks reset it to false, whichever way the request
        // ends.
        loader.setValue(true);
        Requests.run(disposables, call, r -> {
            loader.setValue(false);
            target.setValue(r);
        }, e -> {
            loader.setValue(false);
            error.setValue(Constants.getErrorMessage(e));
        });
    }

    private static String auth() {
        // Builds the Authorization header value from the saved token, for example token abc gives
        // "Bearer abc".
        return "Bearer " + Prefs.getString("token", " ");
    }

    private static ReqAdminQuery query(String id, String startDate) {
        // Only the organization, start date and id are filled; the other three slots of
        // ReqAdminQuery are always null here.
        return new ReqAdminQuery(Prefs.getString("my_organization", ""), null, startDate, null, null, id);
    }
}
