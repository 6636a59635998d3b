/*
 * Fetches the organisation's complaints and sends a reply to one. Each request goes through
 * Requests.run with one shared CompositeDisposable, and results are published on
 * complaintsListSuccess and complaintReplySuccess. Unlike the batch view model, there is no
 * loading flag. Failures from both calls become a message on the single complaintError stream, so
 * an observer can't tell a failed fetch from a failed reply.
 */
package com.talnenia.connect.admin.views.complaints.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.talnenia.connect.admin.model.complaint.RespOrgComplaints;
import com.talnenia.connect.admin.model.feedback.RespFeedbackMessage;
import com.talnenia.connect.admin.repository.AdminComplaintRepository;
import com.talnenia.connect.admin.repository.Requests;
import com.talnenia.connect.utils.Constants;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/** The organisation's complaints and the admin's replies to them. */
public class ComplaintViewModel extends ViewModel {
    private final AdminComplaintRepository repository;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final MutableLiveData<List<RespOrgComplaints>> complaintsListSuccess = new MutableLiveData<>();
    private final MutableLiveData<RespFeedbackMessage> complaintReplySuccess = new MutableLiveData<>();
    private final MutableLiveData<String> complaintError = new MutableLiveData<>();

    public ComplaintViewModel(AdminComplaintRepository repository) {
        this.repository = repository;
    }

    public LiveData<List<RespOrgComplaints>> complaintsListSuccess() { return complaintsListSuccess; }
    public LiveData<RespFeedbackMessage> complaintReplySuccess() { return complaintReplySuccess; }
    public LiveData<String> complaintError() { return complaintError; }

    /**
     * Each answer replaces the whole list in complaintsListSuccess. A reply does not refetch it
     * here.
     */
    public void fetchOrgComplaints() {
        Requests.run(disposables, repository.fetchOrgComplaints(), complaintsListSuccess::setValue,
                e -> complaintError.setValue(Constants.getErrorMessage(e)));
    }

    /**
     * The reply text comes first, then the id of the complaint it answers. The answer is a single
     * RespFeedbackMessage.
     */
    public void replyToComplain(String reply, String complaintId) {
        Requests.run(disposables, repository.replyToComplaint(reply, complaintId), complaintReplySuccess::setValue,
                e -> complaintError.setValue(Constants.getErrorMessage(e)));
    }

    /**
     * Clears the same container as onCleared, which stays able to take later requests.
     */
    public void disposeElements() {
        disposables.clear();
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }
}
