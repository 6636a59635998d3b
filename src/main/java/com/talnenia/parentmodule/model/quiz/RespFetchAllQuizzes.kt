/*
 * Models quizzes grouped into completed, ongoing and upcoming lists. Every field is nullable, yet
 * defaults to an empty list, string or object.
 */
package com.talnenia.parentmodule.model.quiz

data class RespFetchAllQuizzes(
    var quizData: QuizData? = QuizData()
) {
    data class QuizData(
        var completed: List<QuizDetails>? = emptyList(),
        var ongoing: List<QuizDetails>? = emptyList(),
        var upcoming: List<QuizDetails>? = emptyList()
    ) {
        /**
         * All three lists share this one entry shape.
         */
        data class QuizDetails(
            var courseName: String? = "",
            var deletedAt: String? = "",
            var quizId: String? = "",
            var quizName: String? = "",
            var scheduleEnd: String? = "",
            var scheduleStart: String? = ""
        )
    }
}
