/*
 * Fronts MainRepository for the admin home. Each public method starts one repository stream
 * through Requests.run with the shared CompositeDisposable and posts the result to a dedicated
 * MutableLiveData, exposed read-only. Most failures are turned into text by
 * Constants.getErrorMessage and share revenueError, so any observer of that stream receives the
 * failures of all those calls. The exceptions are dashboard progress, which posts a numeric code,
 * and csmDetails, which posts null. Only the transaction history drives a loader flag, and
 * disposeElements clears every pending request while leaving the ViewModel usable.
 */
package com.talnenia.connect.admin.views.main.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.talnenia.connect.admin.model.csm.RespCsmDetails;
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransChart;
import com.talnenia.connect.admin.model.main.ReqCarousel;
import com.talnenia.connect.admin.model.main.RespAdminDashboardProgress;
import com.talnenia.connect.admin.model.main.RespAdminMessage;
import com.talnenia.connect.admin.model.main.RespAppCarousel;
import com.talnenia.connect.admin.model.main.RespDateWiseRevenue;
import com.talnenia.connect.admin.model.main.RespFeeTotals;
import com.talnenia.connect.admin.model.main.RespFetchStudentTransactionHistory;
import com.talnenia.connect.admin.model.main.RespProductPurchaseTotals;
import com.talnenia.connect.admin.model.main.RespRevenueComparison;
import com.talnenia.connect.admin.model.main.RespTutorFees;
import com.talnenia.connect.admin.model.revenue.RespStudentFeesTransaction;
import com.talnenia.connect.admin.repository.MainRepository;
import com.talnenia.connect.admin.repository.Requests;
import com.talnenia.connect.utils.Constants;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/** The admin home: posters, the subscription fee, setup progress, and the older revenue tabs. */
public class MainViewModel extends ViewModel {
    /**
     * Supplied by the constructor; each public method reads one of its methods, and
     * fetchRevenueComparison backs two of them.
     */
    private final MainRepository repository;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final MutableLiveData<List<RespAppCarousel>> carouselsList = new MutableLiveData<>();
    private final MutableLiveData<List<RespTutorFees>> tutorFees = new MutableLiveData<>();
    private final MutableLiveData<RespAdminDashboardProgress> dashboardProgress = new MutableLiveData<>();
    /**
     * Receives Requests.code(e) for a failed getAdminDashboardProgress instead of a message, and
     * nothing else writes to it.
     */
    private final MutableLiveData<Integer> dashboardProgressFailure = new MutableLiveData<>();
    private final MutableLiveData<RespProductPurchaseTotals> productPurchaseTotals = new MutableLiveData<>();
    private final MutableLiveData<RespFetchStudentTransactionHistory> transactionHistory = new MutableLiveData<>();
    /**
     * True only while fetchTransactionHistory is in flight; no other call touches it.
     */
    private final MutableLiveData<Boolean> productPurchaseHistoryLoader = new MutableLiveData<>();
    private final MutableLiveData<RespDateWiseRevenue> dateWiseRevenue = new MutableLiveData<>();
    /**
     * Both this and lastWeekProductSold are fed by the same repository.fetchRevenueComparison
     * call. Keeping two LiveData lets each caller observe its own reply, even for the same start
     * and end.
     */
    private final MutableLiveData<RespRevenueComparison> lastWeekRevenueAmount = new MutableLiveData<>();
    private final MutableLiveData<RespRevenueComparison> lastWeekProductSold = new MutableLiveData<>();
    private final MutableLiveData<RespFeeTotals> totalRevenue = new MutableLiveData<>();
    private final MutableLiveData<RespFeeTotals> pendingStudentsFees = new MutableLiveData<>();
    private final MutableLiveData<RespFetchFeeTransChart> chartWiseRevenue = new MutableLiveData<>();
    private final MutableLiveData<RespStudentFeesTransaction> studentFeesTransaction = new MutableLiveData<>();
    private final MutableLiveData<RespAdminMessage> sendPushNotification = new MutableLiveData<>();
    private final MutableLiveData<RespCsmDetails> csmDetails = new MutableLiveData<>();
    /**
     * Shared failure text for every call routed through onRevenueError.
     */
    private final MutableLiveData<String> revenueError = new MutableLiveData<>();

    public MainViewModel(MainRepository repository) {
        this.repository = repository;
    }

    public LiveData<List<RespAppCarousel>> getCarouselsList() { return carouselsList; }
    public LiveData<List<RespTutorFees>> tutorFeesSuccess() { return tutorFees; }
    public LiveData<RespAdminDashboardProgress> adminDashboardProgressSuccess() { return dashboardProgress; }
    public LiveData<Integer> adminDashboardProgressFailure() { return dashboardProgressFailure; }
    public LiveData<RespProductPurchaseTotals> fetchProductPurchaseTotalsResponse() { return productPurchaseTotals; }
    public LiveData<RespFetchStudentTransactionHistory> fetchStudentTransactionHistoryResponse() { return transactionHistory; }
    public LiveData<Boolean> getProductPurchaseHistoryLoader() { return productPurchaseHistoryLoader; }
    public LiveData<RespDateWiseRevenue> dateWiseRevenueResponse() { return dateWiseRevenue; }
    public LiveData<RespRevenueComparison> fetchLastWeekRevenueAmountResponse() { return lastWeekRevenueAmount; }
    public LiveData<RespRevenueComparison> fetchLastWeekProductSoldResponse() { return lastWeekProductSold; }
    public LiveData<RespFeeTotals> totalRevenueSuccess() { return totalRevenue; }
    public LiveData<RespFeeTotals> pendingStudentsFeesSuccess() { return pendingStudentsFees; }
    public LiveData<RespFetchFeeTransChart> chartWiseRevenueSuccess() { return chartWiseRevenue; }
    public LiveData<RespStudentFeesTransaction> studentFeesTransactionSuccess() { return studentFeesTransaction; }
    public LiveData<RespAdminMessage> sendPushNotificationResponse() { return sendPushNotification; }
    public LiveData<RespCsmDetails> csmDetailsSuccess() { return csmDetails; }
    public LiveData<String> revenueError() { return revenueError; }

    public void fetchAppCarousel(ReqCarousel req) {
        Requests.run(disposables, repository.fetchAppCarousel(req), carouselsList::setValue, this::onRevenueError);
    }

    public void updateAppCarousel(String id) {
        // The reply is discarded; only a failure is reported, through revenueError.
        Requests.run(disposables, repository.updateAppCarousel(id), r -> { }, this::onRevenueError);
    }

    public void getTutorPayment() {
        Requests.run(disposables, repository.getTutorPayment(), tutorFees::setValue, this::onRevenueError);
    }

    public void getAdminDashboardProgress() {
        // A failure posts Requests.code(e) to dashboardProgressFailure rather than text, and
        // nothing reaches revenueError.
        Requests.run(disposables, repository.getAdminDashboardProgress(), dashboardProgress::setValue,
                e -> dashboardProgressFailure.setValue(Requests.code(e)));
    }

    /** The window's sales totals; isCart is kept for the callers' form, the server counts carts always. */
    public void fetchProductPurchaseTotals(String start, String end, boolean isCart) {
        Requests.run(disposables, repository.fetchProductPurchaseTotals(start, end), productPurchaseTotals::setValue,
                this::onRevenueError);
    }

    public void fetchTransactionHistory(String start, String end, boolean isCart) {
        // The loader is set before the request and cleared first in both branches, so it is
        // already hidden when the history or the error is posted.
        productPurchaseHistoryLoader.setValue(true);
        Requests.run(disposables, repository.fetchTransactionHistory(start, end), r -> {
            productPurchaseHistoryLoader.setValue(false);
            transactionHistory.setValue(r);
        }, e -> {
            productPurchaseHistoryLoader.setValue(false);
            onRevenueError(e);
        });
    }

    public void fetchDateWiseDataForChart(String start, String end) {
        Requests.run(disposables, repository.fetchDateWiseDataForChart(start, end), dateWiseRevenue::setValue,
                this::onRevenueError);
    }

    public void fetchLastWeekRevenueAmount(String start, String end) {
        // This uses the same repository call as fetchLastWeekProductSold; only the LiveData that
        // receives the reply differs.
        Requests.run(disposables, repository.fetchRevenueComparison(start, end), lastWeekRevenueAmount::setValue,
                this::onRevenueError);
    }

    public void fetchLastWeekProductSold(String start, String end) {
        // This uses the same repository call as fetchLastWeekRevenueAmount, but the reply goes to
        // lastWeekProductSold.
        Requests.run(disposables, repository.fetchRevenueComparison(start, end), lastWeekProductSold::setValue,
                this::onRevenueError);
    }

    public void fetchTotalRevenue(String range) {
        // range is forwarded unchanged, and the totals replace the previous value of totalRevenue.
        Requests.run(disposables, repository.fetchTotalFeeRevenue(range), totalRevenue::setValue, this::onRevenueError);
    }

    public void fetchRevenueFromStudent(String range) {
        // Delegates to fetchTotalRevenue, so its result arrives on totalRevenueSuccess rather than
        // on a stream of its own.
        fetchTotalRevenue(range);
    }

    public void fetchTotalPendingRevenue(String range) {
        // Takes a range string just as fetchTotalRevenue does, but posts to pendingStudentsFees.
        Requests.run(disposables, repository.fetchTotalPendingFees(range), pendingStudentsFees::setValue,
                this::onRevenueError);
    }

    public void fetchChartwiseRevenue(String range) {
        // The chart data replaces the previous value of chartWiseRevenue; failures share
        // revenueError.
        Requests.run(disposables, repository.fetchFeeTransactionChart(range), chartWiseRevenue::setValue,
                this::onRevenueError);
    }

    public void fetchStudentFeesTransaction(String range) {
        Requests.run(disposables, repository.fetchStudentFeesTransaction(range), studentFeesTransaction::setValue,
                this::onRevenueError);
    }

    public void sendPushNotificationForCart() {
        // Takes no input; the server reply goes to sendPushNotification and failures go to
        // revenueError.
        Requests.run(disposables, repository.sendPushNotificationForCart(), sendPushNotification::setValue,
                this::onRevenueError);
    }

    public void fetchCsmDetails() {
        // A failure posts null instead of an error message, so observers of csmDetailsSuccess must
        // treat null as no details; nothing goes to revenueError.
        Requests.run(disposables, repository.fetchCsmDetails(), csmDetails::setValue, e -> csmDetails.setValue(null));
    }

    public void disposeElements() {
        // Disposes pending requests; clear() keeps the container open for calls made afterwards.
        disposables.clear();
    }

    private void onRevenueError(Throwable e) {
        // This is the single point where failure text is produced for the revenue, carousel, tutor
        // fee and push calls.
        revenueError.setValue(Constants.getErrorMessage(e));
    }
}
