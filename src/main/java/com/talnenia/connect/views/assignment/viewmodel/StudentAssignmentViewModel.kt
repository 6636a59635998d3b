/*
 * Every request goes through one helper that enqueues the Retrofit call, remembers it for
 * cancelling and routes the outcome: a success hands the body to a setter, a bad status or a
 * failure becomes text on an error LiveData. Batches, assignments and the submission share one
 * loader and error pair, the report has its own pair, and storing and deleting share a third error
 * channel. Only disposeElements cancels calls.
 */
package com.talnenia.connect.views.assignment.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.assignment.ReqDeleteStudentAttachment
import com.talnenia.connect.admin.model.assignment.ReqFetchStudentAssignment
import com.talnenia.connect.admin.model.assignment.ReqFetchStudentSubmission
import com.talnenia.connect.admin.model.assignment.ReqStoreSubmission
import com.talnenia.connect.admin.model.assignment.RespFetchStudentAssignment
import com.talnenia.connect.admin.model.assignment.RespFetchStudentAssignmentReport
import com.talnenia.connect.admin.model.assignment.RespFetchStudentSubmission
import com.talnenia.connect.model.ResponseMessage
import com.talnenia.connect.model.batch.ReqUserBatches
import com.talnenia.connect.model.batch.RespUserBatches
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.views.assignment.model.RespStoreSubmission
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Homework of the signed-in student: the batches to choose from, the batch's assignments by state,
 * and for one assignment its report, the submission and its files. Each call goes to the service
 * with the stored token and publishes the answer, a loader flag and errors as LiveData.
 */
class StudentAssignmentViewModel(private val userService: UserService = ApiUtils.getUserService()) : ViewModel() {

    private val batches = MutableLiveData<List<RespUserBatches>?>()
    private val assignments = MutableLiveData<RespFetchStudentAssignment?>()
    private val loader = MutableLiveData<Boolean>()
    private val error = MutableLiveData<String>()
    private val reportLoader = MutableLiveData<Boolean>()
    private val reportError = MutableLiveData<String>()
    private val report = MutableLiveData<List<RespFetchStudentAssignmentReport>?>()
    private val submission = MutableLiveData<RespFetchStudentSubmission?>()
    private val stored = MutableLiveData<RespStoreSubmission>()
    private val deleted = MutableLiveData<ResponseMessage?>()
    private val submitError = MutableLiveData<String>()
    /**
     * Every call enqueued since the last disposeElements, kept so they can be cancelled together.
     */
    private val calls = mutableListOf<Call<*>>()

    /**
     * Each request is authorized with the stored token in Bearer form, read again on every call.
     */
    private fun token() = "Bearer " + Prefs.getString("token", " ")

    /**
     * loading is null for requests with no spinner; then only failed reports a problem. Retrofit
     * on Android delivers these callbacks on the main thread, so the LiveData values are set
     * directly.
     */
    private fun <T> call(call: Call<T>, loading: MutableLiveData<Boolean>?, failed: MutableLiveData<String>, done: (T?) -> Unit) {
        calls.add(call)
        loading?.value = true
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                loading?.value = false
                // A successful response may carry a null body, which done receives as null; any
                // other status becomes text such as Error 404.
                if (response.isSuccessful) done(response.body())
                else failed.value = "Error ${response.code()}"
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                loading?.value = false
                // The loader still turns off; a call cancelled by disposeElements also arrives
                // here with isCanceled true, so no error text is posted for it.
                if (!call.isCanceled) failed.value = t.message ?: "Network error"
            }
        })
    }

    fun fetchBatchesInOrganisation(request: ReqUserBatches) =
        call(userService.fetchBatchByOrgId(token(), request), loader, error) { batches.value = it }

    fun fetchAllStudentAssignments(request: ReqFetchStudentAssignment) =
        call(userService.fetchStudentAssignments(token(), request), loader, error) { assignments.value = it }

    fun fetchStudentAssignmentReport(assignmentId: String) =
        call(userService.fetchStudentAssignmentReport(token(), assignmentId), reportLoader, reportError) { report.value = it }

    fun fetchStudentSubmission(request: ReqFetchStudentSubmission) =
        call(userService.fetchMySubmission(token(), request), null, error) { submission.value = it }

    /**
     * Unlike the other requests, a null body is not published, so observers of
     * storeSubmissionResponse only see real answers.
     */
    fun storeSubmission(request: ReqStoreSubmission) =
        call(userService.storeSubmission(token(), request), null, submitError) { if (it != null) stored.value = it }

    fun deleteAttachment(request: ReqDeleteStudentAttachment) =
        call(userService.deleteStudentAttachment(token(), request), null, submitError) { deleted.value = it }

    fun batchesInOrganisationResponse(): LiveData<List<RespUserBatches>?> = batches
    fun fetchStudentAssignmentResponse(): LiveData<RespFetchStudentAssignment?> = assignments
    /**
     * This loader and assignmentError also report the batch request, and assignmentError the
     * submission fetch.
     */
    fun assignmentLoader(): LiveData<Boolean> = loader
    fun assignmentError(): LiveData<String> = error
    fun assignmentReportLoader(): LiveData<Boolean> = reportLoader
    fun assignmentReportError(): LiveData<String> = reportError
    fun fetchStudentAssignmentDetailsResponse(): LiveData<List<RespFetchStudentAssignmentReport>?> = report
    fun fetchStudentSubmissionResponse(): LiveData<RespFetchStudentSubmission?> = submission
    fun storeSubmissionResponse(): LiveData<RespStoreSubmission> = stored
    fun deleteStudentAttachmentResponse(): LiveData<ResponseMessage?> = deleted
    fun submissionError(): LiveData<String> = submitError

    // Cancels the calls still running when the screen goes away.
    fun disposeElements() {
        calls.forEach { it.cancel() }
        calls.clear()
    }
}
