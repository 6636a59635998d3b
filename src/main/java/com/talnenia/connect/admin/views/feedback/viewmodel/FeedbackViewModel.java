/*
 * Fetches a feedback form, stores the answers given to it, and submits a separate feedback body,
 * each through one repository call via Requests.run. Each success lands in its own LiveData. The
 * exception is that adminFeedbackResponse and checkAdminFeedbackResponse return the same holder.
 * Each failure writes its message into feedbackError. All requests share one CompositeDisposable,
 * cleared on demand or when the ViewModel is cleared.
 */
package com.talnenia.connect.admin.views.feedback.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.talnenia.connect.admin.model.feedback.ReqAdminFeedback;
import com.talnenia.connect.admin.model.feedback.RespFeedbackMessage;
import com.talnenia.connect.admin.model.feedback.RespFetchAdminFeedbackV2;
import com.talnenia.connect.admin.model.feedback.ResponsesItem;
import com.talnenia.connect.admin.repository.AdminFeedbackRepository;
import com.talnenia.connect.admin.repository.Requests;
import com.talnenia.connect.utils.Constants;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/** The feedback questions shown to the admin, and the answers sent back. */
public class FeedbackViewModel extends ViewModel {
    private final AdminFeedbackRepository repository;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final MutableLiveData<RespFetchAdminFeedbackV2> respFetchAdminFeedbackV2 = new MutableLiveData<>();
    private final MutableLiveData<RespFeedbackMessage> storeFeedbackSuccess = new MutableLiveData<>();
    private final MutableLiveData<RespFeedbackMessage> adminFeedbackResponse = new MutableLiveData<>();
    private final MutableLiveData<String> feedbackError = new MutableLiveData<>();

    public FeedbackViewModel(AdminFeedbackRepository repository) {
        this.repository = repository;
    }

    public LiveData<RespFetchAdminFeedbackV2> respFetchAdminFeedbackV2() { return respFetchAdminFeedbackV2; }
    public LiveData<RespFeedbackMessage> storeFeedbackSuccess() { return storeFeedbackSuccess; }
    public LiveData<RespFeedbackMessage> adminFeedbackResponse() { return adminFeedbackResponse; }
    /** The home screen's check for pending feedback: the answer of the last submit. */
    public LiveData<RespFeedbackMessage> checkAdminFeedbackResponse() { return adminFeedbackResponse; }
    public LiveData<String> feedbackError() { return feedbackError; }

    public void fetchAdminFeedbackV2() {
        // The whole RespFetchAdminFeedbackV2 is stored as received; an error string replaces
        // whatever feedbackError held before.
        Requests.run(disposables, repository.fetchAdminFeedbackV2(), respFetchAdminFeedbackV2::setValue,
                e -> feedbackError.setValue(Constants.getErrorMessage(e)));
    }

    /**
     * responses go to the repository exactly as given; an empty list is not checked here.
     */
    public void storeAdminFeedbackV2(List<ResponsesItem> responses) {
        Requests.run(disposables, repository.storeAdminFeedbackV2(responses), storeFeedbackSuccess::setValue,
                e -> feedbackError.setValue(Constants.getErrorMessage(e)));
    }

    /**
     * The answer goes to adminFeedbackResponse, which both adminFeedbackResponse() and
     * checkAdminFeedbackResponse() return, so observers of either accessor receive it.
     */
    public void submitFeedback(ReqAdminFeedback body) {
        Requests.run(disposables, repository.submitFeedback(body), adminFeedbackResponse::setValue,
                e -> feedbackError.setValue(Constants.getErrorMessage(e)));
    }

    public void disposeElements() {
        disposables.clear();
    }

    @Override
    protected void onCleared() {
        // Runs when the ViewModel is cleared, so whatever the composite still holds is disposed
        // even if disposeElements was never called.
        disposables.clear();
    }
}
