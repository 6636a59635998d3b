/*
 * Holds the draft of a push notification in LiveData so the compose activity and its sheets,
 * sharing this view model, see the same audience type, selected batches or courses, title, text
 * and banner link. fetchAudience loads the choices, setSelectedProductList stores a selection and
 * asks how many users it reaches, and uploadBanner turns a device image into the banner link.
 * sendNotification reads every draft value at call time and builds one request from them. Each
 * call uses the token and organization from Prefs and is added to one CompositeDisposable.
 */
package com.talnenia.connect.admin.views.notification.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pixplicity.easyprefs.library.Prefs;
import com.talnenia.connect.admin.model.main.ReqAdminQuery;
import com.talnenia.connect.admin.model.notification.NotificationObject;
import com.talnenia.connect.admin.model.notification.ProductModel;
import com.talnenia.connect.admin.model.notification.ReqNotificationAudience;
import com.talnenia.connect.admin.model.notification.ReqSendNotification;
import com.talnenia.connect.admin.model.notification.RespSendNotification;
import com.talnenia.connect.admin.repository.Requests;
import com.talnenia.connect.retrofit.ApiUtils;
import com.talnenia.connect.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import okhttp3.MultipartBody;

/**
 * A push notification being written: its audience (batches or courses), title, text and banner,
 * shared by the compose screen and its sheets, then sent now or scheduled.
 */
public class CreateNotificationViewModel extends ViewModel {
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Starts as Batches and goes out with both the user count and the send request, next to the
     * selected ids.
     */
    private final MutableLiveData<String> productType = new MutableLiveData<>("Batches");
    /**
     * Starts as an empty list rather than null, so the activity's send check and ids see no
     * selection before anything is picked.
     */
    private final MutableLiveData<List<ProductModel>> selectedProducts = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<List<ProductModel>> batchesList = new MutableLiveData<>();
    private final MutableLiveData<List<ProductModel>> coursesList = new MutableLiveData<>();
    private final MutableLiveData<List<String>> imageBannersList = new MutableLiveData<>();
    private final MutableLiveData<String> imageSource = new MutableLiveData<>();
    private final MutableLiveData<Boolean> imageUploadLoader = new MutableLiveData<>();
    private final MutableLiveData<String> title = new MutableLiveData<>();
    private final MutableLiveData<String> description = new MutableLiveData<>();
    private final MutableLiveData<String> imageLink = new MutableLiveData<>();
    private final MutableLiveData<String> appName = new MutableLiveData<>();
    private final MutableLiveData<Integer> totalUsers = new MutableLiveData<>();
    private final MutableLiveData<Boolean> sendNotificationLoader = new MutableLiveData<>();
    private final MutableLiveData<String> sendNotificationError = new MutableLiveData<>();
    private final MutableLiveData<RespSendNotification> sendNotificationResponse = new MutableLiveData<>();

    public LiveData<String> getProductType() { return productType; }
    public LiveData<List<ProductModel>> getSelectedProductList() { return selectedProducts; }
    public LiveData<List<ProductModel>> getBatchesList() { return batchesList; }
    public LiveData<List<ProductModel>> getCoursesList() { return coursesList; }
    public LiveData<List<String>> getImageBannersList() { return imageBannersList; }
    public LiveData<String> getImageSource() { return imageSource; }
    public LiveData<Boolean> getImageUploadLoader() { return imageUploadLoader; }
    public LiveData<String> getTitle() { return title; }
    public LiveData<String> getDescription() { return description; }
    public LiveData<String> getImageLink() { return imageLink; }
    public LiveData<String> getAppName() { return appName; }
    public LiveData<Integer> getTotalUsers() { return totalUsers; }
    public LiveData<Boolean> getSendNotificationLoader() { return sendNotificationLoader; }
    public LiveData<String> getSendNotificationError() { return sendNotificationError; }
    public LiveData<RespSendNotification> getSendNotificationResponse() { return sendNotificationResponse; }

    public void setProductType(String type) { productType.setValue(type); }
    public void setImageSource(String source) { imageSource.setValue(source); }
    public void setImageLink(String link) { imageLink.setValue(link); }
    public void setTitle(String text) { title.setValue(text); }
    public void setDescription(String text) { description.setValue(text); }

    /** The ticked batches or courses; the count of students they reach follows in totalUsers. */
    public void setSelectedProductList(List<ProductModel> products) {
        // The count request reads productType as it is now, so the type has to be set before the
        // selection; a count failure lands on sendNotificationError, the same stream the send
        // uses.
        selectedProducts.setValue(products);
        Requests.run(disposables, ApiUtils.getUserService().countNotificationUsers(auth(),
                        new ReqNotificationAudience(orgId(), productType.getValue(), ids(products))),
                r -> totalUsers.setValue(r.getTotalUsers()), e -> sendNotificationError.setValue(Constants.getErrorMessage(e)));
    }

    /** Loads the batches, courses and banner images a notification can use. */
    public void fetchAudience() {
        Requests.run(disposables, ApiUtils.getUserService().fetchNotificationAudience(auth(), new ReqAdminQuery(orgId())),
                r -> {
                    // All four values come from one response, so they are set together or, on
                    // failure, none change and only the error is published.
                    batchesList.setValue(r.getBatches());
                    coursesList.setValue(r.getCourses());
                    imageBannersList.setValue(r.getImageBanners());
                    appName.setValue(r.getAppName());
                }, e -> sendNotificationError.setValue(Constants.getErrorMessage(e)));
    }

    /** Uploads a banner from the device; once stored it becomes the notification's image. */
    public void uploadBanner(MultipartBody.Part file, Runnable onDone, io.reactivex.functions.Consumer<String> onError) {
        // Raised here and cleared in both callbacks before the caller's onDone or onError runs.
        imageUploadLoader.setValue(true);
        Requests.run(disposables, ApiUtils.getUserService().uploadNotificationBanner(auth(), file), r -> {
            imageUploadLoader.setValue(false);
            // The uploaded URL becomes imageLink, the value the activity shows and
            // sendNotification sends, replacing any banner chosen before.
            imageLink.setValue(r.getUrl());
            onDone.run();
        }, e -> {
            imageUploadLoader.setValue(false);
            onError.accept(Constants.getErrorMessage(e));
        });
    }

    /**
     * Sends the notification now (scheduleAt null) or at scheduleAt. requestId names the template or
     * scheduled notification being edited, saveAsTemplate keeps it for reuse.
     */
    public void sendNotification(String scheduleAt, boolean saveAsTemplate, String requestId) {
        sendNotificationLoader.setValue(true);
        // Every field is read at call time: a title or description never set is sent as null, and
        // the audience as ids of the current selection.
        ReqSendNotification req = new ReqSendNotification(orgId(), productType.getValue(),
                ids(selectedProducts.getValue()),
                new NotificationObject(title.getValue(), description.getValue(), imageLink.getValue()),
                scheduleAt, saveAsTemplate, requestId);
        Requests.run(disposables, ApiUtils.getUserService().sendNotification(auth(), req), r -> {
            sendNotificationLoader.setValue(false);
            sendNotificationResponse.setValue(r);
        }, e -> {
            sendNotificationLoader.setValue(false);
            sendNotificationError.setValue(Constants.getErrorMessage(e));
        });
    }

    public void disposeElements() {
        disposables.clear();
    }

    private static List<String> ids(List<ProductModel> products) {
        List<String> ids = new ArrayList<>();
        // A null list yields an empty list; otherwise ids keep the selection's order, so products
        // with ids a and b give [a, b].
        if (products != null) for (ProductModel p : products) ids.add(p.get_id());
        return ids;
    }

    private static String auth() {
        // Read on every call, so a token stored after the view model was created is still used.
        return "Bearer " + Prefs.getString("token", " ");
    }

    private static String orgId() {
        return Prefs.getString("my_organization", "");
    }
}
