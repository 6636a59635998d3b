/*
 * Holds one reading entry as six nullable strings, each defaulting to empty.
 */
package com.talnenia.parentmodule.model.interestingreads

data class RespFetchInterestingReads(
    var _id: String? = "",
    var createdBy: String? = "",
    var imageUrl: String? = "",
    var orgId: String? = "",
    var redirectTo: String? = "",
    var title: String? = ""
)
