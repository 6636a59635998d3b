/*
 * Builds the calls for the pending student and parent requests and for assigning a batch. Each
 * method puts the organisation id from preferences into a request body and passes it, with a
 * bearer header, to the user service. It returns whatever that service returns, so the caller
 * decides when the call runs.
 */
package com.talnenia.connect.admin.repository

import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.main.ReqAdminQuery
import com.talnenia.connect.admin.model.pendingrequest.ReqPendingRequest
import com.talnenia.connect.retrofit.ApiUtils

/** Students asking to join the institute, and parents asking to be linked to a student. */
class PendingRequestsRepository {
    /**
     * These three are getters, read again on every call, so a token or organisation changed in
     * preferences applies to the next request.
     */
    private val service get() = ApiUtils.getUserService()
    private val auth get() = "Bearer " + Prefs.getString("token", " ")
    private val orgId get() = Prefs.getString("my_organization", "")

    fun fetchStudentRequests(pending: Boolean) =
        service.fetchStudentPendingRequests(auth, ReqPendingRequest(orgId, pending = pending))

    /** action is approve, reject or restore. */
    fun studentAction(action: String, userId: String?, isAll: Boolean) =
        service.studentPendingRequestAction(auth, action, ReqPendingRequest(orgId, userId = userId, isAll = isAll))

    fun fetchParentRequests(pending: Boolean) =
        service.fetchParentPendingRequests(auth, ReqPendingRequest(orgId, pending = pending))

    /**
     * Takes the same body as studentAction, plus parentId next to userId, so the action names both
     * sides of the link.
     */
    fun parentAction(action: String, parentId: String?, userId: String?, isAll: Boolean) =
        service.parentPendingRequestAction(auth, action, ReqPendingRequest(orgId, userId = userId, parentId = parentId, isAll = isAll))

    fun fetchAllBatches() = service.fetchRequestBatches(auth, ReqAdminQuery(orgId))

    /**
     * Sends the organisation, user and batch ids in one body; null ids are passed on as given.
     */
    fun assignBatchToUser(batchId: String?, userId: String?) =
        service.assignBatchToUser(auth, ReqPendingRequest(orgId, userId = userId, batchId = batchId))
}
