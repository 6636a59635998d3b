/*
 * Serves the fee screens. It checks and stores the organisation's payout account, loads, stores,
 * updates and deletes fee installments for a student or a batch, and loads one transaction or a
 * batch's students. Each method sends one FeesRepository call through Requests.run with a shared
 * CompositeDisposable and writes the answer to its own LiveData. The approval and validity checks
 * have their own error holders, and every other failure goes through onError into feesError.
 * Request bodies take the organisation id from repository.getOrgId at call time.
 */
package com.talnenia.connect.admin.views.fees.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.talnenia.connect.admin.model.batch.RespStudentsInBatch;
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransactions;
import com.talnenia.connect.admin.model.fees.ReqBankAccount;
import com.talnenia.connect.admin.model.fees.ReqStoreFees;
import com.talnenia.connect.admin.model.fees.RespIndividualFees;
import com.talnenia.connect.admin.model.main.RespAdminMessage;
import com.talnenia.connect.admin.repository.FeesRepository;
import com.talnenia.connect.admin.repository.Requests;
import com.talnenia.connect.utils.Constants;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/** Fee collection: installments of a student or a batch, and the payout account they need. */
public class AdminFeesViewModel extends ViewModel {
    private final FeesRepository repository;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Approval has separate success and error holders, so a screen can react to it apart from
     * other fee failures.
     */
    private final MutableLiveData<RespAdminMessage> accountApprovalSuccess = new MutableLiveData<>();
    private final MutableLiveData<String> accountApprovalError = new MutableLiveData<>();
    /**
     * Only bankAccountValidity writes here, and it has no success holder.
     */
    private final MutableLiveData<String> bankAccountValidityError = new MutableLiveData<>();
    private final MutableLiveData<RespAdminMessage> storeBankAccountSuccess = new MutableLiveData<>();
    private final MutableLiveData<String> feesError = new MutableLiveData<>();
    private final MutableLiveData<List<RespIndividualFees>> installmentSuccess = new MutableLiveData<>();
    private final MutableLiveData<RespAdminMessage> installmentDeleteSuccess = new MutableLiveData<>();
    private final MutableLiveData<RespAdminMessage> storeStudentFeesSuccess = new MutableLiveData<>();
    private final MutableLiveData<RespAdminMessage> storeBatchFeeSuccess = new MutableLiveData<>();
    private final MutableLiveData<RespAdminMessage> feesUpdateSuccessful = new MutableLiveData<>();
    private final MutableLiveData<RespStudentsInBatch> batchStudentsSuccess = new MutableLiveData<>();
    private final MutableLiveData<RespFetchFeeTransactions.LatestTransaction> feeTransactionSuccess = new MutableLiveData<>();

    public AdminFeesViewModel(FeesRepository repository) {
        this.repository = repository;
    }

    public LiveData<RespAdminMessage> accountApprovalSuccess() { return accountApprovalSuccess; }
    public LiveData<String> accountApprovalError() { return accountApprovalError; }
    public LiveData<String> bankAccountValidityError() { return bankAccountValidityError; }
    public LiveData<RespAdminMessage> storeBankAccountSuccess() { return storeBankAccountSuccess; }
    public LiveData<String> feesError() { return feesError; }
    public LiveData<List<RespIndividualFees>> installmentSuccess() { return installmentSuccess; }
    public LiveData<RespAdminMessage> installmentDeleteSuccess() { return installmentDeleteSuccess; }
    public LiveData<RespAdminMessage> storeStudentFeesSuccess() { return storeStudentFeesSuccess; }
    public LiveData<RespAdminMessage> storeBatchFeeSuccess() { return storeBatchFeeSuccess; }
    public LiveData<RespAdminMessage> feesUpdateSuccessful() { return feesUpdateSuccessful; }
    public LiveData<RespStudentsInBatch> batchStudentsSuccess() { return batchStudentsSuccess; }
    public LiveData<RespFetchFeeTransactions.LatestTransaction> feeTransactionSuccess() { return feeTransactionSuccess; }

    /** Asks whether the payout account is approved; the answer comes as success or error. */
    public void accountApproval() {
        Requests.run(disposables, repository.accountApproval(), accountApprovalSuccess::setValue,
                e -> accountApprovalError.setValue(Constants.getErrorMessage(e)));
    }

    /** Reports only a missing or invalid payout account, through bankAccountValidityError. */
    public void bankAccountValidity() {
        // The empty lambda discards the success value, so nothing in this class records that the
        // check passed.
        Requests.run(disposables, repository.bankAccountValidity(), r -> { },
                e -> bankAccountValidityError.setValue(Constants.getErrorMessage(e)));
    }

    public void storeBankAccount(String accountNumber, String accountType, String ifsc, String beneficiary) {
        // The org id is read from the repository at each call and placed first, followed by the
        // four entered values in the order received.
        Requests.run(disposables, repository.storeBankAccount(
                        new ReqBankAccount(repository.getOrgId(), accountNumber, accountType, ifsc, beneficiary)),
                storeBankAccountSuccess::setValue, this::onError);
    }

    /**
     * The answer is the student's whole installment list and replaces the previous value.
     */
    public void getInstallments(String studentId) {
        Requests.run(disposables, repository.getInstallments(studentId), installmentSuccess::setValue, this::onError);
    }

    /**
     * Deletes by installment id. The answer goes to installmentDeleteSuccess rather than
     * installmentSuccess, so the stored list is not refreshed here.
     */
    public void deleteStudentFees(String id) {
        Requests.run(disposables, repository.deleteStudentFees(id), installmentDeleteSuccess::setValue, this::onError);
    }

    public void storeStudentFees(Double amount, String paymentType, String description, String paymentDate,
                                 String reminderDate, String batchId, String studentId, Boolean chargeFromStudent,
                                 Boolean recurring, String interval, String intervalUnit, String count) {
        // The last two slots, which updateStudentFees fills with id and paid, are null here.
        ReqStoreFees req = new ReqStoreFees(repository.getOrgId(), amount, paymentType, description, paymentDate,
                reminderDate, batchId, studentId, chargeFromStudent, recurring, interval, intervalUnit, count, null, null);
        Requests.run(disposables, repository.storeStudentFees(req), storeStudentFeesSuccess::setValue, this::onError);
    }

    public void storeBatchFee(Double amount, String description, String paymentType, String paymentDate,
                              String reminderDate, String batchId, Boolean chargeFromStudent, Boolean recurring,
                              String interval, String intervalUnit, String count) {
        // Same body as a student fee but with null in the student id slot. description and
        // paymentType arrive in the opposite order from storeStudentFees, yet they land in the
        // same constructor slots.
        ReqStoreFees req = new ReqStoreFees(repository.getOrgId(), amount, paymentType, description, paymentDate,
                reminderDate, batchId, null, chargeFromStudent, recurring, interval, intervalUnit, count, null, null);
        Requests.run(disposables, repository.storeBatchFee(req), storeBatchFeeSuccess::setValue, this::onError);
    }

    public void updateStudentFees(Double amount, String description, String paymentType, String paymentDate,
                                  String reminderDate, String id, Boolean paid) {
        // An update fills only the shared fields plus the trailing id and paid; the seven slots
        // from batchId through count are null.
        ReqStoreFees req = new ReqStoreFees(repository.getOrgId(), amount, paymentType, description, paymentDate,
                reminderDate, null, null, null, null, null, null, null, id, paid);
        Requests.run(disposables, repository.updateStudentFees(req), feesUpdateSuccessful::setValue, this::onError);
    }

    /** The students of a batch, to pick whose fees to collect. */
    public void getBatchStudents(String batchId) {
        Requests.run(disposables, repository.getBatchStudents(batchId), batchStudentsSuccess::setValue, this::onError);
    }

    /** One fee payment, by its transaction id. */
    public void getFeeTransaction(String id) {
        // The result is a LatestTransaction, the same type the dashboard's transaction list holds.
        Requests.run(disposables, repository.getFeeTransaction(id), feeTransactionSuccess::setValue, this::onError);
    }

    public void disposeElements() {
        // clear, unlike dispose, keeps the composite usable, so requests can be sent again after a
        // screen calls this from onDestroy.
        disposables.clear();
    }

    private void onError(Throwable e) {
        // Shared by every request except the two account checks, so one feesError observer sees
        // failures from all of them.
        feesError.setValue(Constants.getErrorMessage(e));
    }
}
