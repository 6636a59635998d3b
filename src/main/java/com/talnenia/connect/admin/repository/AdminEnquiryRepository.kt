/*
 * Passes each enquiry request object to its user-service endpoint with a bearer header rebuilt
 * from the stored token on every call. No organisation id is read here; whatever the request
 * objects carry is what is sent, and results are returned as the service gives them.
 */
package com.talnenia.connect.admin.repository

import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.enquiry.ReqDeleteEnquiry
import com.talnenia.connect.admin.model.enquiry.ReqFetchEnquiry
import com.talnenia.connect.admin.model.enquiry.ReqFetchOrgCourses
import com.talnenia.connect.admin.model.enquiry.ReqSendSms
import com.talnenia.connect.admin.model.enquiry.ReqStoreEnquiry
import com.talnenia.connect.retrofit.ApiUtils

/** Enquiries from prospective students: list, add, delete, and a text message to the enquirer. */
class AdminEnquiryRepository {
    private val service get() = ApiUtils.getUserService()
    private val auth get() = "Bearer " + Prefs.getString("token", " ")

    fun fetchEnquiries(req: ReqFetchEnquiry) = service.fetchEnquiries(auth, req)

    fun storeEnquiry(req: ReqStoreEnquiry) = service.storeEnquiry(auth, req)

    fun deleteEnquiry(req: ReqDeleteEnquiry) = service.deleteEnquiry(auth, req)

    fun sendSms(req: ReqSendSms) = service.sendEnquirySms(auth, req)

    /**
     * Organisation courses come from the service's linked-courses call.
     */
    fun fetchOrgCourses(req: ReqFetchOrgCourses) = service.fetchLinkedCoursesInOrg(auth, req)
}
