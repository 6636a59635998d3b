package com.talnenia.connect.views.assignment.model

/**
 * Answer to a stored homework submission: the id of the submission the files were added to.
 */
class RespStoreSubmission(
    var submission_id: String? = null,
    var message: String? = null
)
