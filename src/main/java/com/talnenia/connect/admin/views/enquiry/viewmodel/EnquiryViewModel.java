/*
 * Runs the enquiry screens' requests against AdminEnquiryRepository and publishes each result to
 * its own LiveData. All five public actions go through call. It sets enquiryLoader true and hands
 * the Single to Requests.run with the shared disposables. On either outcome it sets the loader
 * false before publishing the result or the error message. disposeElements and onCleared both
 * clear pending requests.
 */
package com.talnenia.connect.admin.views.enquiry.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.talnenia.connect.admin.model.batch.RespBatchAction;
import com.talnenia.connect.admin.model.enquiry.ReqDeleteEnquiry;
import com.talnenia.connect.admin.model.enquiry.ReqFetchEnquiry;
import com.talnenia.connect.admin.model.enquiry.ReqFetchOrgCourses;
import com.talnenia.connect.admin.model.enquiry.ReqSendSms;
import com.talnenia.connect.admin.model.enquiry.ReqStoreEnquiry;
import com.talnenia.connect.admin.model.enquiry.RespFetchEnquiry;
import com.talnenia.connect.admin.model.enquiry.RespFetchOrgCourses;
import com.talnenia.connect.admin.model.enquiry.RespStoreEnquiry;
import com.talnenia.connect.admin.repository.AdminEnquiryRepository;
import com.talnenia.connect.admin.repository.Requests;
import com.talnenia.connect.utils.Constants;

import java.util.List;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/** Enquiries: the list, a new one, deleting, and a text message to an enquirer. */
public class EnquiryViewModel extends ViewModel {
    private final AdminEnquiryRepository repository;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Shared by every request, so overlapping calls turn it off when the first one finishes.
     */
    private final MutableLiveData<Boolean> enquiryLoader = new MutableLiveData<>();
    private final MutableLiveData<String> enquiryError = new MutableLiveData<>();
    private final MutableLiveData<List<RespFetchEnquiry>> fetchEnquiryResponse = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> sendSmsResponse = new MutableLiveData<>();
    private final MutableLiveData<RespFetchOrgCourses> fetchOrgCoursesResponse = new MutableLiveData<>();
    private final MutableLiveData<RespStoreEnquiry> storeEnquiryResponse = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> deleteEnquiryResponse = new MutableLiveData<>();

    public EnquiryViewModel(AdminEnquiryRepository repository) {
        this.repository = repository;
    }

    /**
     * Example: a successful deleteEnquiry sets enquiryLoader true, then false, then
     * deleteEnquiryResponse. A failed one ends with enquiryError set to Constants.getErrorMessage
     * of the error instead. LiveData.setValue must run on the main thread, so both callbacks have
     * to arrive there.
     */
    private <T> void call(Single<T> request, Consumer<T> onSuccess) {
        enquiryLoader.setValue(true);
        Requests.run(disposables, request, result -> {
            enquiryLoader.setValue(false);
            onSuccess.accept(result);
        }, error -> {
            enquiryLoader.setValue(false);
            enquiryError.setValue(Constants.getErrorMessage(error));
        });
    }

    /**
     * A new observer of these getters gets the last published value straight away, because
     * LiveData keeps it.
     */
    public LiveData<Boolean> enquiryLoader() { return enquiryLoader; }
    public LiveData<String> enquiryError() { return enquiryError; }
    public LiveData<List<RespFetchEnquiry>> fetchEnquiryResponse() { return fetchEnquiryResponse; }
    public LiveData<RespBatchAction> sendSmsResponse() { return sendSmsResponse; }
    public LiveData<RespFetchOrgCourses> fetchOrgCoursesResponse() { return fetchOrgCoursesResponse; }
    public LiveData<RespStoreEnquiry> storeEnquiryResponse() { return storeEnquiryResponse; }
    public LiveData<RespBatchAction> deleteEnquiryResponse() { return deleteEnquiryResponse; }

    public void fetchAllEnquiries(ReqFetchEnquiry request) {
        call(repository.fetchEnquiries(request), fetchEnquiryResponse::setValue);
    }

    public void sendSMS(ReqSendSms request) {
        call(repository.sendSms(request), sendSmsResponse::setValue);
    }

    public void fetchOrgCourses(ReqFetchOrgCourses request) {
        // The courses arrive as one RespFetchOrgCourses object rather than a list.
        call(repository.fetchOrgCourses(request), fetchOrgCoursesResponse::setValue);
    }

    public void storeEnquiry(ReqStoreEnquiry request) {
        call(repository.storeEnquiry(request), storeEnquiryResponse::setValue);
    }

    public void deleteEnquiry(ReqDeleteEnquiry request) {
        call(repository.deleteEnquiry(request), deleteEnquiryResponse::setValue);
    }

    /**
     * clear() leaves the container usable for later calls. A request cleared before finishing
     * calls neither callback, so the loader may stay true.
     */
    public void disposeElements() {
        disposables.clear();
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }
}
