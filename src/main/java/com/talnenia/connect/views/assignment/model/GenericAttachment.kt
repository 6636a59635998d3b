package com.talnenia.connect.views.assignment.model

/**
 * One file of an assignment or of a submission, in the one shape the attachment list shows.
 */
class GenericAttachment(
    var _id: String? = null,
    var name: String? = null,
    var url: String? = null
)
