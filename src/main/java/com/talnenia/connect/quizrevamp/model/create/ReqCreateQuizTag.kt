/*
 * The body that QuizRepository.createQuizTags sends to create a quiz tag.
 */
package com.talnenia.connect.quizrevamp.model.create

class ReqCreateQuizTag {
    var name: String? = null
    var orgId: String? = null
    var courseIds: ArrayList<String>? = null
    var granularity: Long? = null
    var parentTagId: Long? = null
}
