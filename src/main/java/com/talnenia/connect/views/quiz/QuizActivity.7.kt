package com.talnenia.connect.views.quiz

import android.app.Dialog
import android.content.Intent
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.quiz.AnswersType
import com.talnenia.connect.model.quiz.DataItem
import com.talnenia.connect.model.quiz.ReqStoreQuizAnswer
import com.talnenia.connect.model.quiz.RespStoreQuizAnswer
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.utils.zoomwebview.ZoomWebViewActivity
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QuizActivity : AppCompatActivity() {

    private lateinit var countDownTimer: CountDownTimer
    var currentPos: Int = 0
    private var minutes: Long = 0
    lateinit var respData: List<DataItem>
    private var startTym: Long = 0
    private var timeBelow5: Boolean = false
    private val userService = ApiUtils.userService
    var countHashMap: HashMap<String, Any> = HashMap()
    var answerMap: HashMap<String, AnswersType> = HashMap()

    /*
    * Opens the question body of the given position in the zoomable web view
    * */
    private fun showQuestionZoom(position: Int) {
        val intent = Intent(this, ZoomWebViewActivity::class.java)
        // Both extras are force-unwrapped, so a question without a body or isLatex flag throws
        // here.
        intent.putExtra("web view zoom", respData[position].body!!)
        intent.putExtra("isLatex", respData[position].isLatex!!)
        startActivity(intent)
    }

    /*
    * Sends the answer of the current question and updates its status from the server reply
    * */
    fun postResponse(position: Int) {
        val token = "Bearer " + Prefs.getString("token", " ")
        var options = ArrayList<String>()
        val answer = ReqStoreQuizAnswer()
        var numericAnswer = ""
        when (respData[currentPos].questionType) {
            "SCQ" -> {
                // A question with no stored answer is sent with an empty options list and an empty
                // answer string.
                if (answerMap.isNotEmpty() && answerMap[respData[currentPos].id] != null) {
                    if (answerMap[respData[currentPos].id]!!.answer != null) {
                        options = answerMap[respData[currentPos].id]!!.answer as ArrayList<String>
                    }
                }
                answer.answer = ""
                answer.attemptId = getUtils().currentAttemptId
                answer.questionId = respData[currentPos].id
                answer.questionType = respData[currentPos].questionType
                // Whole seconds since startTym, truncated, e.g. 4,900 ms is sent as 4.
                answer.responseTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTym)
                answer.quizId = getUtils().currentQuizId
                answer.options = options
            }
            "MCQ" -> {
                if (answerMap.isNotEmpty() && answerMap[respData[currentPos].id] != null) {
                    if (answerMap[respData[currentPos].id]!!.answer != null) {
                        options = answerMap[respData[currentPos].id]!!.answer as ArrayList<String>
                    }
                }
                answer.answer = ""
                answer.attemptId = getUtils().currentAttemptId
                answer.questionId = respData[currentPos].id
                answer.questionType = respData[currentPos].questionType
                answer.responseTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTym)
                answer.quizId = getUtils().currentQuizId
                answer.options = options
            }
            "Numeric" -> {
                if (answerMap[respData[currentPos].id] != null) {
                    if (answerMap[respData[currentPos].id]!!.answer != null) {
                        // Numeric questions send only the first stored entry as the answer text
                        // and keep options empty.
                        numericAnswer = answerMap[respData[currentPos].id]!!.answer!![0]
                    }
                }
                answer.answer = numericAnswer
                answer.attemptId = getUtils().currentAttemptId
                answer.questionId = respData[currentPos].id
                answer.questionType = respData[currentPos].questionType
                answer.responseTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTym)
                answer.quizId = getUtils().currentQuizId
                answer.options = options
            }
        }
        Log.i("req", answer.toString())
        userService.storeQuizAnswer(token, answer).enqueue(object : Callback<RespStoreQuizAnswer> {
            override fun onResponse(call: Call<RespStoreQuizAnswer>, response: Response<RespStoreQuizAnswer>) {
                if (response.code() == 200) {
                    Log.i("success", "success")
                } else if (response.code() == 426) {
                    // attempt limit of the section reached
                    if (answerMap[respData[position].id] != null) {
                        answerMap[respData[position].id]!!.status = 0
                    }
                    if (respData[currentPos].sectionType != null) {
                        // countHashMap values are either an Int limit for the whole section or a
                        // map from question type to an Int limit; a section type takes precedence
                        // over the subject.
                        val sectionCount = countHashMap[respData[currentPos].sectionType!!._id]
                        if (sectionCount != null) {
                            if (sectionCount is Int) {
                                showDialog("You can only attempt " + sectionCount + "  questions in this section. To attempt this question, please clear answer from attempted questions in this section and re-attempt.")
                            } else if (sectionCount is HashMap<*, *>) {
                                val typeCount = sectionCount[respData[currentPos].questionType]
                                if (typeCount != null) {
                                    showDialog("You can only attempt " + (typeCount as Int) + "  questions in this section. To attempt this question, please clear answer from attempted  questions in this section and re-attempt.")
                                }
                            }
                        }
                    } else {
                        val subjectCount = countHashMap[respData[currentPos].subject!!._id]
                        if (subjectCount != null) {
                            if (subjectCount is Int) {
                                showDialog("You can only attempt " + subjectCount + "  questions in this section. To attempt this question, please clear answer from attempted questions in this section and re-attempt.")
                            } else if (subjectCount is HashMap<*, *>) {
                                val typeCount = subjectCount[respData[currentPos].questionType]
                                if (typeCount != null) {
                                    showDialog("You can only attempt " + (typeCount as Int) + "  questions in this section. To attempt this question, please clear answer from attempted  questions in this section and re-attempt.")
                                }
                            }
                        }
                    }
                } else if (answerMap[respData[position].id] != null) {
                    if (answerMap[respData[position].id]!!.answer!!.isNotEmpty()) {
                        answerMap[respData[position].id]!!.status = 2
                    } else {
                        answerMap[respData[position].id]!!.status = 0
                    }
                }
            }

            override fun onFailure(call: Call<RespStoreQuizAnswer>, t: Throwable) {
                Log.i("hgfs", "kjhcbsa")
                // A failed call updates status the same way as a non-200, non-426 reply.
                if (answerMap[respData[position].id] != null) {
                    if (answerMap[respData[position].id]!!.answer!!.isNotEmpty()) {
                        answerMap[respData[position].id]!!.status = 2
                    } else {
                        answerMap[respData[position].id]!!.status = 0
                    }
                }
            }
        })
    }

    fun startQuizTimer() {
        // Converts the stored minutes to milliseconds in place before the timer starts, e.g. 30
        // becomes 1,800,000, so the field holds milliseconds from here on.
        minutes *= 60000
        countDownTimer = object : CountDownTimer(minutes, 1000) {
            override fun onFinish() {
                quizTimeOver()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Keeps the remaining milliseconds of the current tick.
                millisec = millisUntilFinished
                // Seconds left over after whole minutes, e.g. 125,000 ms gives 125 - 120 = 5,
                // shown as "2 min:5 sec".
                val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                findViewById<TextView>(com.connect.talnenia.R.id.tvTimer).text = "" + String.format(
                    "%d min:%d sec",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                    seconds
                )
                // toMinutes rounds down, so this fires from 4:59 on; timeBelow5 makes the colour
                // change and the message happen once only.
                if (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) < 5 && !timeBelow5) {
                    findViewById<TextView>(com.connect.talnenia.R.id.tvTimer)
                        .setTextColor(ContextCompat.getColor(this@QuizActivity, R.color.incorrect_color))
                    getUtils().showMessage("Quiz is about to finish")
                    timeBelow5 = true
                }
            }
        }.start()
    }

    private fun quizTimeOver() {
        val timeoutDialog = Dialog(this)
        timeoutDialog.setContentView(R.layout.dialog_quiz_submit)
        // Dismissed before finishQuiz so the dialog does not outlive the activity.
        timeoutDialog.findViewById<View>(R.id.dialog_timeout_quiz_btn_submit).setOnClickListener {
            timeoutDialog.dismiss()
            finishQuiz()
        }
        timeoutDialog.setCancelable(false)
        // A dialog must not be shown on a finishing activity; it is not cancelable, so the submit
        // button is the only way out.
        if (!isFinishing) {
            timeoutDialog.setCancelable(false)
            timeoutDialog.show()
        }
    }
}
