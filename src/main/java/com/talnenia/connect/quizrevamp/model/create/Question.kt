package com.talnenia.connect.quizrevamp.model.create

import com.talnenia.connect.quizrevamp.model.preview.OptionsItem

/** A question added to or edited in a quiz; id and quizQuestionId name the stored one when editing. */
class Question {
    var id: Long? = null
    var quizQuestionId: Long? = null
    var body: String? = null
    var type: String? = null
    var difficulty: Int? = null
    var options: ArrayList<OptionsItem>? = null
    var numericAnswer: String? = null
    var tags: ArrayList<Long>? = null
    var orgId: String? = null
    var markingScheme: MarkingScheme? = null
    var answerDescription: String? = null
}
