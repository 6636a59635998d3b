/*
 * Wraps the attendance repository's calls as LiveData for the attendance screens. Each public
 * method hands its request object and a setter to call. call raises attendanceLoader and runs the
 * request through Requests.run. Back on the main thread, it lowers the loader and stores either
 * the result or an error text. The four calls share that loader and error stream, but each sends
 * its result to its own LiveData. The subscriptions are held together, and disposeElements or
 * onCleared clears them.
 */
package com.talnenia.connect.admin.views.attendance.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.talnenia.connect.admin.model.attendance.ReqFetchBatchAttendance;
import com.talnenia.connect.admin.model.attendance.ReqStoreBatchAttendance;
import com.talnenia.connect.admin.model.attendance.ReqUpdateBatchAttendance;
import com.talnenia.connect.admin.model.attendance.RespFetchBatchAttendance;
import com.talnenia.connect.admin.model.batch.ReqBatchesInOrganisation;
import com.talnenia.connect.admin.model.batch.RespBatchAction;
import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisation;
import com.talnenia.connect.admin.repository.AdminAttendanceRepository;
import com.talnenia.connect.admin.repository.Requests;
import com.talnenia.connect.utils.Constants;

import java.util.List;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/** The batches to take attendance in, and a batch's attendance for a date: read, store, update. */
public class AttendanceViewModel extends ViewModel {
    private final AdminAttendanceRepository repository;
    /**
     * Every subscription is added here, so clearing it stops any call still waiting for an answer.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final MutableLiveData<Boolean> attendanceLoader = new MutableLiveData<>();
    private final MutableLiveData<String> attendanceError = new MutableLiveData<>();
    private final MutableLiveData<RespBatchesInOrganisation> batchesInOrganisationResponse = new MutableLiveData<>();
    private final MutableLiveData<List<RespFetchBatchAttendance>> fetchBatchAttendanceResponse = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> storeBatchAttendanceResponse = new MutableLiveData<>();
    private final MutableLiveData<RespBatchAction> updateBatchAttendanceResponse = new MutableLiveData<>();

    public AttendanceViewModel(AdminAttendanceRepository repository) {
        this.repository = repository;
    }

    private <T> void call(Single<T> request, Consumer<T> onSuccess) {
        // Set synchronously before the request starts, so callers must be on the main thread.
        attendanceLoader.setValue(true);
        Requests.run(disposables, request, result -> {
            attendanceLoader.setValue(false);
            // The loader is lowered first, so observers of the result already see the progress
            // hidden.
            onSuccess.accept(result);
        }, error -> {
            attendanceLoader.setValue(false);
            // Observers receive only the message text; the throwable and its HTTP status are not
            // passed on.
            attendanceError.setValue(Constants.getErrorMessage(error));
        });
    }

    public LiveData<Boolean> attendanceLoader() { return attendanceLoader; }
    public LiveData<String> attendanceError() { return attendanceError; }
    public LiveData<RespBatchesInOrganisation> batchesInOrganisationResponse() { return batchesInOrganisationResponse; }
    public LiveData<List<RespFetchBatchAttendance>> fetchBatchAttendanceResponse() { return fetchBatchAttendanceResponse; }
    public LiveData<RespBatchAction> storeBatchAttendanceResponse() { return storeBatchAttendanceResponse; }
    public LiveData<RespBatchAction> updateBatchAttendanceResponse() { return updateBatchAttendanceResponse; }

    /**
     * Each request object is passed on exactly as the caller built it; nothing here adds the
     * organisation or a token.
     */
    public void fetchAllBatchesInOrganisation(ReqBatchesInOrganisation request) {
        call(repository.fetchBatchesInOrganisation(request), batchesInOrganisationResponse::setValue);
    }

    public void fetchBatchAttendance(ReqFetchBatchAttendance request) {
        call(repository.fetchBatchAttendance(request), fetchBatchAttendanceResponse::setValue);
    }

    public void storeBatchAttendance(ReqStoreBatchAttendance request) {
        // Storing and updating have separate result streams, but they share the loader and the
        // error stream.
        call(repository.storeBatchAttendance(request), storeBatchAttendanceResponse::setValue);
    }

    public void updateBatchAttendance(ReqUpdateBatchAttendance request) {
        call(repository.updateBatchAttendance(request), updateBatchAttendanceResponse::setValue);
    }

    public void disposeElements() {
        // Stops the pending calls when the screen goes, and the view model stays usable afterwards
        // because the container is cleared, not disposed.
        disposables.clear();
    }

    @Override
    protected void onCleared() {
        // Runs again when the owner clears the view model, which covers calls started after the
        // last disposeElements.
        disposables.clear();
    }
}
