/*
 * Sends complaint calls to the user service with a bearer header and the organisation id, both
 * read from preferences each time a method runs, and returns the service's result unchanged.
 */
package com.talnenia.connect.admin.repository

import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.retrofit.ApiUtils

/** The complaints raised in the organisation, and the admin's replies. */
class AdminComplaintRepository {
    private val service get() = ApiUtils.getUserService()
    private val auth get() = "Bearer " + Prefs.getString("token", " ")
    private val orgId get() = Prefs.getString("my_organization", "")

    fun fetchOrgComplaints() = service.fetchOrgComplaints(auth, hashMapOf("orgId" to orgId))

    /**
     * The reply text is sent under the key "body", beside the complaint id and the organisation
     * id.
     */
    fun replyToComplaint(reply: String, complaintId: String) = service.replyToComplaint(
        auth, hashMapOf("complaintId" to complaintId, "body" to reply, "orgId" to orgId)
    )
}
