/*
 * Carries a list of ids whose entries, unlike the other id lists, may be null.
 */
package com.talnenia.connect.admin.model.enquiry

data class ReqDeleteEnquiry(
    var ids: List<String?>? = null
)
