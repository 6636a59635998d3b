/*
 * Reply models of an attempt's analysis: overall marks and counts, per-difficulty counts and
 * per-section results.
 */
package com.talnenia.connect.quizrevamp.model.analysis

/** The analysis of a finished attempt, computed by the server from the stored answers. */
class RespQuizAnalysis(val message: String? = null, val data: AnalysisData? = null)

/**
 * questionDownloadable defaults to false when the key is missing, because all parameters have
 * defaults.
 */
class AnalysisData(
    val overview: Overview? = null,
    val difficulty: Difficulty? = null,
    val sections: ArrayList<Sections>? = null,
    val questionDownloadable: Boolean? = false
)

/**
 * Fields start at zero, so a key missing from the JSON reads as 0 rather than null.
 */
class Overview {
    var marksObtained: Float? = 0f
    var totalMarks: Float? = 0f
    var totalQuestions: Int? = 0
    var correctCount: Int? = 0
    var incorrectCount: Int? = 0
    var unattemptedCount: Int? = 0
    var totalTimeTaken: Long? = 0
}

class Difficulty {
    var easy: DifficultyCount? = null
    var medium: DifficultyCount? = null
    var hard: DifficultyCount? = null
}

/**
 * The correct answers out of totalQuestion for one difficulty level.
 */
class DifficultyCount {
    var totalQuestion: Int? = 0
    var correct: Int? = 0
}
