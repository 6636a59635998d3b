package com.talnenia.connect.views.quiz

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.quiz.AnswersType
import com.talnenia.connect.model.quiz.ReqFinishQuiz
import com.talnenia.connect.model.quiz.ReqStoreBulkResponse
import com.talnenia.connect.model.quiz.ReqStoreQuizAnswer
import com.talnenia.connect.model.quiz.RespFinishQuiz
import com.talnenia.connect.model.quiz.RespStoreBulkResponse
import com.talnenia.connect.model.quiz.RespStoreQuizAnswer
import com.talnenia.connect.model.quiz.StoreResponseItem
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.ui.parent.analysis.QuizAnalysisActivity
import com.talnenia.connect.utils.Constants
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

// This file shows part of the class QuizActivity. This part handles quiz submission,
// the finish and exit dialogs, the offline-response interface and the small helpers around them.
// Members used here, declared in other parts:
//   private val utils: Utils
//   qod_start_tym: Long
//   respData: List<DataItem>
class QuizActivity : AppCompatActivity() {

    private lateinit var countDownTimer: CountDownTimer
    var currentPos = 0
    private var startTym: Long = 0
    private val userService = ApiUtils.userService
    var answerMap: HashMap<String, AnswersType> = HashMap()

    /**
     * The request is built from the question at currentPos. The position argument is used only to
     * update that answer's status when the call does not succeed.
     */
    fun callFinishApi(position: Int) {
        // Every request carries the stored token as a Bearer Authorization header.
        val token = "Bearer " + Prefs.getString("token", " ")

        val request = ReqFinishQuiz()
        var options: MutableList<String>

        var key_val: String

        when (respData[currentPos].questionType) {

            "Numeric" -> {
                var ansObj: AnswersType
                key_val = ""

                var optionsSQ = arrayListOf<String>()

                if (answerMap[respData[currentPos].id] != null) {
                    ansObj = answerMap[respData[currentPos].id]!!

                    if (ansObj.answer != null) {
                        // A numeric answer is sent as the first list entry in answer, with an
                        // empty options list.
                        key_val = answerMap[respData[currentPos].id]!!.answer!![0]
                    }
                }

                request.answer = key_val
                request.attemptId = utils.currentAttemptId
                request.questionId = respData[currentPos].id
                request.questionType = respData[currentPos].questionType
                // Whole seconds since startTym, truncated, so 4999 ms becomes 4.
                request.responseTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTym)
                request.quizId = utils.currentQuizId
                request.options = optionsSQ
                request.type = "mobile"
            }

            "SCQ" -> {

                var ansObj: AnswersType
                options = arrayListOf()

                if (answerMap.isNotEmpty() &&
                    answerMap[respData[currentPos].id] != null
                ) {
                    ansObj =
                        answerMap[respData[currentPos].id]!!

                    if (ansObj.answer != null) {
                        options =
                            answerMap[respData[currentPos].id]!!.answer as ArrayList<String>
                    }
                }

                // Single and multiple choice send their selections in options and leave answer
                // empty.
                request.answer = ""
                request.attemptId = utils.currentAttemptId
                request.questionId = respData[currentPos].id
                request.questionType = respData[currentPos].questionType
                request.responseTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTym)
                request.quizId = utils.currentQuizId
                request.options = options
                request.type = "mobile"

            }


            "MCQ" -> {

                var ansObj: AnswersType
                options = arrayListOf()

                if (answerMap.isNotEmpty() &&
                    answerMap[respData[currentPos].id] != null
                ) {
                    ansObj =
                        answerMap[respData[currentPos].id]!!

                    if (ansObj.answer != null) {
                        options =
                            answerMap[respData[currentPos].id]!!.answer as ArrayList<String>
                    }
                }

                request.answer = ""
                request.attemptId = utils.currentAttemptId
                request.questionId = respData[currentPos].id
                request.questionType = respData[currentPos].questionType
                request.responseTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTym)
                request.quizId = utils.currentQuizId
                request.options = options
                request.type = "mobile"


            }
        }
        userService.finishQuiz(token, request).enqueue(object : Callback<RespFinishQuiz> {
            override fun onResponse(
                call: Call<RespFinishQuiz>,
                response: Response<RespFinishQuiz>
            ) {
                if (response.code() == 200) {
                    val args = Bundle()
                    args.putString("callingactivity", "Quiz")
                    Prefs.putString("feedbacktype", "quiz")

                    val timeEnd = System.currentTimeMillis()
                    val duration = timeEnd - qod_start_tym
                    // Truncated to whole minutes before storing as Int, so 150000 ms is stored as
                    // 2.
                    val qodTime = TimeUnit.MILLISECONDS.toMinutes(duration)

                    Prefs.putInt(Constants.QOD_TIME_SPENT, qodTime.toInt())
                    Prefs.getBoolean(Constants.IS_QOD, false)

                    utils.startNewActivity(
                        this@QuizActivity,
                        args,
                        QuizAnalysisActivity::class.java
                    )
                    // Closes the quiz screen so back navigation from the analysis screen does not
                    // return to it.
                    finish()
                } else {
                    // On a non-200 reply, the answer at position is marked 2 if it holds at least
                    // one entry, else 0. finishQuiz resends only status 2 entries.
                    if (answerMap[respData[position].id] != null) {

                        if (answerMap[respData[position].id]!!.answer!!.isNotEmpty()) {

                            answerMap[respData[position].id]!!.status = 2
                        } else {
                            answerMap[respData[position].id]!!.status = 0
                        }
                    }
                    showFinishDialog("Your device is not connected to internet. If you click FINISH without connecting to internet your quiz progress will be lost.",
                        "OK", "FINISH"
                    )
                }
            }

            override fun onFailure(call: Call<RespFinishQuiz>, t: Throwable) {
                Log.i("failed", "failed")
                if (answerMap[respData[position].id] != null) {

                    if (answerMap[respData[position].id]!!.answer!!.isNotEmpty()) {

                        answerMap[respData[position].id]!!.status = 2
                    } else {
                        answerMap[respData[position].id]!!.status = 0
                    }
                }
                showFinishDialog("Your device is not connected to internet. If you click FINISH without connecting to internet your quiz progress will be lost.",
                    "OK", "FINISH"
                )
            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so it does not keep ticking after the activity is destroyed.
        countDownTimer.cancel()
    }


    /**
     * Launched from the main dispatcher, but the check itself runs on the IO dispatcher so it
     * cannot block the UI thread.
     */
    fun checkInternetStatus() {
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                checkInternetStatusCheck(this@QuizActivity)
            }
        }
    }

    /**
     * Back asks for confirmation instead of leaving at once.
     */
    override fun onBackPressed() {
        showYesNoDialog()
    }

    private fun showYesNoDialog() {
        val dialogClickListener =
            DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    DialogInterface.BUTTON_NEGATIVE -> {
                        dialog.dismiss()
                    }
                    // Yes closes the activity without sending any stored answers.
                    DialogInterface.BUTTON_POSITIVE -> {
                        dialog.dismiss()
                        finish()
                    }
                }
            }



        AlertDialog.Builder(this@QuizActivity).setMessage("Exit test.. All process would be lost?")
            .setPositiveButton("Yes", dialogClickListener)
            .setNegativeButton("No", dialogClickListener).show()
    }

    fun showFinishDialog(content: String, button_one: String, button_two: String) {
        // The dialog cannot be cancelled, so the user must pick a button. The positive button acts
        // only when labelled "Yes", and the negative only when labelled "FINISH". With the
        // "OK"/"FINISH" labels used here, OK just dismisses the dialog and FINISH closes the
        // activity without submitting.
        val builder = AlertDialog.Builder(this, R.style.AlertDialog)
        builder.setMessage(content).setCancelable(false)
            .setPositiveButton(button_one) { _, _ ->

                if (button_one.equals("Yes")) {

                    finishQuiz()
                }
            }.setNegativeButton(button_two) { _, _ ->

                if (button_two.equals("FINISH")) {

                    finish()
                }
            }

        val alert = builder.create()
        alert.show()
    }

    fun showDialog(str: String) {
        val builder = AlertDialog.Builder(this, R.style.AlertDialog)
        builder.setMessage(str).setCancelable(false).setPositiveButton("Okay") { _, _ ->
        }

        val alert = builder.create()
        alert.show()
    }

    /**
     * Collects only answers whose status is 2, which callFinishApi sets when a finish attempt
     * fails with a non-empty answer. These are resent in one bulk request before the quiz is
     * finished again.
     */
    fun finishQuiz() {
        val request = ReqStoreBulkResponse()
        val allReponse = ArrayList<StoreResponseItem>()

        for (i in 0 until respData.size) {

            if (answerMap[respData[i].id] != null) {

                if (answerMap[respData[i].id]!!.status == 2) {

                    val storeResp = StoreResponseItem()
                    var key_val = ""

                    var key: MutableList<String> = mutableListOf()
                    if (answerMap[respData[i].id]!!.answer != null) {

                        // Numeric entries send only the first list element. Other types send the
                        // whole list as options.
                        if (answerMap[respData[i].id]!!.type == "Numeric") {

                            key_val = answerMap[respData[i].id]!!.answer!![0]


                        } else {
                            key.addAll(answerMap[respData[i].id]!!.answer!!)
                            key_val = ""
                        }
                        storeResp.answer = key_val
                        storeResp.questionId = respData[i].id

                        storeResp.questionType = answerMap[respData[i].id]!!.type
                        // A status 2 entry with a non-null answer must also carry a time; the
                        // non-null assertion throws if it does not.
                        storeResp.responseTime = answerMap[respData[i].id]!!.time!!
                        storeResp.options = key

                        allReponse.add(storeResp)
                    }
                }
            }
        }
        request.attemptId = utils.currentAttemptId
        request.quizId = utils.currentQuizId
        request.storeResponse = allReponse

        // With nothing pending, the bulk store is skipped. Otherwise the finish call runs only
        // after the bulk store returns 200, so stored responses always precede the finish request.
        if (allReponse.isEmpty()) {
            callFinishApi(currentPos)
        } else {
            val token1 = "Bearer " + Prefs.getString("token", " ")

            userService.bulkStoreQuizResponse(token1, request)
                .enqueue(object : Callback<RespStoreBulkResponse> {
                    override fun onResponse(
                        call: Call<RespStoreBulkResponse>,
                        response: Response<RespStoreBulkResponse>
                    ) {
                        if (response.code() == 200) {
                            callFinishApi(currentPos)
                        } else {
                            showFinishDialog("Your device is not connected to internet. If you click FINISH without connecting to internet your quiz progress will be lost.",
                                "OK", "FINISH"
                            )
                        }

                    }

                    override fun onFailure(call: Call<RespStoreBulkResponse>, t: Throwable) {
                        showFinishDialog("Your device is not connected to internet. If you click FINISH without connecting to internet your quiz progress will be lost.",
                            "OK", "FINISH"
                        )
                    }
                })
        }
    }


    protected fun hideKeyboard(view: View) {
        val inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // A flags value of 0 hides the keyboard regardless of how it was opened.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun setStatus() {}

    /**
     * Retrofit endpoint that posts a single stored answer and returns an RxJava Observable rather
     * than a Call.
     */
    interface ListingApiService {

        @POST("attempt/response/submit")
        fun saveOfflineResponse(
            @Header("Authorization") authHeader: String,
            @Body reqStoreQuizFitb: ReqStoreQuizAnswer
        ): Observable<RespStoreQuizAnswer>
    }

}
