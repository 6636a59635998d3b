package com.talnenia.connect.quizrevamp.model.create

/**
 * One change to a quiz: action add_question / edit_question / remove_question with questions, update_marking_scheme
 * with markingScheme, or quiz (publish with settings).
 */
class ReqAddQuestion {
    var id: Long? = null
    var action: String? = null
    var questions: ArrayList<Question>? = null
    var markingScheme: ArrayList<OverAllMarkingScheme>? = null
    var quiz: Quiz? = null
}
