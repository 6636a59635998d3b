package com.talnenia.connect.admin.model.quiz

import java.io.Serializable

/** One student's result in a quiz report. */
data class RespQuizReportItem(
    val userId: String? = null,
    val name: String? = null,
    val phone: String? = null,
    val totalMarks: Double? = null
) : Serializable
