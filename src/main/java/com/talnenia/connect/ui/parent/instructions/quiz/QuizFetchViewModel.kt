/*
 * Wraps the legacy-quiz endpoints of a UserService; by default the service comes from ApiUtils,
 * and a caller can pass another one. Each method sends bearer() and a map body through deliver
 * with the shared calls list, and publishes into a private LiveData read through a getter. The
 * analysis methods read the attempt and quiz ids from Prefs on every call, through current().
 * getAttemptId and finishAttempt publish to the same attempt LiveData. disposeElements and
 * onCleared cancel the calls still held.
 */
package com.talnenia.connect.ui.parent.instructions.quiz

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.analysis.ChapterAnalysis
import com.talnenia.connect.data.model.analysis.DetailedAnalysis
import com.talnenia.connect.data.model.analysis.SubjectAnalysis
import com.talnenia.connect.data.model.analysis.SubtopicAnalysis
import com.talnenia.connect.data.model.quiz.QuizDetails
import com.talnenia.connect.data.model.user.SuccessResponse
import com.talnenia.connect.data.repository.bearer
import com.talnenia.connect.data.repository.cancelAll
import com.talnenia.connect.data.repository.deliver
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.Utils
import retrofit2.Call

/**
 * The legacy quiz engine's data: the quiz and its questions, a new attempt, each stored answer, the finished attempt
 * and the analyses of the current attempt (Prefs attempt_id, current_quiz_id).
 */
class QuizFetchViewModel(private val service: UserService = ApiUtils.getUserService()) : ViewModel() {
    private val calls = mutableListOf<Call<*>>()
    private val subjects = MutableLiveData<List<SubjectAnalysis>>()
    private val error = MutableLiveData<String>()
    private val quiz = MutableLiveData<QuizDetails>()
    /**
     * Set to true whether the fetch succeeds or fails, so it marks the end of loading, not
     * success.
     */
    private val quizFetched = MutableLiveData<Boolean>()
    private val quizFailure = MutableLiveData<String>()
    private val attempt = MutableLiveData<String>()
    private val attemptFailure = MutableLiveData<String>()
    private val submitted = MutableLiveData<SuccessResponse>()
    private val chapters = MutableLiveData<List<ChapterAnalysis>>()
    private val subtopics = MutableLiveData<List<SubtopicAnalysis>>()
    private val detailed = MutableLiveData<DetailedAnalysis>()

    /** The attempt started for a marketplace quiz content. */
    val attemptQuizLiveData = MutableLiveData<AttemptQuiz>()
    val attemptQuizErrorLiveData = MutableLiveData<String>()

    fun subjectAnalysis(): LiveData<List<SubjectAnalysis>> = subjects
    fun subjectAnalysisError(): LiveData<String> = error
    fun quizResult(): LiveData<QuizDetails> = quiz
    fun quizLoaded(): LiveData<Boolean> = quizFetched
    fun quizError(): LiveData<String> = quizFailure
    /** The id of an attempt just started (instructions) or just finished (quiz screen). */
    fun attemptId(): LiveData<String> = attempt
    /** A failed attempt start, answer or finish. */
    fun attemptIdError(): LiveData<String> = attemptFailure
    fun submittedResponse(): LiveData<SuccessResponse> = submitted
    fun chapterAnalysisData(): LiveData<List<ChapterAnalysis>> = chapters
    fun getSubtopicAnalysisData(): LiveData<List<SubtopicAnalysis>> = subtopics
    fun getDetailedData(): LiveData<DetailedAnalysis> = detailed

    fun fetchQuizById(quizId: String) {
        // quizFetched is set before the quiz, so quizLoaded observers are notified before
        // quizResult observers.
        service.fetchLegacyQuiz(bearer(), mapOf("quizId" to quizId)).deliver(calls, {
            quizFetched.value = true
            quiz.value = it
        }, {
            quizFetched.value = true
            quizFailure.value = it
        })
    }

    fun getAttemptId(quizId: String) {
        // The response is read as a JSON object, and only its attemptId member is used.
        service.startLegacyAttempt(bearer(), mapOf("quizId" to quizId, "orgId" to Prefs.getString("my_organization", "")))
            .deliver(calls, { attempt.value = it.get("attemptId").asString }, { attemptFailure.value = it })
    }

    /** Starts an attempt of the quiz a marketplace content holds. */
    fun getQuiz(contentId: String) {
        // This start sends the content id with the quiz id from Prefs, and no orgId. Its result
        // goes to attemptQuizLiveData rather than to attempt, so it does not reach attemptId()
        // observers.
        service.startLegacyAttempt(bearer(), mapOf("contentId" to contentId, "quizId" to Prefs.getString("current_quiz_id", "")))
            .deliver(calls, { attemptQuizLiveData.value = AttemptQuiz(it.get("attemptId").asString) },
                { attemptQuizErrorLiveData.value = it })
    }

    fun sendResponseToServer(answer: Map<String, Any?>) {
        service.storeLegacyResponse(bearer(), HashMap<String, Any>().apply {
            // Entries with null values are left out of the body. For example, {"a": 1, "b": null}
            // sends only "a".
            answer.forEach { (key, value) -> if (value != null) put(key, value) }
        }).deliver(calls, { submitted.value = it }, { attemptFailure.value = it })
    }

    /** Finishes the current attempt; its id is published once the server has scored it. */
    fun finishAttempt(utils: Utils) {
        // Unlike the analysis calls, this takes the ids from the Utils passed in rather than from
        // Prefs.
        service.finishLegacyAttempt(bearer(), mapOf("attemptId" to utils.currentAttemptId, "quizId" to utils.currentQuizId))
            .deliver(calls, { attempt.value = it.get("attemptId").asString }, { attemptFailure.value = it })
    }

    fun getSubjectAnalysis() {
        // The four analysis requests share the error LiveData read through subjectAnalysisError().
        service.getAttemptSubjectAnalysis(bearer(), current()).deliver(calls, { subjects.value = it }, { error.value = it })
    }

    fun getChapterAnalysis() {
        service.getLegacyChapterAnalysis(bearer(), current()).deliver(calls, { chapters.value = it }, { error.value = it })
    }

    fun getSubtopicAnalysis() {
        service.getLegacySubtopicAnalysis(bearer(), current()).deliver(calls, { subtopics.value = it }, { error.value = it })
    }

    fun getDetailedAnalysis() {
        service.getLegacyDetailedAnalysis(bearer(), current()).deliver(calls, { detailed.value = it }, { error.value = it })
    }

    /**
     * Read at call time, so each analysis request uses whatever attempt_id and current_quiz_id are
     * stored at that moment.
     */
    private fun current(): Map<String, Any> = mapOf(
        "attemptId" to Prefs.getString("attempt_id", ""), "quizId" to Prefs.getString("current_quiz_id", "")
    )

    fun disposeElements() = calls.cancelAll()

    override fun onCleared() = calls.cancelAll()

    /**
     * Holds the attempt id returned for a marketplace content, kept apart from the plain attempt
     * id.
     */
    class AttemptQuiz(val attemptId: String)
}
