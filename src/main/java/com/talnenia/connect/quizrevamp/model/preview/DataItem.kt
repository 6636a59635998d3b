package com.talnenia.connect.quizrevamp.model.preview

import com.talnenia.connect.quiz.model.create.Settings
import com.talnenia.connect.quizrevamp.model.settings.RespMarkingScheme
import java.io.Serializable

/**
 * A quiz with its questions (quizData for its authors, each item carrying questionData; attemptData for an attempt),
 * its instructions, duration in seconds, settings and marking scheme.
 */
class DataItem : Serializable {
    var id: Long? = null
    var name: String? = null
    var instructions: List<String>? = null
    var duration: Long? = null
    var settings: Settings? = null
    var markingScheme: RespMarkingScheme? = null
    var quizData: List<DataItem>? = null
    var attemptData: List<QuestionData>? = null
    var questionData: QuestionData? = null
    var isLatex: Boolean? = false
    var type: String? = null
    var sectionData: SectionData? = null
}
