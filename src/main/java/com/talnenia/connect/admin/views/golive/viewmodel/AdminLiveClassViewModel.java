/*
 * Turns each live-class action into one repository call and publishes the outcome through its own
 * MutableLiveData, which screens observe read-only through the LiveData getters. Every action
 * hands the shared CompositeDisposable, the repository stream and a success and error callback to
 * Requests.run, so disposeElements can clear all pending calls at once. The error streams are
 * shared: scheduleError receives the failures of five actions (licence order, licence list,
 * meeting list, scheduling and credential update), while finishing, history and attendance each
 * report to their own stream. Each action reads exactly one repository method and does not chain
 * into another.
 */
package com.talnenia.connect.admin.views.golive.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.talnenia.connect.admin.model.main.RespAdminMessage;
import com.talnenia.connect.admin.model.tutorpayment.RespTutorPaymentInit;
import com.talnenia.connect.admin.model.zoom.RespFetchLicense;
import com.talnenia.connect.admin.model.zoom.RespGoZoomMeeting;
import com.talnenia.connect.admin.model.zoom.RespStudentsAttendanceList;
import com.talnenia.connect.admin.model.zoom.RespZoomMeetingList;
import com.talnenia.connect.admin.repository.AdminLiveClassRepository;
import com.talnenia.connect.admin.repository.Requests;
import com.talnenia.connect.utils.Constants;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/** Live classes: licences, meetings to start or finish, meeting history and attendance. */
public class AdminLiveClassViewModel extends ViewModel {
    /**
     * Supplied by the constructor; every public action below calls exactly one of its methods.
     */
    private final AdminLiveClassRepository repository;
    /**
     * Holds the subscriptions started by Requests.run. Calling clear() in disposeElements disposes
     * them but leaves the container open, so actions called afterwards still work.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final MutableLiveData<List<RespFetchLicense>> licenses = new MutableLiveData<>();
    private final MutableLiveData<List<RespGoZoomMeeting>> meetings = new MutableLiveData<>();
    private final MutableLiveData<RespAdminMessage> scheduleSuccess = new MutableLiveData<>();
    /**
     * Receives the error text from Constants.getErrorMessage for five different actions, not only
     * scheduling, so the value alone does not say which call failed.
     */
    private final MutableLiveData<String> scheduleError = new MutableLiveData<>();
    private final MutableLiveData<RespAdminMessage> finishSuccess = new MutableLiveData<>();
    private final MutableLiveData<String> finishError = new MutableLiveData<>();
    /**
     * This is a success stream only; failures of updateZoomCredential appear on scheduleError.
     */
    private final MutableLiveData<RespAdminMessage> credentialStatus = new MutableLiveData<>();
    private final MutableLiveData<List<RespZoomMeetingList>> history = new MutableLiveData<>();
    private final MutableLiveData<String> historyError = new MutableLiveData<>();
    private final MutableLiveData<List<RespStudentsAttendanceList>> attendance = new MutableLiveData<>();
    private final MutableLiveData<String> attendanceError = new MutableLiveData<>();
    private final MutableLiveData<RespTutorPaymentInit> licenseOrder = new MutableLiveData<>();

    public AdminLiveClassViewModel(AdminLiveClassRepository repository) {
        this.repository = repository;
    }

    public LiveData<List<RespFetchLicense>> getAllZoomLicenseSuccess() { return licenses; }
    public LiveData<List<RespGoZoomMeeting>> zoomMeetingListSuccess() { return meetings; }
    public LiveData<RespAdminMessage> scheduleMeetingSuccess() { return scheduleSuccess; }
    public LiveData<String> scheduleMeetingError() { return scheduleError; }
    public LiveData<RespAdminMessage> finishZoomMeetingSuccess() { return finishSuccess; }
    public LiveData<String> finishZoomMeetingError() { return finishError; }
    public LiveData<RespAdminMessage> zoomCredentialStatusSuccess() { return credentialStatus; }
    public LiveData<List<RespZoomMeetingList>> zoomMeetingHistoryListSuccess() { return history; }
    public LiveData<String> zoomMeetingHistoryListError() { return historyError; }
    public LiveData<List<RespStudentsAttendanceList>> zoomAttendanceListSuccess() { return attendance; }
    public LiveData<String> zoomAttendanceListError() { return attendanceError; }
    public LiveData<RespTutorPaymentInit> licenseOrderSuccess() { return licenseOrder; }

    /** Opens an order for a live-class licence for [email]; its payment goes through the checkout. */
    public void initLicensePurchase(String email) {
        // The created order lands in licenseOrder. A failure is turned into text and posted to
        // scheduleError, so a purchase screen has to observe scheduleMeetingError to see it.
        Requests.run(disposables, repository.initLicensePurchase(email), licenseOrder::setValue,
                e -> scheduleError.setValue(Constants.getErrorMessage(e)));
    }

    public void getAllZoomLicense() {
        // The licence list replaces the previous value of licenses; failures share scheduleError.
        Requests.run(disposables, repository.getAllZoomLicense(), licenses::setValue,
                e -> scheduleError.setValue(Constants.getErrorMessage(e)));
    }

    public void getZoomMeetingList() {
        // The meeting list replaces the previous value of meetings; failures share scheduleError.
        Requests.run(disposables, repository.getZoomMeetingList(), meetings::setValue,
                e -> scheduleError.setValue(Constants.getErrorMessage(e)));
    }

    public void scheduleZoomMeeting(String email, List<String> batchIds) {
        // The server's RespAdminMessage goes to scheduleSuccess and failure text to scheduleError;
        // batchIds is forwarded unchanged.
        Requests.run(disposables, repository.scheduleZoomMeeting(email, batchIds), scheduleSuccess::setValue,
                e -> scheduleError.setValue(Constants.getErrorMessage(e)));
    }

    /** Ends every running meeting of the institute and frees their licences. */
    public void finishZoomMeeting() {
        // This is the only action whose errors go to finishError, which keeps a failed finish
        // apart from scheduling failures.
        Requests.run(disposables, repository.finishZoomMeeting(), finishSuccess::setValue,
                e -> finishError.setValue(Constants.getErrorMessage(e)));
    }

    /** Marks the licence behind meeting [id] in use (true) or free (false). */
    public void updateZoomCredential(String id, Boolean active) {
        // active is a boxed Boolean passed straight through. The reply goes to credentialStatus,
        // and failures share scheduleError.
        Requests.run(disposables, repository.updateZoomCredential(id, active), credentialStatus::setValue,
                e -> scheduleError.setValue(Constants.getErrorMessage(e)));
    }

    public void getZoomMeetingHistoryList(String credentialId, String date) {
        // Both arguments are forwarded unchanged. Each result replaces the previous value in
        // history, so an observer sees only the latest query.
        Requests.run(disposables, repository.getZoomMeetingHistoryList(credentialId, date), history::setValue,
                e -> historyError.setValue(Constants.getErrorMessage(e)));
    }

    public void getZoomAttendanceList(String meetingId) {
        // Each result replaces the previous attendance list; failures go only to attendanceError.
        Requests.run(disposables, repository.getZoomAttendanceList(meetingId), attendance::setValue,
                e -> attendanceError.setValue(Constants.getErrorMessage(e)));
    }

    public void disposeElements() {
        // clear() rather than dispose() is used here, so pending subscriptions are disposed but
        // the ViewModel can still start new requests if it outlives the screen that called this.
        disposables.clear();
    }
}
