/*
 * Reads and stores the admin's app feedback through the user service, with a bearer header and
 * organisation id read from preferences on each call.
 */
package com.talnenia.connect.admin.repository

import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.feedback.ReqAdminFeedback
import com.talnenia.connect.admin.model.feedback.ResponsesItem
import com.talnenia.connect.retrofit.ApiUtils

/** The admin's feedback on the app: the questions to ask, and the answers given. */
class AdminFeedbackRepository {
    private val service get() = ApiUtils.getUserService()
    private val auth get() = "Bearer " + Prefs.getString("token", " ")
    private val orgId get() = Prefs.getString("my_organization", "")

    fun fetchAdminFeedbackV2() = service.fetchAdminFeedbackV2(auth, ReqAdminFeedback(orgId))

    /**
     * The responses list is placed as one value in a String-to-Any map next to orgId.
     */
    fun storeAdminFeedbackV2(responses: List<ResponsesItem>) = service.storeAdminFeedbackV2(
        auth, hashMapOf<String, Any>("orgId" to orgId, "responses" to responses)
    )

    /**
     * The body is sent as given; unlike the other two calls, orgId is not filled in here.
     */
    fun submitFeedback(body: ReqAdminFeedback) = service.submitAdminFeedback(auth, body)
}
