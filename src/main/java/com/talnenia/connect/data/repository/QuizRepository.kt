package com.talnenia.connect.data.repository

import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.event.ReqViewEvents
import com.talnenia.connect.model.batch.ReqUserBatches
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService

/** The student's batches, their quizzes, past attempts, the daily streak and the institute's events. */
class QuizRepository(private val service: UserService = ApiUtils.getUserService()) {

    fun getBatches(orgId: String) = service.fetchBatchByOrgId(bearer(), ReqUserBatches().apply {
        this.orgId = orgId
        userId = Prefs.getString("user_id", "")
    })

    /** The quizzes of a batch that can be taken now. */
    fun getQuizzesOfBatch(batchId: String) = service.fetchQuizList(bearer(), mapOf(
        "quizState" to "ongoing", "orgId" to Prefs.getString("my_organization", ""), "batchId" to batchId,
        "page" to 1, "limit" to 100
    ))

    fun getAttempts(quizId: String) = service.getArchiveAttempts(bearer(), mapOf("quizId" to quizId))

    fun storeStreak() = service.storeStreak(bearer(), mapOf("orgId" to Prefs.getString("my_organization", "")))

    fun getEvents() = service.viewEvents(bearer(), ReqViewEvents(Prefs.getString("my_organization", "")))
}
