/*
 * Fetches an organization's revenue figures through MainRepository and publishes each result or
 * error message through LiveData for a screen to observe. Metrics and product lists can each be
 * asked for by a named period or by a start and end date; both shapes call the same repository
 * method and leave the unused arguments null. Metrics, products, top sales and per-product buyers
 * each have their own result stream, while products and product info share one loader and one
 * error stream. Every request is handed the same CompositeDisposable, which disposeElements
 * clears.
 */
package com.talnenia.connect.admin.views.main.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.talnenia.connect.admin.model.revenue.RespRevenueMetrics;
import com.talnenia.connect.admin.model.revenue.RespRevenueProductInfo;
import com.talnenia.connect.admin.model.revenue.RespRevenueProducts;
import com.talnenia.connect.admin.model.revenue.RespRevenueTop;
import com.talnenia.connect.admin.repository.MainRepository;
import com.talnenia.connect.admin.repository.Requests;
import com.talnenia.connect.utils.Constants;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

/** Store revenue by period ("daily", "weekly", "monthly", "yearly") or date window, with top sales. */
public class RevenueViewModel extends ViewModel {
    /**
     * Supplied through the constructor, so creating this view model needs a factory or injector
     * that passes the repository in.
     */
    private final MainRepository repository;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final MutableLiveData<RespRevenueMetrics> metrics = new MutableLiveData<>();
    private final MutableLiveData<RespRevenueProducts> products = new MutableLiveData<>();
    private final MutableLiveData<RespRevenueTop> top = new MutableLiveData<>();
    private final MutableLiveData<String> revenueError = new MutableLiveData<>();
    private final MutableLiveData<String> productError = new MutableLiveData<>();
    private final MutableLiveData<String> transactionError = new MutableLiveData<>();
    private final MutableLiveData<Boolean> productLoader = new MutableLiveData<>();
    private final MutableLiveData<Boolean> transactionLoader = new MutableLiveData<>();
    private final MutableLiveData<RespRevenueProductInfo> productInfo = new MutableLiveData<>();

    public RevenueViewModel(MainRepository repository) {
        this.repository = repository;
    }

    public LiveData<RespRevenueMetrics> revenueMetricsResponse() { return metrics; }
    public LiveData<RespRevenueProducts> revenueProductsResponse() { return products; }
    public LiveData<RespRevenueTop> revenueTopResponse() { return top; }
    public LiveData<String> getRevenueError() { return revenueError; }
    public LiveData<String> getProductError() { return productError; }
    public LiveData<String> getTransactionError() { return transactionError; }
    public LiveData<Boolean> getProductLoader() { return productLoader; }
    public LiveData<Boolean> getTransactionLoader() { return transactionLoader; }
    public LiveData<RespRevenueProductInfo> productInfoResponse() { return productInfo; }

    /**
     * Period form: startDate and endDate go to the repository as null; the custom form below does
     * the reverse and sends period as null.
     */
    public void getFilterRevenueMetrics(String orgId, String period) {
        loadMetrics(repository.getRevenueMetrics(orgId, period, null, null));
    }

    public void getCustomRevenueMetrics(String orgId, String startDate, String endDate) {
        loadMetrics(repository.getRevenueMetrics(orgId, null, startDate, endDate));
    }

    public void getFilterRevenueProducts(String orgId, String period) {
        loadProducts(repository.getRevenueProducts(orgId, period, null, null));
    }

    public void getCustomRevenueProducts(String orgId, String startDate, String endDate) {
        loadProducts(repository.getRevenueProducts(orgId, null, startDate, endDate));
    }

    public void getTopRevenueInfo(String orgId) {
        // Raised before the call and cleared in both callbacks ahead of publishing the result or
        // error, so an observer sees the loader end before the data arrives; setValue requires
        // these callbacks to run on the main thread.
        transactionLoader.setValue(true);
        Requests.run(disposables, repository.getTopRevenueInfo(orgId), r -> {
            transactionLoader.setValue(false);
            top.setValue(r);
        }, e -> {
            transactionLoader.setValue(false);
            transactionError.setValue(Constants.getErrorMessage(e));
        });
    }

    /** Who bought one product in a period ("daily" ... "yearly"; null for all time). */
    public void getProductInfo(String orgId, String productId, String period) {
        // productLoader is also driven by loadProducts, so if both requests are in flight the
        // first to finish turns it off while the other is still running.
        productLoader.setValue(true);
        Requests.run(disposables, repository.getRevenueProductInfo(orgId, productId, period), r -> {
            productLoader.setValue(false);
            productInfo.setValue(r);
        }, e -> {
            productLoader.setValue(false);
            productError.setValue(Constants.getErrorMessage(e));
        });
    }

    public void disposeElements() {
        // clear disposes everything added so far but, unlike dispose, leaves the composite usable
        // for later requests.
        disposables.clear();
    }

    private void loadMetrics(Single<RespRevenueMetrics> call) {
        // Metrics set no loader flag; observers get either the response or a message on
        // revenueError.
        Requests.run(disposables, call, metrics::setValue, e -> revenueError.setValue(Constants.getErrorMessage(e)));
    }

    private void loadProducts(Single<RespRevenueProducts> call) {
        productLoader.setValue(true);
        Requests.run(disposables, call, r -> {
            productLoader.setValue(false);
            products.setValue(r);
        }, e -> {
            productLoader.setValue(false);
            productError.setValue(Constants.getErrorMessage(e));
        });
    }
}
