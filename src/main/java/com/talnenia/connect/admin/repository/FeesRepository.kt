/*
 * Sends fee and payout-account calls with a bearer header from the stored token and the
 * organisation id from preferences. Most calls wrap their arguments in ReqAdminQuery, putting a
 * student, fee record or transaction in id. Storing, updating, pending lists and date changes take
 * typed requests, passed through as given.
 */
package com.talnenia.connect.admin.repository

import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.batch.ReqStudentsInBatch
import com.talnenia.connect.admin.model.fees.ReqBankAccount
import com.talnenia.connect.admin.model.fees.ReqModifyFeesDate
import com.talnenia.connect.admin.model.fees.ReqPendingFees
import com.talnenia.connect.admin.model.fees.ReqPendingFeesTotal
import com.talnenia.connect.admin.model.fees.ReqStoreFees
import com.talnenia.connect.admin.model.main.ReqAdminQuery
import com.talnenia.connect.retrofit.ApiUtils

/** Student fees: installments, batch-wide fees, the payout account and its approval. */
class FeesRepository {
    private val service get() = ApiUtils.getUserService()
    private val auth get() = "Bearer " + Prefs.getString("token", " ")
    /**
     * Unlike the other properties this one is public, so callers can read the same organisation id
     * the requests use. It is reread on each access.
     */
    val orgId: String get() = Prefs.getString("my_organization", "")

    fun accountApproval() = service.fetchAccountApproval(auth, ReqAdminQuery(orgId))

    fun bankAccountValidity() = service.fetchBankAccountValidity(auth, ReqAdminQuery(orgId))

    fun storeBankAccount(req: ReqBankAccount) = service.storeBankAccount(auth, req)

    fun getInstallments(studentId: String?) = service.fetchStudentInstallments(auth, ReqAdminQuery(orgId, id = studentId))

    fun deleteStudentFees(id: String?) = service.deleteStudentFees(auth, ReqAdminQuery(orgId, id = id))

    fun storeStudentFees(req: ReqStoreFees) = service.storeStudentFees(auth, req)

    /**
     * This takes the same ReqStoreFees as single-student storing and updating; only the endpoint
     * differs.
     */
    fun storeBatchFee(req: ReqStoreFees) = service.storeBatchFees(auth, req)

    fun updateStudentFees(req: ReqStoreFees) = service.updateStudentFees(auth, req)

    fun getAllBatches() = service.fetchFeeBatches(auth, ReqAdminQuery(orgId))

    /**
     * Arguments go to ReqAdminQuery by position: organisation, range, start, end, limit. The
     * defaults leave start, end and limit null, so a call with only a range sends the period
     * alone.
     */
    fun fetchFeeTransactions(range: String?, start: String? = null, end: String? = null, limit: Int? = null) =
        service.fetchStudentFeesTransactions(auth, ReqAdminQuery(orgId, range, start, end, limit))

    fun fetchTotalFeeRevenue(range: String?, start: String? = null, end: String? = null) =
        service.fetchTotalFeeRevenue(auth, ReqAdminQuery(orgId, range, start, end))

    fun getPendingStudentsFee(req: ReqPendingFees) = service.fetchPendingFees(auth, req)

    fun fetchTotalPendingFee(req: ReqPendingFeesTotal) = service.fetchPendingFeesTotal(auth, req)

    fun sendStudentFeesNotification(id: String?) = service.notifyStudentFee(auth, ReqAdminQuery(orgId, id = id))

    fun modifyFees(req: ReqModifyFeesDate) = service.modifyFeesDate(auth, req)

    /**
     * ReqStudentsInBatch carries only the batch id; no organisation id is added.
     */
    fun getBatchStudents(batchId: String?) = service.fetchFeeBatchStudents(auth, ReqStudentsInBatch(batchId))

    fun getFeeTransaction(id: String?) = service.fetchFeeTransaction(auth, ReqAdminQuery(orgId, id = id))
}
