package com.talnenia.connect.ui.parent.instructions.quiz

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.analysis.SubjectAnalysis
import com.talnenia.connect.data.repository.bearer
import com.talnenia.connect.data.repository.cancelAll
import com.talnenia.connect.data.repository.deliver
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import retrofit2.Call

/** The legacy quiz engine's data: the subject-wise analysis of the current attempt. */
class QuizFetchViewModel(private val service: UserService = ApiUtils.getUserService()) : ViewModel() {
    private val calls = mutableListOf<Call<*>>()
    private val subjects = MutableLiveData<List<SubjectAnalysis>>()
    private val error = MutableLiveData<String>()

    fun subjectAnalysis(): LiveData<List<SubjectAnalysis>> = subjects
    fun subjectAnalysisError(): LiveData<String> = error

    /** The attempt and quiz are the current ones (Prefs attempt_id, current_quiz_id). */
    fun getSubjectAnalysis() {
        service.getAttemptSubjectAnalysis(bearer(), mapOf(
            "attemptId" to Prefs.getString("attempt_id", ""), "quizId" to Prefs.getString("current_quiz_id", "")
        )).deliver(calls, { subjects.value = it }, { error.value = it })
    }

    fun disposeElements() = calls.cancelAll()

    override fun onCleared() = calls.cancelAll()
}
