/*
 * Sends quiz-management calls with a bearer header and the stored organisation id. Each call's
 * arguments are packed into the general ReqAdminQuery, except publishing, which takes its own
 * request. The query's slots are reused: id holds the quiz for quiz calls and the batch when
 * listing quizzes, while the second slot, dateRange, carries a state, a batch or a student
 * depending on the call.
 */
package com.talnenia.connect.admin.repository

import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.main.ReqAdminQuery
import com.talnenia.connect.admin.model.quiz.ReqQuizPublish
import com.talnenia.connect.retrofit.ApiUtils

/** An admin's quiz after creation: its batches and schedule, unpublishing, reports. */
class AdminQuizRepository {
    private val service get() = ApiUtils.getUserService()
    private val auth get() = "Bearer " + Prefs.getString("token", " ")
    private val orgId get() = Prefs.getString("my_organization", "")

    fun getBatchByQuiz(quizId: String?) = service.fetchQuizBatches(auth, ReqAdminQuery(orgId, id = quizId))

    /**
     * The batch travels in the dateRange slot and the quiz in id.
     */
    fun unPublishQuiz(batchId: String?, quizId: String?) =
        service.unpublishQuiz(auth, ReqAdminQuery(orgId, id = quizId, dateRange = batchId))

    fun publishQuiz(req: ReqQuizPublish) = service.publishQuiz(auth, req)

    fun getQuizSummaryReport(quizId: String?) = service.fetchQuizSummaryReport(auth, ReqAdminQuery(orgId, id = quizId))

    fun getUnattemptedReport(quizId: String?) = service.fetchQuizUnattempted(auth, ReqAdminQuery(orgId, id = quizId))

    /** dateRange carries the state (ongoing, upcoming, completed, deleted, draft), id the batch. */
    fun getQuizzes(batchId: String?, state: String?) = service.fetchAdminQuizzes(auth, ReqAdminQuery(orgId, state, id = batchId))

    fun deleteQuiz(quizId: String?) = service.deleteAdminQuiz(auth, ReqAdminQuery(orgId, id = quizId))

    fun getResumeAttempts(quizId: String?) = service.fetchResumableAttempts(auth, ReqAdminQuery(orgId, id = quizId))

    /** dateRange carries the student. */
    fun resumeAttempt(quizId: String?, userId: String?) =
        service.resumeQuizAttempt(auth, ReqAdminQuery(orgId, userId, id = quizId))
}
