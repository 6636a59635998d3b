/*
 * Carries an enquiry's text, type, comments and Int status, with a Detail of the person concerned.
 */
package com.talnenia.connect.admin.model.enquiry

data class ReqStoreEnquiry(
    var enquiryType: String? = null,
    var comments: String? = null,
    var details: Detail? = null,
    var enquiry: String? = null,
    var org: String? = null,
    var status: Int? = null
)
