/*
 * Carries only the organisation id, under the key org.
 */
package com.talnenia.connect.admin.model.enquiry

data class ReqFetchEnquiry(
    var org: String? = null
)
