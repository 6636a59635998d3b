package com.talnenia.parentmodule.remote.repository

import androidx.lifecycle.MutableLiveData
import com.talnenia.connect.admin.repository.Requests
import com.talnenia.connect.utils.Constants
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

/**
 * Runs one request of a parent or admin view model the way ParentDashboardViewModel does: through Requests.run (io
 * scheduler, results on the main thread), the loader on while it runs, the error message from
 * Constants.getErrorMessage on failure.
 */
fun <T : Any> CompositeDisposable.load(
    single: Single<T>,
    loader: MutableLiveData<Boolean>?,
    error: MutableLiveData<String>?,
    onSuccess: (T) -> Unit
) {
    loader?.postValue(true)
    Requests.run(this, single, {
        loader?.postValue(false)
        onSuccess(it)
    }, {
        loader?.postValue(false)
        error?.postValue(Constants.getErrorMessage(it))
    })
}
