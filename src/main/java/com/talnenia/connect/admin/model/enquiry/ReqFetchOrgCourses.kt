/*
 * Carries only an org id, the same shape as ReqFetchEnquiry.
 */
package com.talnenia.connect.admin.model.enquiry

data class ReqFetchOrgCourses(
    var org: String? = null
)
