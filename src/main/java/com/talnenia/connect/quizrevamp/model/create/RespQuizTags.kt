package com.talnenia.connect.quizrevamp.model.create

/** Tags found for a search; create and globalSearch echo what the screen asked for. */
class RespQuizTags(val data: ArrayList<DataItem>? = null) {
    var create: Boolean? = false
    var globalSearch: Boolean? = false
}
