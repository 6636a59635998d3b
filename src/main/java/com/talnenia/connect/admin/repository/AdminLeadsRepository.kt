/*
 * Forwards lead calls to the user service with a bearer header from the stored token. Unlike most
 * repositories here, it takes the organisation id from the caller instead of from preferences.
 */
package com.talnenia.connect.admin.repository

import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.leads.ReqAddMultipleLeads
import com.talnenia.connect.admin.model.leads.ReqLeads
import com.talnenia.connect.admin.model.leads.ReqUpdateLead
import com.talnenia.connect.retrofit.ApiUtils

/** Enquiry leads: list, filter by type, add one or many, update. */
class AdminLeadsRepository {
    private val service get() = ApiUtils.getUserService()
    private val auth get() = "Bearer " + Prefs.getString("token", " ")

    fun fetchLeads(orgId: String?) = service.fetchLeads(auth, ReqLeads(orgId))

    /**
     * This uses the same endpoint as fetchLeads, with the chosen lead types added to the request.
     */
    fun getFilteredLeads(orgId: String?, leadTypes: List<String>?) = service.fetchLeads(auth, ReqLeads(orgId, leadTypes))

    /**
     * Named arguments put the lead's name, contact and type into the right ReqLeads fields; the
     * same request type also serves listing.
     */
    fun addNewLead(name: String?, contact: String?, leadType: String?, orgId: String?) =
        service.addLead(auth, ReqLeads(orgId, name = name, contact = contact, leadType = leadType))

    fun addMultipleLeads(req: ReqAddMultipleLeads) = service.addMultipleLeads(auth, req)

    fun updateLead(req: ReqUpdateLead) = service.updateLead(auth, req)
}
