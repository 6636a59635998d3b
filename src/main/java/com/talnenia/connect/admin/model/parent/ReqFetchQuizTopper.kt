/*
 * Same fields as ReqFetchQuizSubjectAnalysis: the institute, the quiz and the attempt.
 */
package com.talnenia.connect.admin.model.parent

data class ReqFetchQuizTopper(
    var orgId: String? = null,
    var quizId: String? = null,
    var attemptId: String? = null
)
