/*
 * Requests received notifications for the organization stored in preferences, using the stored
 * token, and publishes the list, a loading flag and any error message. The getters hand out the
 * MutableLiveData itself, so observers can also set values.
 */
package com.talnenia.connect.admin.views.notification.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pixplicity.easyprefs.library.Prefs;
import com.talnenia.connect.admin.model.main.ReqAdminQuery;
import com.talnenia.connect.admin.model.notification.RespReceivedNotification;
import com.talnenia.connect.admin.repository.Requests;
import com.talnenia.connect.retrofit.ApiUtils;
import com.talnenia.connect.utils.Constants;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/** The notifications the signed-in admin has received. */
public class AdminReceivedNotificationsViewModel extends ViewModel {
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final MutableLiveData<List<RespReceivedNotification>> receivedNotificationsList = new MutableLiveData<>();
    private final MutableLiveData<Boolean> receivedNotificationLoader = new MutableLiveData<>();
    private final MutableLiveData<String> receivedNotificationError = new MutableLiveData<>();

    public MutableLiveData<List<RespReceivedNotification>> getReceivedNotificationsList() { return receivedNotificationsList; }
    public MutableLiveData<Boolean> getReceivedNotificationLoader() { return receivedNotificationLoader; }
    public MutableLiveData<String> getReceivedNotificationError() { return receivedNotificationError; }

    public void fetchReceivedNotifications() {
        receivedNotificationLoader.setValue(true);
        // The token and organization are read from Prefs on each call, so a change in preferences
        // is picked up by the next fetch; missing keys fall back to the defaults given here.
        Requests.run(disposables, ApiUtils.getUserService().fetchReceivedNotifications(
                "Bearer " + Prefs.getString("token", " "),
                new ReqAdminQuery(Prefs.getString("my_organization", ""))), r -> {
            // The loader is cleared before the list or error is set, in both callbacks.
            receivedNotificationLoader.setValue(false);
            receivedNotificationsList.setValue(r);
        }, e -> {
            receivedNotificationLoader.setValue(false);
            receivedNotificationError.setValue(Constants.getErrorMessage(e));
        });
    }

    public void disposeElements() {
        // Disposes pending requests but keeps the composite reusable for a later fetch.
        disposables.clear();
    }
}
