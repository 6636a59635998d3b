package com.talnenia.connect.quizrevamp.model.create

/** A created quiz: data is its id. */
class RespSetQuizInfo {
    var message: String? = null
    var data: String? = null
}
