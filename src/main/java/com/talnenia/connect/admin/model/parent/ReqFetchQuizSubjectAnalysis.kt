/*
 * Names one attempt of one quiz within an institute, for its subject analysis.
 */
package com.talnenia.connect.admin.model.parent

data class ReqFetchQuizSubjectAnalysis(
    var orgId: String? = null,
    var quizId: String? = null,
    var attemptId: String? = null
)
