package com.talnenia.connect.model.marketplace

import java.io.Serializable

/** Counts of what a course package holds; sent to the course details screen as an extra. */
data class Summary(
    val files: Int?,
    val liveClasses: Int?,
    val quizzes: Int?,
    val sections: Int?,
    val videos: Int?
) : Serializable
