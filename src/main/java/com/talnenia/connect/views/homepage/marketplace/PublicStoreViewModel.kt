/*
 * Loads one organisation's packages through MarketPlaceRepository on the io scheduler. The result
 * or error message is posted to LiveData on the main thread. Subscriptions are gathered in one
 * CompositeDisposable that is cleared with the ViewModel.
 */
package com.talnenia.connect.views.homepage.marketplace

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.data.repository.MarketPlaceRepository
import com.talnenia.connect.model.marketplace.ProductData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** The institute's public store packages for the "Online Store" tab. */
class PublicStoreViewModel(private val repository: MarketPlaceRepository) : ViewModel() {
    private val disposables = CompositeDisposable()
    val packages = MutableLiveData<List<ProductData>>()
    val error = MutableLiveData<String>()

    fun fetchPackages(orgId: String) {
        // The second argument is fixed at 1. A null data field becomes an empty list, and an error
        // without a message gets a fallback text.
        disposables.add(repository.getAllPackages(orgId, 1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ packages.value = it.data.orEmpty() }, { error.value = it.message ?: "Unable to load the store" }))
    }

    /**
     * Clearing disposes loads still running, so none posts a value after the ViewModel is cleared.
     */
    override fun onCleared() = disposables.clear()
}
