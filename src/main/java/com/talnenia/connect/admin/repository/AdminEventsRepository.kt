/*
 * Sends event calls with a bearer header and the stored organisation id, both read afresh on each
 * call.
 */
package com.talnenia.connect.admin.repository

import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.event.ReqViewEvents
import com.talnenia.connect.retrofit.ApiUtils

/** The organisation's events: list, create (once or recurring), delete. */
class AdminEventsRepository {
    private val service get() = ApiUtils.getUserService()
    private val auth get() = "Bearer " + Prefs.getString("token", " ")
    private val orgId get() = Prefs.getString("my_organization", "")

    fun fetchEvents() = service.fetchAdminEvents(auth, ReqViewEvents(orgId))

    /**
     * Only non-null entries are copied into a non-null map, and orgId is added last, so it
     * replaces any orgId the caller gave. For example, {title=Exam, endDate=null} is sent as
     * {title=Exam, orgId=<stored org>}. The caller's map is left as it was.
     */
    fun createEvent(event: HashMap<String, Any?>) = service.createAdminEvent(auth, HashMap<String, Any>().apply {
        event.forEach { (key, value) -> if (value != null) put(key, value) }
        put("orgId", orgId)
    })

    fun deleteEvent(eventId: String) = service.deleteAdminEvent(auth, hashMapOf("eventId" to eventId, "orgId" to orgId))
}
