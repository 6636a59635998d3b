package com.talnenia.connect.ui.parent

import com.google.gson.JsonArray
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.repository.QuizRepository
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.persistance.local.Database
import org.robolectric.RuntimeEnvironment
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.ui.parent.dashboard.QuizViewModel
import com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel
import com.talnenia.connect.utils.DetectHtml
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind
import org.koin.dsl.module.module
import org.koin.standalone.StandAloneContext

/** The student's session (LearningSession) plus the legacy quiz, analysis and archive definitions. */
object LegacySession {
    fun signIn() {
        LearningSession.signIn()
        StandAloneContext.loadKoinModules(module {
            definitions.add(BeanDefinition("", QuizFetchViewModel::class, Kind.Factory, definition = { QuizFetchViewModel() }))
            definitions.add(BeanDefinition("", QuizViewModel::class, Kind.Factory, definition = { QuizViewModel(QuizRepository()) }))
            definitions.add(BeanDefinition("", DetectHtml::class, Kind.Single, definition = { DetectHtml() }))
            val database = Database(RuntimeEnvironment.getApplication())
            definitions.add(BeanDefinition("", ApplicationDao::class, Kind.Single, definition = { ApplicationDao(database) }))
        })
    }

    /**
     * A finished attempt of the seeded legacy quiz lquiz-1, answered as a student would through the engine's calls:
     * MCQ right, SCQ wrong, Numeric right, the passage's first sub-question right and its second left out.
     * It becomes the current attempt (Prefs attempt_id, current_quiz_id).
     */
    fun finishedAttempt(): String {
        val service = ApiUtils.getUserService()
        val token = "Bearer " + Prefs.getString("token", "")
        val attemptId = service.startLegacyAttempt(token, mapOf("quizId" to "lquiz-1")).execute().body()!!.get("attemptId").asString
        fun answer(question: String, type: String, vararg options: String, typed: String? = null) {
            val body = hashMapOf<String, Any>("attemptId" to attemptId, "questionId" to question, "questionType" to type,
                "responseTime" to 20, "quizId" to "lquiz-1", "options" to JsonArray().apply { options.forEach { add(it) } })
            typed?.let { body["answer"] = it }
            service.storeLegacyResponse(token, body).execute().body()!!
        }
        answer("lq-1", "MCQ", "lq-1-a", "lq-1-c")
        answer("lq-2", "SCQ", "lq-2-a")
        answer("lq-3", "Numeric", typed = "10")
        answer("lq-4-1", "SCQ", "lq-4-1-a")
        service.finishLegacyAttempt(token, mapOf("attemptId" to attemptId)).execute()
        Prefs.putString("attempt_id", attemptId)
        Prefs.putString("current_quiz_id", "lquiz-1")
        return attemptId
    }
}
