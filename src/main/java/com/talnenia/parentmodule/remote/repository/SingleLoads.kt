package com.talnenia.parentmodule.remote.repository

import androidx.lifecycle.MutableLiveData
import com.talnenia.connect.utils.Constants
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

/**
 * Runs one request of a parent or admin view model the way ParentDashboardViewModel does: on the io scheduler, results
 * on the main thread, the loader on while it runs, the error message from Constants.getErrorMessage on failure.
 */
fun <T : Any> CompositeDisposable.load(
    single: Single<T>,
    loader: MutableLiveData<Boolean>?,
    error: MutableLiveData<String>?,
    onSuccess: (T) -> Unit
) {
    loader?.postValue(true)
    add(single.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(object : DisposableSingleObserver<T>() {
            override fun onSuccess(t: T) {
                loader?.postValue(false)
                onSuccess(t)
            }

            override fun onError(e: Throwable) {
                loader?.postValue(false)
                error?.postValue(Constants.getErrorMessage(e))
            }
        }))
}
