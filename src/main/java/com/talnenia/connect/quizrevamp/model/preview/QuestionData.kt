package com.talnenia.connect.quizrevamp.model.preview

import java.io.Serializable

/**
 * A question of a quiz as an attempt, a preview or the bank shows it. selectedOptIds and numericAnswer hold the
 * student's answer; isAttempted and result are set by the server once the attempt is graded.
 */
class QuestionData : Serializable {
    var quizQuestionId: Long? = null
    var questionId: Long? = null
    var sectionId: Long? = 0
    var sectionName: String? = ""
    var type: String? = null
    var body: String? = null
    var passageBody: String? = ""
    var isLatex: Boolean = false
    var difficulty: Int? = null
    var options: List<OptionsItem>? = null
    var answerDescription: String? = null
    var selectedOptIds: ArrayList<Any>? = arrayListOf()
    var numericAnswer: String? = ""
    var isAttempted: Boolean? = false
    var result: String? = null
    var marksObtained: Float? = null
    var score: Float? = null
    var duration: Long? = null
    var markingScheme: com.talnenia.connect.quizrevamp.model.create.MarkingScheme? = null
    var tags: List<com.talnenia.connect.quizrevamp.model.create.DataItem>? = null
}
