/*
 * Fetches parents' pending link requests through the shared load helper. It exposes the list, a
 * loader flag and an error message as read-only LiveData. The subscription lives in a
 * CompositeDisposable that disposeElements clears.
 */
package com.talnenia.connect.admin.views.parent.parentrequests.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.admin.model.main.RespAdminMessage
import com.talnenia.connect.admin.model.parent.RespFetchParentPendingRequests
import com.talnenia.connect.admin.repository.AdminParentRepository
import com.talnenia.parentmodule.remote.repository.load
import io.reactivex.disposables.CompositeDisposable

/** Parents waiting to be linked to a student. */
class PendingParentsViewModel(private val repository: AdminParentRepository) : ViewModel() {
    private val compositeDisposable = CompositeDisposable()

    private val _pendingRequestsList = MutableLiveData<List<RespFetchParentPendingRequests>>()
    val pendingRequestsList: LiveData<List<RespFetchParentPendingRequests>> = _pendingRequestsList
    private val _pendingRequestsLoader = MutableLiveData<Boolean>()
    val pendingRequestsLoader: LiveData<Boolean> = _pendingRequestsLoader
    private val _pendingRequestsError = MutableLiveData<String>()
    val pendingRequestsError: LiveData<String> = _pendingRequestsError
    val approvePendingRequestResponse: LiveData<RespAdminMessage> = MutableLiveData()
    val approvePendingRequestError: LiveData<String> = MutableLiveData()
    val rejectPendingRequestResponse: LiveData<RespAdminMessage> = MutableLiveData()
    val rejectPendingRequestError: LiveData<String> = MutableLiveData()

    /**
     * Each fetch replaces the whole list rather than appending, so observers always get the full
     * current set.
     */
    fun fetchParentPendingRequests() = compositeDisposable.load(repository.fetchParentPendingRequests(),
        _pendingRequestsLoader, _pendingRequestsError) { _pendingRequestsList.value = it }

    /**
     * Clears without disposing the container, so fetching again afterwards still works.
     */
    fun disposeElements() = compositeDisposable.clear()
}
