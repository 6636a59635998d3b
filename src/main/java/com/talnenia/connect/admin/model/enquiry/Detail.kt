package com.talnenia.connect.admin.model.enquiry

/** The person an enquiry is about; course holds the chosen course's id. */
data class Detail(
    var parentName: String? = null,
    var phone: String? = null,
    var city: String? = null,
    var address: String? = null,
    var name: String? = null,
    var course: String? = null,
    var institute: String? = null,
    var state: String? = null,
    var studentClass: String? = null,
    var email: String? = null,
    var parentPhone: String? = null
)
