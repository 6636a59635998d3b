/*
 * The body updateQuizTiming sends: a quiz id, an action and batch timings.
 */
package com.talnenia.connect.quizrevamp.model.create

class ReqUpdateQuizTiming {
    var id: Long? = null
    var action: String? = null
    var batchTimings: ArrayList<BatchTimingsItem>? = null
}
