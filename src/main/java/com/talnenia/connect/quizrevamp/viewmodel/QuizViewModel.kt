package com.talnenia.connect.quizrevamp.viewmodel

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonParser
import com.talnenia.connect.model.ResponseMessage
import com.talnenia.connect.quiz.model.create.ReqSetQuizInfo
import com.talnenia.connect.quiz.model.create.RespFetchOrgCourses
import com.talnenia.connect.quizrevamp.model.analysis.RespListOfAttempts
import com.talnenia.connect.quizrevamp.model.analysis.RespQuizAnalysis
import com.talnenia.connect.quizrevamp.model.analysis.RespQuizSolution
import com.talnenia.connect.quizrevamp.model.create.ReqAddQuestion
import com.talnenia.connect.quizrevamp.model.create.ReqCreateQuizTag
import com.talnenia.connect.quizrevamp.model.create.ReqUpdateQuizTiming
import com.talnenia.connect.quizrevamp.model.create.RespCreateQuizTag
import com.talnenia.connect.quizrevamp.model.create.RespQuestionsFromBank
import com.talnenia.connect.quizrevamp.model.create.RespQuizTags
import com.talnenia.connect.quizrevamp.model.create.RespSetQuizInfo
import com.talnenia.connect.quizrevamp.model.create.RespUploadQuestions
import com.talnenia.connect.quizrevamp.model.display.RespQuizList
import com.talnenia.connect.quizrevamp.model.preview.RespQuizQuestions
import com.talnenia.connect.quizrevamp.model.student.ReqQuizAttempt
import com.talnenia.connect.quizrevamp.model.student.RespQuizAttempt
import com.talnenia.connect.quizrevamp.repository.QuizRepository
import com.talnenia.connect.quizrevamp.utils.QuizConclusionTypes
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

/**
 * The revamped quizzes: the student's lists, instructions, attempt steps and analysis, and the admin's quiz creation
 * (info, questions, tags, question bank, marking scheme, batch timings, publishing). Each call goes to the server
 * through the repository and its result is published on the main thread.
 */
class QuizViewModel(private val repository: QuizRepository) : ViewModel() {
    private val calls = mutableListOf<Call<*>>()
    private val disposables = CompositeDisposable()
    private val main = Handler(Looper.getMainLooper())

    private val quizError = MutableLiveData<String>()
    private val quizList = MutableLiveData<RespQuizList>()
    private val quizQuestions = MutableLiveData<RespQuizQuestions>()
    private val attemptStatus = MutableLiveData<RespQuizAttempt>()
    private val attemptStatusFail = MutableLiveData<Int>()
    private val attempt = MutableLiveData<RespQuizAttempt>()
    private val attemptFailure = MutableLiveData<HashMap<String, Any>>()
    private val finish = MutableLiveData<RespQuizAttempt>()
    private val finishFailure = MutableLiveData<HashMap<String, Any>>()
    private val analysis = MutableLiveData<RespQuizAnalysis>()
    private val solution = MutableLiveData<RespQuizSolution>()
    private val solutionError = MutableLiveData<String>()
    private val attempts = MutableLiveData<RespListOfAttempts>()
    private val orgCourses = MutableLiveData<RespFetchOrgCourses>()
    private val quizInfo = MutableLiveData<RespSetQuizInfo>()
    private val upload = MutableLiveData<RespUploadQuestions>()
    private val tags = MutableLiveData<RespQuizTags>()
    private val createdTag = MutableLiveData<RespCreateQuizTag>()
    private val manage = MutableLiveData<RespQuizQuestions>()
    private val bank = MutableLiveData<RespQuestionsFromBank>()
    private val timing = MutableLiveData<ResponseMessage>()

    fun quizError(): LiveData<String> = quizError
    fun respQuizListSuccess(): LiveData<RespQuizList> = quizList
    fun respQuizQuestionSuccess(): LiveData<RespQuizQuestions> = quizQuestions
    fun respAttemptStatusSuccess(): LiveData<RespQuizAttempt> = attemptStatus
    fun respAttemptStatusFail(): LiveData<Int> = attemptStatusFail
    fun respQuizAttemptSuccess(): LiveData<RespQuizAttempt> = attempt
    fun quizAttemptFailure(): LiveData<HashMap<String, Any>> = attemptFailure
    fun respQuizFinishSuccess(): LiveData<RespQuizAttempt> = finish
    fun quizFinishFailure(): LiveData<HashMap<String, Any>> = finishFailure
    fun respAttemptWiseQuizAnalysisSuccess(): LiveData<RespQuizAnalysis> = analysis
    fun quizSolutionSuccess(): LiveData<RespQuizSolution> = solution
    fun quizSolutionError(): LiveData<String> = solutionError
    fun respFetchListOfAttemptsSuccess(): LiveData<RespListOfAttempts> = attempts
    fun fetchOrgCoursesSuccess(): LiveData<RespFetchOrgCourses> = orgCourses
    fun setQuizInfoSuccess(): LiveData<RespSetQuizInfo> = quizInfo
    fun bulkUploadQuestionsSuccess(): LiveData<RespUploadQuestions> = upload
    /** The upload of a question file is how a quiz is generated from a file: one result for both screens. */
    fun autogenerateQuizSuccess(): LiveData<RespUploadQuestions> = upload
    fun respFetchTagSuccess(): LiveData<RespQuizTags> = tags
    fun respCreateQuizTagSuccess(): LiveData<RespCreateQuizTag> = createdTag
    fun addQuestionSuccess(): LiveData<RespQuizQuestions> = manage
    fun respQuestionsFromBankSuccess(): LiveData<RespQuestionsFromBank> = bank
    fun respUpdateQuizTimingSuccess(): LiveData<ResponseMessage> = timing

    fun fetchQuizList(map: HashMap<String, Any>) = run(repository.fetchQuizList(map), { quizList.value = it })

    /**
     * The quiz with its questions; student leaves out the answers, withSettings adds settings and marking scheme.
     * next marks the fetch that the instructions screen starts an attempt after.
     */
    fun fetchQuizQuestions(id: Long, student: Boolean, next: Boolean, withSettings: Boolean) =
        run(repository.fetchQuizQuestions(id, student, withSettings), { it.next = next; quizQuestions.value = it })

    fun fetchQuizQuestionsPublicly(id: Long) = run(repository.fetchQuizQuestionsPublicly(id), { quizQuestions.value = it })

    /** The student's last attempt of the quiz; a failure hands on the HTTP status (404: none yet). */
    fun getAttemptStatus(quizId: Long) =
        run(repository.getAttemptStatus(quizId), { attemptStatus.value = it }, { code, _ -> attemptStatusFail.value = code })

    /**
     * Starts an attempt (BEGIN) or records the answer at position (STORE, and the last answer before FINISH or
     * TIMEOUT). A failure carries the step, the position and errorCode: 2 when the server could not be reached.
     */
    fun attemptQuiz(req: ReqQuizAttempt, type: QuizConclusionTypes, position: Int, source: String) =
        run(repository.attemptQuiz(req, source), {
            it.quizConclusionTypes = type
            attempt.value = it
        }, { code, message ->
            attemptFailure.value = hashMapOf("quizConclusionType" to type, "errorCode" to code, "position" to position, "errorMsg" to message)
        })

    /** Finishes the attempt with every answer; a failure carries the step and errorCode as attemptQuiz does. */
    fun finishQuiz(req: ReqQuizAttempt, type: QuizConclusionTypes, source: String) =
        run(repository.attemptQuiz(req, source), {
            it.quizConclusionTypes = type
            finish.value = it
        }, { code, message ->
            finishFailure.value = hashMapOf("quizConclusionType" to type, "errorCode" to code, "errorMsg" to message)
        })

    fun quizShow(attemptId: Long) = run(repository.quizShow(attemptId), { quizQuestions.value = it })

    fun fetchQuizAnalysis(attemptId: Long) = run(repository.fetchQuizAnalysis(attemptId), { analysis.value = it })

    fun fetchListOfAttempts(quizId: Long) = run(repository.fetchListOfAttempts(quizId), { attempts.value = it })

    fun downloadQuizSolution(params: HashMap<String, Any>) =
        run(repository.downloadQuizSolution(params), { solution.value = it }, { _, message -> solutionError.value = message })

    fun fetchOrgCourses() {
        disposables.add(repository.fetchOrgCourses()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ orgCourses.value = it }, { quizError.value = it.message }))
    }

    fun setQuizInfo(req: ReqSetQuizInfo) = run(repository.setQuizInfo(req), { quizInfo.value = it })

    fun uploadBulkQuestions(part: okhttp3.MultipartBody.Part, name: String) =
        run(repository.uploadBulkQuestions(part, name), { upload.value = it })

    /** Tags matching the filters; create asks the screen to create the searched tag when none matches. */
    fun fetchQuizTags(map: HashMap<String, Any>, create: Boolean, globalSearch: Boolean) =
        run(repository.fetchQuizTags(HashMap(map)), {
            it.create = create
            it.globalSearch = globalSearch
            tags.value = it
        })

    fun createQuizTags(req: ReqCreateQuizTag) = run(repository.createQuizTags(req), { createdTag.value = it })

    fun manageQuestion(req: ReqAddQuestion) = run(repository.manageQuestion(req), { manage.value = it })

    fun fetchQuestionsFromBank(filters: HashMap<String, Any>, tags: ArrayList<Long>) =
        run(repository.fetchQuestionsFromBank(HashMap(filters), tags), { bank.value = it })

    fun updateQuizTiming(req: ReqUpdateQuizTiming) = run(repository.updateQuizTiming(req), { timing.value = it })

    fun disposeElements() {
        calls.toList().forEach { it.cancel() }
        calls.clear()
        disposables.clear()
    }

    override fun onCleared() = disposeElements()

    /**
     * Runs the call and publishes its body on the main thread; a failure goes to onError with the HTTP status (2
     * when the server could not be reached) and the server's message, or by default to quizError.
     */
    private fun <T> run(
        call: Call<T>,
        onResult: (T) -> Unit,
        onError: (Int, String) -> Unit = { _, message -> quizError.value = message }
    ) {
        calls.add(call)
        call.enqueue(object : Callback<T> {
            override fun onResponse(c: Call<T>, response: Response<T>) {
                val body = response.body()
                val message = if (response.isSuccessful && body != null) null else errorMessage(response)
                main.post {
                    calls.remove(c)
                    if (message == null) onResult(body!!) else onError(response.code(), message)
                }
            }

            override fun onFailure(c: Call<T>, t: Throwable) {
                main.post {
                    calls.remove(c)
                    if (!c.isCanceled) onError(if (t is IOException) NO_CONNECTION else 0, t.message ?: CONNECTION_LOST)
                }
            }
        })
    }

    private fun errorMessage(response: Response<*>): String = try {
        JsonParser().parse(response.errorBody()?.string().orEmpty()).asJsonObject.get("message").asString
    } catch (e: Exception) {
        "Something went wrong (${response.code()})"
    }

    companion object {
        /** The errorCode of a request that did not reach the server. */
        const val NO_CONNECTION = 2
        private const val CONNECTION_LOST = "Your internet connection seems lost or weak.Please check."
    }
}
