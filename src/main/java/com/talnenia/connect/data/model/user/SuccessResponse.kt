package com.talnenia.connect.data.model.user

/** The server's answer to a stored quiz response: the question it stored. */
class SuccessResponse {
    var success: Boolean = false
    var message: String = ""
    var questionId: String = ""
}
