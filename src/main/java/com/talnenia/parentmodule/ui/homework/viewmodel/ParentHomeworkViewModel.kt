/*
 * Fetches the details of one homework submission through the repository and publishes either the
 * result or an error message as LiveData. Each fetch is added to a CompositeDisposable, and
 * disposeElements clears it when the screen goes away.
 */
package com.talnenia.parentmodule.ui.homework.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.parentmodule.model.homework.RespFetchHomeworkSubmissions
import com.talnenia.parentmodule.remote.repository.ParentDashboardRepository
import com.talnenia.parentmodule.remote.repository.load
import io.reactivex.disposables.CompositeDisposable

/** One homework submission of the selected student, with its attachments and marks. */
class ParentHomeworkViewModel(private val repository: ParentDashboardRepository) : ViewModel() {
    private val compositeDisposable = CompositeDisposable()

    private val _submissionDetails = MutableLiveData<RespFetchHomeworkSubmissions>()
    val submissionDetails: LiveData<RespFetchHomeworkSubmissions> = _submissionDetails
    private val _submissionDetailsError = MutableLiveData<String>()
    val submissionDetailsError: LiveData<String> = _submissionDetailsError

    /**
     * Passes null where other fetches pass a loader LiveData, so this request publishes no
     * progress flag, only success or error.
     */
    fun fetchSubmissionDetails(submissionId: String) = compositeDisposable.load(
        repository.fetchSubmissionDetails(submissionId), null, _submissionDetailsError
    ) { _submissionDetails.postValue(it) }

    /**
     * clear disposes the running requests but, unlike dispose, leaves the container usable, so
     * later fetches still work.
     */
    fun disposeElements() = compositeDisposable.clear()
}
