/*
 * Wraps each revamped quiz endpoint of UserService in one method. Every method but
 * fetchQuizQuestionsPublicly adds a bearer header, built from the token in Prefs at the moment of
 * the call, so a token stored after the repository was created is still used. The service's result
 * goes back unchanged. QuizViewModel enqueues the Retrofit calls and subscribes to fetchOrgCourses
 * as an Rx stream.
 */
package com.talnenia.connect.quizrevamp.repository

import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.enquiry.ReqFetchOrgCourses
import com.talnenia.connect.quiz.model.create.ReqSetQuizInfo
import com.talnenia.connect.quizrevamp.model.create.ReqAddQuestion
import com.talnenia.connect.quizrevamp.model.create.ReqCreateQuizTag
import com.talnenia.connect.quizrevamp.model.create.ReqUpdateQuizTiming
import com.talnenia.connect.quizrevamp.model.student.ReqQuizAttempt
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/** The quiz server calls of the revamped quizzes: lists, attempts, analyses, and creating and publishing quizzes. */
class QuizRepository(private val service: UserService = ApiUtils.getUserService()) {

    /**
     * Read on each call; with no token stored the header becomes "Bearer" followed by a blank
     * token.
     */
    private fun bearer() = "Bearer " + Prefs.getString("token", " ")

    fun fetchQuizList(map: Map<String, Any>) = service.fetchQuizList(bearer(), map)

    /**
     * The three arguments travel as one map under the keys id, student and settings.
     */
    fun fetchQuizQuestions(id: Long, student: Boolean, withSettings: Boolean) =
        service.fetchRevampQuizQuestions(bearer(), mapOf("id" to id, "student" to student, "settings" to withSettings))

    /**
     * The only call sent without a bearer header.
     */
    fun fetchQuizQuestionsPublicly(id: Long) = service.fetchRevampQuizQuestionsPublicly(mapOf("id" to id))

    fun getAttemptStatus(quizId: Long) = service.getRevampAttemptStatus(bearer(), mapOf("quizId" to quizId))

    /**
     * source travels next to the request body, not inside it.
     */
    fun attemptQuiz(req: ReqQuizAttempt, source: String) = service.attemptRevampQuiz(bearer(), source, req)

    fun quizShow(attemptId: Long) = service.showRevampAttempt(bearer(), mapOf("attemptId" to attemptId))

    fun fetchQuizAnalysis(attemptId: Long) = service.fetchRevampQuizAnalysis(bearer(), mapOf("attemptId" to attemptId))

    fun fetchListOfAttempts(quizId: Long) = service.fetchRevampAttempts(bearer(), mapOf("quizId" to quizId))

    fun downloadQuizSolution(params: Map<String, Any>) = service.downloadRevampQuizSolution(bearer(), params)

    /**
     * The organisation id is read from Prefs on each call.
     */
    fun fetchOrgCourses() =
        service.fetchLinkedCoursesInOrg(bearer(), ReqFetchOrgCourses(Prefs.getString("my_organization", "")))

    fun setQuizInfo(req: ReqSetQuizInfo) = service.setRevampQuizInfo(bearer(), req)

    /**
     * name goes as a plain-text part next to the file part.
     */
    fun uploadBulkQuestions(part: MultipartBody.Part, name: String) =
        service.uploadRevampQuestions(bearer(), RequestBody.create(MediaType.parse("text/plain"), name), part)

    fun fetchQuizTags(map: Map<String, Any>) = service.fetchRevampQuizTags(bearer(), map)

    fun createQuizTags(req: ReqCreateQuizTag) = service.createRevampQuizTag(bearer(), req)

    fun manageQuestion(req: ReqAddQuestion) = service.manageRevampQuiz(bearer(), req)

    /**
     * The tag ids are added to the filters under "tags". Because map plus a pair keeps the pair's
     * value, any "tags" key already in filters is replaced, not merged.
     */
    fun fetchQuestionsFromBank(filters: Map<String, Any>, tags: List<Long>) =
        service.fetchRevampBankQuestions(bearer(), filters + ("tags" to tags))

    fun updateQuizTiming(req: ReqUpdateQuizTiming) = service.updateRevampQuizTiming(bearer(), req)
}
