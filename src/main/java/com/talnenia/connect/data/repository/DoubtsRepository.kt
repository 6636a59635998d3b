/*
 * Builds the doubt calls on UserService, each with the signed-in user's bearer header, and returns
 * the service's result untouched for the caller to run. Calls scoped to the institute add the
 * organisation id read from preferences at call time.
 */
package com.talnenia.connect.data.repository

import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import okhttp3.MultipartBody

/** Doubts: the subjects they are asked in, asking, answering, bookmarking and uploading images. */
class DoubtsRepository(private val service: UserService = ApiUtils.getUserService()) {
    /**
     * Read on every call, not cached, so a changed organisation applies to the next request; empty
     * when none is stored.
     */
    private fun orgId() = Prefs.getString("my_organization", "")

    fun getAllSubjects() = service.getUserSubjects(bearer(), emptyMap(), mapOf("orgId" to orgId()))

    fun getChapters(subjectId: String) = service.getSubjectChapters(bearer(), mapOf("subjectId" to subjectId))

    /** "all_doubts" asks for the doubts of every subject; answerType "1" for answered ones, "2" unanswered, else all. */
    fun getDoubtsBySubject(subjectId: String, answerType: String) =
        service.getDoubtsBySubject(bearer(), mapOf("orgId" to orgId(), "subjectId" to subjectId, "answerType" to answerType))

    fun getMyDoubts() = service.getMyDoubts(bearer(), mapOf("orgId" to orgId()))

    fun getDoubtDetails(doubtId: String) = service.getDoubtDetails(bearer(), mapOf("doubtId" to doubtId))

    fun postDoubt(body: Map<String, Any>) = service.postDoubt(bearer(), body)

    fun postAnswer(body: Map<String, Any>) = service.postAnswerToDoubt(bearer(), body)

    /**
     * The stored orgId is added last, so it replaces any orgId key in the caller's map, since map
     * plus keeps the right-hand value.
     */
    fun storeBookmark(body: Map<String, Any>) = service.storeBookmark(bearer(), body + ("orgId" to orgId()))

    fun upload(part: MultipartBody.Part) = service.uploadLearningFile(bearer(), part)

    fun uploadImage(part: MultipartBody.Part?) = service.uploadFile(bearer(), part)
}
