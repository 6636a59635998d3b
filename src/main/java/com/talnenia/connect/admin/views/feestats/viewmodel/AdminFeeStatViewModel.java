/*
 * Backs the fee statistics screens: the batch list, collected fees for a named range or a date
 * span, pending fees and their total, and per-fee actions (notify, delete, change date).
 * Collected-fee transactions and totals each run in their own CompositeDisposable, cleared before
 * every request of that kind; everything else shares a general composite. All failures write to
 * messageLiveData through onError. The getters return the MutableLiveData itself, so callers can
 * also set values.
 */
package com.talnenia.connect.admin.views.feestats.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisation;
import com.talnenia.connect.admin.model.fees.ReqModifyFeesDate;
import com.talnenia.connect.admin.model.fees.ReqPendingFees;
import com.talnenia.connect.admin.model.fees.ReqPendingFeesTotal;
import com.talnenia.connect.admin.model.fees.RespPendingFees;
import com.talnenia.connect.admin.model.main.RespAdminMessage;
import com.talnenia.connect.admin.model.main.RespFeeTotals;
import com.talnenia.connect.admin.model.revenue.RespStudentFeesTransaction;
import com.talnenia.connect.admin.repository.FeesRepository;
import com.talnenia.connect.admin.repository.Requests;
import com.talnenia.connect.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/** Fee statistics: collected fees by period, pending fees and defaulters by batch, and their actions. */
public class AdminFeeStatViewModel extends ViewModel {
    private final FeesRepository repository;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /** The collected fees' pending calls: a newly chosen period drops the answers of the period chosen before it. */
    private final CompositeDisposable transactionsCall = new CompositeDisposable(), totalCall = new CompositeDisposable();

    private final MutableLiveData<List<RespBatchesInOrganisation.Batche>> batchListLiveData = new MutableLiveData<>();
    private final MutableLiveData<RespStudentFeesTransaction> feeTransactionSuccess = new MutableLiveData<>();
    private final MutableLiveData<RespFeeTotals> totalRevenueSuccess = new MutableLiveData<>();
    private final MutableLiveData<RespPendingFees> fetchPendingFeesSuccess = new MutableLiveData<>();
    private final MutableLiveData<RespFeeTotals> getPendingFeeTotalSuccess = new MutableLiveData<>();
    private final MutableLiveData<RespAdminMessage> feeActionSuccess = new MutableLiveData<>();
    private final MutableLiveData<RespAdminMessage> modifyFeesSuccess = new MutableLiveData<>();
    private final MutableLiveData<String> messageLiveData = new MutableLiveData<>();

    public AdminFeeStatViewModel(FeesRepository repository) {
        this.repository = repository;
    }

    public MutableLiveData<List<RespBatchesInOrganisation.Batche>> getBatchListLiveData() { return batchListLiveData; }
    public MutableLiveData<RespStudentFeesTransaction> getFeeTransactionSuccess() { return feeTransactionSuccess; }
    public MutableLiveData<RespFeeTotals> getTotalRevenueSuccess() { return totalRevenueSuccess; }
    public MutableLiveData<RespPendingFees> getFetchPendingFeesSuccess() { return fetchPendingFeesSuccess; }
    public MutableLiveData<RespFeeTotals> getGetPendingFeeTotalSuccess() { return getPendingFeeTotalSuccess; }
    public MutableLiveData<RespAdminMessage> getFeeActionSuccess() { return feeActionSuccess; }
    public MutableLiveData<RespAdminMessage> getModifyFeesSuccess() { return modifyFeesSuccess; }
    public MutableLiveData<String> getMessageLiveData() { return messageLiveData; }

    public void getAllBatches() {
        // A missing batch list is stored as an empty ArrayList, so this call's success never sets
        // null.
        Requests.run(disposables, repository.getAllBatches(), r -> batchListLiveData.setValue(
                r.getBatches() != null ? r.getBatches() : new ArrayList<>()), this::onError);
    }

    /** Collected fees of a named period: "today", "thisWeek", "thisMonth" or "thisYear". */
    public void fetchFeeTransactions(String range) {
        // The named range and the custom span share transactionsCall, so choosing either one
        // clears the composite holding a pending request of the other.
        transactionsCall.clear();
        // range is set and the other three arguments are null.
        Requests.run(transactionsCall, repository.fetchFeeTransactions(range, null, null, null),
                feeTransactionSuccess::setValue, this::onError);
    }

    public void fetchTotalFeeRevenue(String range) {
        // Totals have their own composite, so clearing it does not touch transactionsCall.
        totalCall.clear();
        Requests.run(totalCall, repository.fetchTotalFeeRevenue(range, null, null), totalRevenueSuccess::setValue,
                this::onError);
    }

    /** Collected fees between two dates, yyyy-MM-dd. */
    public void fetchCustomFeeTransactions(String startDate, String endDate) {
        transactionsCall.clear();
        // range is null and the two dates take the second and third arguments; the fourth stays
        // null, as in fetchFeeTransactions.
        Requests.run(transactionsCall, repository.fetchFeeTransactions(null, startDate, endDate, null),
                feeTransactionSuccess::setValue, this::onError);
    }

    public void fetchCustomTotalFeeRevenue(String startDate, String endDate) {
        totalCall.clear();
        // Mirrors fetchTotalFeeRevenue, with range null and the two dates after it.
        Requests.run(totalCall, repository.fetchTotalFeeRevenue(null, startDate, endDate),
                totalRevenueSuccess::setValue, this::onError);
    }

    public void getPendingStudentsFee(ReqPendingFees req) {
        // Pending fees use the general composite, which is not cleared before a new request, so
        // each answer overwrites fetchPendingFeesSuccess as it arrives.
        Requests.run(disposables, repository.getPendingStudentsFee(req), fetchPendingFeesSuccess::setValue,
                this::onError);
    }

    public void fetchTotalPendingFee(ReqPendingFeesTotal req) {
        Requests.run(disposables, repository.fetchTotalPendingFee(req), getPendingFeeTotalSuccess::setValue,
                this::onError);
    }

    public void sendStudentFeesNotification(String id) {
        // Notify and delete both report through feeActionSuccess, so the holder alone does not
        // tell its observer which action succeeded.
        Requests.run(disposables, repository.sendStudentFeesNotification(id), feeActionSuccess::setValue,
                this::onError);
    }

    public void deleteStudentInstallment(String id) {
        // Uses the same repository delete as AdminFeesViewModel.deleteStudentFees, but reports
        // into this class's holders.
        Requests.run(disposables, repository.deleteStudentFees(id), feeActionSuccess::setValue, this::onError);
    }

    public void modifyFees(ReqModifyFeesDate req) {
        // Date changes have their own success holder, separate from notify and delete.
        Requests.run(disposables, repository.modifyFees(req), modifyFeesSuccess::setValue, this::onError);
    }

    public void disposeElements() {
        // Clears all three composites; each stays usable for new requests afterwards.
        disposables.clear();
        transactionsCall.clear();
        totalCall.clear();
    }

    private void onError(Throwable e) {
        // Every request here, including the range-scoped ones, reports failure into
        // messageLiveData.
        messageLiveData.setValue(Constants.getErrorMessage(e));
    }
}
