/*
 * Turns each homework repository call into LiveData. Every public action passes its request to one
 * private helper. The helper turns the loader on and runs the call through Requests.run off the
 * main thread. Back on the main thread, it turns the loader off and stores either the result in
 * that action's LiveData or an error text. One loader and one error stream are shared by every
 * call. All subscriptions are kept in a single CompositeDisposable, which disposeElements or
 * onCleared clears.
 */
package com.talnenia.connect.admin.views.assignment.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.talnenia.connect.admin.model.assignment.RespAssignmentDetails;
import com.talnenia.connect.admin.model.assignment.RespFetchAssignmentDetails;
import com.talnenia.connect.admin.model.assignment.RespShowAssignment;
import com.talnenia.connect.admin.model.assignment.RespSubmissionAttachments;
import com.talnenia.connect.admin.model.batch.RespBatchAction;
import com.talnenia.connect.admin.repository.AssignmentsRepository;
import com.talnenia.connect.admin.repository.Requests;
import com.talnenia.connect.utils.Constants;

import java.util.HashMap;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/** Homework: a batch's lists, one homework's details and submissions, evaluating a submission, saving, deleting. */
public class AssignmentsViewModel extends ViewModel {
    private final AssignmentsRepository repository;
    /**
     * Cleared rather than disposed, so it keeps accepting new calls after disposeElements.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Set true when any call starts and false when it ends, whether it succeeds or fails.
     */
    private final MutableLiveData<Boolean> assignmentLoader = new MutableLiveData<>();
    /**
     * Holds the message for the most recent failed call, whichever call it was.
     */
    private final MutableLiveData<String> assignmentError = new MutableLiveData<>();
    private final MutableLiveData<RespShowAssignment> assignmentList = new MutableLiveData<>();
    private final MutableLiveData<RespFetchAssignmentDetails> fetchAssignmentDetailsResponse = new MutableLiveData<>();
    private final MutableLiveData<List<RespAssignmentDetails>> assignmentDetailsList = new MutableLiveData<>();
    private final MutableLiveData<List<RespSubmissionAttachments>> studentAssignmentDetails = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> evaluateAssignmentSuccess = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> deleteAssignmentSuccess = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> saveAssignmentSuccess = new MutableLiveData<>();

    public AssignmentsViewModel(AssignmentsRepository repository) {
        this.repository = repository;
    }

    /**
     * The first setValue runs on the caller's thread, so this must be called from the main thread.
     * Requests.run delivers the callbacks on the main thread, which keeps their setValue calls
     * allowed.
     */
    private <T> void call(Single<T> request, Consumer<T> onSuccess) {
        assignmentLoader.setValue(true);
        Requests.run(disposables, request, result -> {
            // The loader goes off before the result is published, so observers see it hidden when
            // the result arrives.
            assignmentLoader.setValue(false);
            onSuccess.accept(result);
        }, error -> {
            assignmentLoader.setValue(false);
            // A failed call leaves its result LiveData untouched, so it keeps whatever value it
            // last held.
            assignmentError.setValue(Constants.getErrorMessage(error));
        });
    }

    /**
     * Only read-only LiveData leaves this class, so values are set here alone.
     */
    public LiveData<Boolean> assignmentLoader() { return assignmentLoader; }
    public LiveData<String> assignmentError() { return assignmentError; }
    public LiveData<RespShowAssignment> assignmentList() { return assignmentList; }
    public LiveData<RespFetchAssignmentDetails> fetchAssignmentDetailsResponse() { return fetchAssignmentDetailsResponse; }
    public LiveData<List<RespAssignmentDetails>> assignmentDetailsList() { return assignmentDetailsList; }
    public LiveData<List<RespSubmissionAttachments>> studentAssignmentDetails() { return studentAssignmentDetails; }
    public LiveData<RespBatchAction> evaluateAssignmentSuccess() { return evaluateAssignmentSuccess; }
    public LiveData<RespBatchAction> deleteAssignmentSuccess() { return deleteAssignmentSuccess; }
    public LiveData<RespBatchAction> saveAssignmentSuccess() { return saveAssignmentSuccess; }

    public void getAllAssignments(String batchId) {
        call(repository.getAllAssignments(batchId), assignmentList::setValue);
    }

    public void fetchAssignmentDetails(String assignmentId) {
        call(repository.fetchAssignmentDetails(assignmentId), fetchAssignmentDetailsResponse::setValue);
    }

    /** The submissions made for a homework. */
    public void getAssignmentDetails(String assignmentId) {
        call(repository.fetchSubmissions(assignmentId), assignmentDetailsList::setValue);
    }

    public void getStudentAssignmentDetails(String studentId, String submissionId) {
        call(repository.fetchStudentSubmission(studentId, submissionId), studentAssignmentDetails::setValue);
    }

    public void evaluateAssignment(String submissionId, double marks, String remarks) {
        // Marks travel as a double, so fractional marks such as 7.5 pass through unchanged.
        call(repository.evaluateAssignment(submissionId, marks, remarks), evaluateAssignmentSuccess::setValue);
    }

    public void deleteAssignment(String assignmentId) {
        call(repository.deleteAssignment(assignmentId), deleteAssignmentSuccess::setValue);
    }

    public void saveAssignment(HashMap<String, Object> request) {
        // Both the create and modify forms use this call; their maps differ only by the
        // assignmentId key.
        call(repository.saveAssignment(request), saveAssignmentSuccess::setValue);
    }

    /**
     * Lets a screen drop its in-flight calls when it is destroyed, without waiting for onCleared.
     */
    public void disposeElements() {
        disposables.clear();
    }

    @Override
    protected void onCleared() {
        // Runs when the owner clears the view model and stops any call still pending.
        disposables.clear();
    }
}
