package com.talnenia.connect.quizrevamp.model.display

/** One page of quizzes of a batch in one state. */
class RespQuizList {
    val data: List<DataItem>? = null
    var total: Int = 0
}
