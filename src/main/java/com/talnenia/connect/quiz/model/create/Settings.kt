package com.talnenia.connect.quiz.model.create

/** The settings a quiz is published with; attemptCount -1 allows any number of attempts. */
class Settings {
    var allowShuffle: Boolean? = false
    var autoResume: Boolean? = false
    var attemptCount: Int? = null
    var releaseSolutionAfterAttempt: Boolean? = null
    var releaseSolutionAfterQuiz: Boolean? = null
    var dontReleaseSolution: Boolean? = null
    var limitSettings: LimitSettings? = null
}

/** How many questions a student may answer: in total, per section, per type, or per section and type. */
class LimitSettings {
    var type: String? = null
    var totalQuestionWise: Int? = null
    var sectionWise: List<SectionLimit?>? = null
    var sectionQTypeWise: List<SectionQTypeLimit?>? = null
    var questionTypeWise: List<QuestionTypeLimit?>? = null
}

class SectionLimit {
    var sectionId: Long? = null
    var sectionLimit: Int? = null
}

class SectionQTypeLimit {
    var sectionId: Long? = null
    var questionTypeLimit: List<QuestionTypeLimit?>? = null
}

class QuestionTypeLimit {
    var name: String? = null
    var count: Int? = null
}
