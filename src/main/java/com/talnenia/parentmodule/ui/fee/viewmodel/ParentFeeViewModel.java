/*
 * Holds the state of the fee screens. Each request goes through the private load helper, which
 * runs it on the io scheduler and delivers on the main thread. The helper toggles an optional
 * loader and posts either the result or the error message. fetchAllFeesOfStudent posts one type's
 * fees into a single list LiveData, and initFee posts the backend's payment-start response.
 * getPaymentStatus posts only whether the payment is confirmed. All subscriptions share one
 * CompositeDisposable, which disposeElements empties.
 */
package com.talnenia.parentmodule.ui.fee.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.talnenia.connect.utils.Constants;
import com.talnenia.parentmodule.model.fee.RespFetchFeePaymentStatus;
import com.talnenia.parentmodule.model.fee.RespFetchStudentFee;
import com.talnenia.parentmodule.model.fee.RespInitStudentFee;
import com.talnenia.parentmodule.remote.repository.ParentDashboardRepository;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The student's fees: the list of one type ("upcoming": not paid yet, "paid"), starting a payment (the backend
 * creates the payment order) and the payment's status as the backend confirms it. Kotlin screens read its LiveData
 * both as properties and through the getters, so it is written in Java.
 */
public class ParentFeeViewModel extends ViewModel {
    private final ParentDashboardRepository repository;
    /**
     * Each subscription made by load is added here, so disposeElements can end all of them.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * The same LiveData carries whichever type was fetched last, whether paid or upcoming.
     */
    private final MutableLiveData<List<RespFetchStudentFee>> upcomingFeesList = new MutableLiveData<>();
    private final MutableLiveData<Boolean> upcomingFeesLoader = new MutableLiveData<>();
    private final MutableLiveData<String> feeListError = new MutableLiveData<>();
    private final MutableLiveData<RespInitStudentFee> initFeeResponse = new MutableLiveData<>();
    private final MutableLiveData<Boolean> initFeeLoader = new MutableLiveData<>();
    private final MutableLiveData<String> initFeeError = new MutableLiveData<>();
    /**
     * Posts true only when the backend's status is Boolean.TRUE. A null or false status posts
     * false.
     */
    private final MutableLiveData<Boolean> feePaymentStatus = new MutableLiveData<>();
    private final MutableLiveData<String> feePaymentStatusError = new MutableLiveData<>();

    public ParentFeeViewModel(ParentDashboardRepository repository) {
        this.repository = repository;
    }

    public LiveData<List<RespFetchStudentFee>> getUpcomingFeesList() { return upcomingFeesList; }
    public LiveData<Boolean> getUpcomingFeesLoader() { return upcomingFeesLoader; }
    public LiveData<String> getFeeListError() { return feeListError; }
    public LiveData<RespInitStudentFee> getInitFeeResponse() { return initFeeResponse; }
    public LiveData<Boolean> getInitFeeLoader() { return initFeeLoader; }
    public LiveData<String> getInitFeeError() { return initFeeError; }
    public LiveData<Boolean> getFeePaymentStatus() { return feePaymentStatus; }
    public LiveData<String> getFeePaymentStatusError() { return feePaymentStatusError; }

    /** type "paid" keeps the paid fees, any other type the ones not paid yet. */
    public void fetchAllFeesOfStudent(String type) {
        // Any type other than "paid", including null, selects the unpaid fees.
        boolean paid = "paid".equals(type);
        load(repository.fetchAllFeesOfStudent(), upcomingFeesLoader, feeListError, list -> {
            List<RespFetchStudentFee> ofType = new ArrayList<>();
            for (RespFetchStudentFee fee : list) {
                // A null status counts as not paid. For example, statuses true, false and null
                // give one fee for "paid" and two for any other type.
                if (Boolean.TRUE.equals(fee.getStatus()) == paid) ofType.add(fee);
            }
            upcomingFeesList.postValue(ofType);
        });
    }

    public void initFee(String studentFeeId) {
        // Posts the backend's response as it is. A failure goes to initFeeError.
        load(repository.initiateStudentFeePayment(studentFeeId), initFeeLoader, initFeeError, initFeeResponse::postValue);
    }

    /** May be called from a background thread (the payment screen polls). */
    public void getPaymentStatus(String studentFeeId) {
        // No loader is passed, so repeated polls do not toggle a progress bar. postValue may be
        // called from any thread.
        load(repository.fetchFeePaymentStatus(studentFeeId), null, feePaymentStatusError,
                (RespFetchFeePaymentStatus status) -> feePaymentStatus.postValue(Boolean.TRUE.equals(status.getStatus())));
    }

    /**
     * loader may be null, but error must not be: it is used without a check on failure.
     */
    private <T> void load(Single<T> single, MutableLiveData<Boolean> loader, MutableLiveData<String> error, Consumer<T> onSuccess) {
        if (loader != null) loader.postValue(true);
        // Subscribes on io and observes on the main thread, so onSuccess runs on the main thread.
        compositeDisposable.add(single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> {
                    if (loader != null) loader.postValue(false);
                    onSuccess.accept(t);
                }, e -> {
                    if (loader != null) loader.postValue(false);
                    error.postValue(Constants.INSTANCE.getErrorMessage(e));
                }));
    }

    public void disposeElements() {
        // clear disposes the running requests but keeps the container usable, so later fetches
        // still run.
        compositeDisposable.clear();
    }
}
