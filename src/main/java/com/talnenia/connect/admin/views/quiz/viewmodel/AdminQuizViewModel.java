/*
 * Each public action starts one repository request through Requests.run, registered in the shared
 * CompositeDisposable. Its success and failure go into private MutableLiveData that the getters
 * expose as read-only LiveData. A screen calls an action and then reacts to the matching stream.
 * Several actions share an error stream: the resume, quiz-list and delete calls all report to
 * quizListError, and both report calls report to quizSummaryErrorLiveData, so one observer on
 * either sees failures from any of them.
 */
package com.talnenia.connect.admin.views.quiz.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.talnenia.connect.admin.model.main.RespAdminMessage;
import com.talnenia.connect.admin.model.quiz.OngoingItem;
import com.talnenia.connect.admin.model.quiz.ReqQuizPublish;
import com.talnenia.connect.admin.model.quiz.ResQuizByBatch;
import com.talnenia.connect.admin.model.quiz.RespQuizReportItem;
import com.talnenia.connect.admin.model.quiz.RespUnattemptedQuizItem;
import com.talnenia.connect.admin.repository.AdminQuizRepository;
import com.talnenia.connect.admin.repository.Requests;
import com.talnenia.connect.quizrevamp.model.manage.DataItem;
import com.talnenia.connect.utils.Constants;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/** A published quiz: its batches and schedule, unpublishing from a batch, and its reports. */
public class AdminQuizViewModel extends ViewModel {
    private final AdminQuizRepository repository;
    /**
     * Holds every request started here; disposeElements clears it, which disposes pending requests
     * but leaves it usable for later calls.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final MutableLiveData<ResQuizByBatch> batchbyQuizLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> batchByQuizError = new MutableLiveData<>();
    /**
     * Receives the success message and the error text alike, as publishQuizLiveData does, so a
     * value alone does not say which happened.
     */
    private final MutableLiveData<String> unpublishLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> publishQuizLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<RespQuizReportItem>> quizSummaryLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> quizSummaryErrorLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<RespUnattemptedQuizItem>> quizUnattemptedLiveData = new MutableLiveData<>();
    private final MutableLiveData<RespAdminMessage> quizCloneSuccess = new MutableLiveData<>();
    private final MutableLiveData<String> quizCloneError = new MutableLiveData<>();
    private final MutableLiveData<List<OngoingItem>> quizListLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> quizListError = new MutableLiveData<>();
    private final MutableLiveData<String> deleteQuizLiveData = new MutableLiveData<>();
    /**
     * Rows for ResumeAttemptsActivity; each DataItem's userId is what resumeAttempt is called
     * with.
     */
    private final MutableLiveData<List<DataItem>> resumeAttemptsLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> resumeAttemptLiveData = new MutableLiveData<>();

    /**
     * The repository is supplied from outside, and every request below goes through it.
     */
    public AdminQuizViewModel(AdminQuizRepository repository) {
        this.repository = repository;
    }

    public LiveData<ResQuizByBatch> getBatchbyQuizLiveData() { return batchbyQuizLiveData; }
    public LiveData<String> getBatchByQuizError() { return batchByQuizError; }
    public LiveData<String> getUnpublishLiveData() { return unpublishLiveData; }
    public LiveData<String> getPublishQuizLiveData() { return publishQuizLiveData; }
    public LiveData<List<RespQuizReportItem>> getQuizSummaryLiveData() { return quizSummaryLiveData; }
    public LiveData<String> getQuizSummaryErrorLiveData() { return quizSummaryErrorLiveData; }
    public LiveData<List<RespUnattemptedQuizItem>> getQuizUnattemptedLiveData() { return quizUnattemptedLiveData; }
    public LiveData<RespAdminMessage> quizCloneSuccess() { return quizCloneSuccess; }
    public LiveData<String> quizCloneError() { return quizCloneError; }
    public LiveData<List<OngoingItem>> getQuizListLiveData() { return quizListLiveData; }
    public LiveData<String> getQuizListError() { return quizListError; }
    public LiveData<String> getDeleteQuizLiveData() { return deleteQuizLiveData; }
    public LiveData<List<DataItem>> getResumeAttemptsLiveData() { return resumeAttemptsLiveData; }
    public LiveData<String> getResumeAttemptLiveData() { return resumeAttemptLiveData; }

    /** The students whose attempt of a running quiz ended before they submitted it. */
    public void getResumeAttempts(String quizId) {
        // Success replaces the list whole with setValue, so the callbacks must run on the main
        // thread.
        Requests.run(disposables, repository.getResumeAttempts(quizId), resumeAttemptsLiveData::setValue,
                e -> quizListError.setValue(Constants.getErrorMessage(e)));
    }

    /** Lets one student continue an unfinished attempt. */
    public void resumeAttempt(String quizId, String userId) {
        // Only the response's message is kept; ResumeAttemptsActivity shows it and then calls
        // getResumeAttempts again.
        Requests.run(disposables, repository.resumeAttempt(quizId, userId), r -> resumeAttemptLiveData.setValue(r.getMessage()),
                e -> quizListError.setValue(Constants.getErrorMessage(e)));
    }

    /** The batch's quizzes in one state: ongoing, upcoming, completed, deleted or draft. */
    public void getQuizzes(String batchId, String state) {
        // The state string goes to the repository as given; each tab of the admin quiz list calls
        // this with its own state and reads the shared quizListLiveData.
        Requests.run(disposables, repository.getQuizzes(batchId, state), quizListLiveData::setValue,
                e -> quizListError.setValue(Constants.getErrorMessage(e)));
    }

    /**
     * Deletes one quiz and posts the server's message; AdminQuizListFragment calls this from a
     * QuizDeleteEvent whose deleted flag is true.
     */
    public void deleteQuiz(String quizId) {
        Requests.run(disposables, repository.deleteQuiz(quizId), r -> deleteQuizLiveData.setValue(r.getMessage()),
                e -> quizListError.setValue(Constants.getErrorMessage(e)));
    }

    /**
     * Fetches the batches a quiz is published to; failures go to batchByQuizError, not to the
     * shared list error.
     */
    public void getBatchByQuiz(String quizId) {
        Requests.run(disposables, repository.getBatchByQuiz(quizId), batchbyQuizLiveData::setValue,
                e -> batchByQuizError.setValue(Constants.getErrorMessage(e)));
    }

    /**
     * Takes the batch id first, while QuizUnpublishListener gives the quiz id first, so a caller
     * passing those values on must swap them.
     */
    public void unPublishQuiz(String batchId, String quizId) {
        Requests.run(disposables, repository.unPublishQuiz(batchId, quizId),
                r -> unpublishLiveData.setValue(r.getMessage()), e -> unpublishLiveData.setValue(Constants.getErrorMessage(e)));
    }

    public void publishQuiz(ReqQuizPublish req) {
        Requests.run(disposables, repository.publishQuiz(req), r -> publishQuizLiveData.setValue(r.getMessage()),
                e -> publishQuizLiveData.setValue(Constants.getErrorMessage(e)));
    }

    /**
     * The summary and unattempted reports fill separate LiveData but share
     * quizSummaryErrorLiveData for failures.
     */
    public void getQuizSummaryReport(String quizId) {
        Requests.run(disposables, repository.getQuizSummaryReport(quizId), quizSummaryLiveData::setValue,
                e -> quizSummaryErrorLiveData.setValue(Constants.getErrorMessage(e)));
    }

    public void getUnattemptedReport(String quizId) {
        Requests.run(disposables, repository.getUnattemptedReport(quizId), quizUnattemptedLiveData::setValue,
                e -> quizSummaryErrorLiveData.setValue(Constants.getErrorMessage(e)));
    }

    public void disposeElements() {
        // Uses clear rather than dispose, so requests can still be started after this is called.
        disposables.clear();
    }
}
