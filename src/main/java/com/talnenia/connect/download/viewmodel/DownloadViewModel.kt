/*
 * Lets a screen request a homework report and observe the result. downloadAssignmentReport passes
 * the repository's call to Requests.run, along with the shared disposable set and two handlers.
 * One handler stores the answer in assignmentPdf; the other stores the message Constants derives
 * from the error in downloadError. Screens read both through read-only LiveData.
 */
package com.talnenia.connect.download.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.admin.model.batch.RespBatchAction
import com.talnenia.connect.admin.repository.Requests
import com.talnenia.connect.download.repository.DownloadRepository
import com.talnenia.connect.utils.Constants
import io.reactivex.disposables.CompositeDisposable

/** Asks the server for a homework's report; the answer's message is the address to download it from. */
class DownloadViewModel(private val repository: DownloadRepository) : ViewModel() {
    private val disposables = CompositeDisposable()
    private val assignmentPdf = MutableLiveData<RespBatchAction>()
    private val downloadError = MutableLiveData<String>()

    fun assignmentPdfResponse(): LiveData<RespBatchAction> = assignmentPdf
    fun downloadError(): LiveData<String> = downloadError

    fun downloadAssignmentReport(assignmentId: String) = Requests.run(disposables,
        repository.downloadAssignmentReport(assignmentId), { assignmentPdf.value = it }, { downloadError.value = Constants.getErrorMessage(it) })

    /**
     * clear disposes everything added to the set, and every request made here is handed that set.
     */
    override fun onCleared() = disposables.clear()
}
