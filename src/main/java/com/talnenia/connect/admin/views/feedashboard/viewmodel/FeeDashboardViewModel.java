/*
 * Backs a fee dashboard for one range string. Each request method sends one repository call with
 * that range through Requests.run and writes the answer into its own LiveData. Every failure goes
 * through onError into the single feeError holder. Only the transactions request drives feeLoader:
 * it sets the flag true before the call and false on either outcome. All calls share one
 * CompositeDisposable, which disposeElements clears.
 */
package com.talnenia.connect.admin.views.feedashboard.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransChart;
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransactions;
import com.talnenia.connect.admin.model.main.RespAdminMessage;
import com.talnenia.connect.admin.model.main.RespFeeTotals;
import com.talnenia.connect.admin.repository.AdminFeeDashboardRepository;
import com.talnenia.connect.admin.repository.Requests;
import com.talnenia.connect.utils.Constants;

import io.reactivex.disposables.CompositeDisposable;

/** The fee dashboard of one period: collected, pending, latest transactions and the chart. */
public class FeeDashboardViewModel extends ViewModel {
    private final AdminFeeDashboardRepository repository;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final MutableLiveData<String> feeError = new MutableLiveData<>();
    private final MutableLiveData<Boolean> feeLoader = new MutableLiveData<>();
    private final MutableLiveData<RespFeeTotals> totalRevenue = new MutableLiveData<>();
    private final MutableLiveData<RespFeeTotals> pendingFees = new MutableLiveData<>();
    private final MutableLiveData<RespAdminMessage> notifyPending = new MutableLiveData<>();
    private final MutableLiveData<RespFetchFeeTransactions> transactions = new MutableLiveData<>();
    private final MutableLiveData<RespFetchFeeTransChart> chart = new MutableLiveData<>();

    public FeeDashboardViewModel(AdminFeeDashboardRepository repository) {
        this.repository = repository;
    }

    public LiveData<String> getFeeError() { return feeError; }
    public LiveData<Boolean> getFeeLoader() { return feeLoader; }
    public LiveData<RespFeeTotals> fetchTotalRevenueResponse() { return totalRevenue; }
    public LiveData<RespFeeTotals> fetchPendingFeesResponse() { return pendingFees; }
    public LiveData<RespAdminMessage> notifyPendingFeeStudentsResponse() { return notifyPending; }
    public LiveData<RespFetchFeeTransactions> fetchFeeTransactionsResponse() { return transactions; }
    public LiveData<RespFetchFeeTransChart> fetchFeeTransChartResponse() { return chart; }

    public void getTotalFeeRevenue(String range) {
        Requests.run(disposables, repository.getTotalFeeRevenue(range), totalRevenue::setValue, this::onError);
    }

    public void getPendingFees(String range) {
        Requests.run(disposables, repository.getPendingFees(range), pendingFees::setValue, this::onError);
    }

    /**
     * Sends the pending-fee notification for the range and keeps the returned RespAdminMessage; a
     * failure shares feeError with the fetches.
     */
    public void notifyPendingFeeStudents(String range) {
        Requests.run(disposables, repository.notifyPendingFeeStudents(range), notifyPending::setValue, this::onError);
    }

    /**
     * limit is passed to the repository together with the range, and the answer replaces the
     * previous transactions value.
     */
    public void getFeeTransactions(String range, int limit) {
        // The loader is raised before the request starts, and both callbacks lower it before doing
        // anything else, so a failure does not leave the flag stuck at true.
        feeLoader.setValue(true);
        Requests.run(disposables, repository.getFeeTransactions(range, limit), r -> {
            feeLoader.setValue(false);
            transactions.setValue(r);
        }, e -> {
            feeLoader.setValue(false);
            onError(e);
        });
    }

    public void getFeeTransactionChart(String range) {
        Requests.run(disposables, repository.getFeeTransactionChart(range), chart::setValue, this::onError);
    }

    public void disposeElements() {
        // clear keeps the composite usable, so the dashboard can fetch again after this.
        disposables.clear();
    }

    /**
     * Turns any failure into display text through Constants.getErrorMessage. All five requests
     * share this handler, so the text does not say which request failed.
     */
    private void onError(Throwable e) {
        feeError.setValue(Constants.getErrorMessage(e));
    }
}
