/*
 * Shows the scores for one quiz. onCreate reads the quiz id from the launching intent, sets the
 * loading state and calls callQuizDetailApi. That method posts the id with the stored organization
 * and token. The reply arrives as an untyped body and is converted to RespNewQuizScoreList rows,
 * which QuizScoreAdapter renders; an empty result switches to the no-attempt layout. The quizid
 * field carries the id from onCreate into the request, so it must be assigned before the call.
 */
package com.talnenia.connect.views.profile

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.score.ReqQuizScoreList
import com.talnenia.connect.model.score.RespNewQuizScoreList
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QuizAttemptActivity : AppCompatActivity() {

    /**
     * Read by callQuizDetailApi when it builds the request; onCreate assigns it just before that
     * call.
     */
    var quizid = ""
    val userService: UserService = ApiUtils.getUserService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_attempt)
        findViewById<ProgressBar>(ViewIds.pbQuizScoreList).visibility = View.VISIBLE
        findViewById<RecyclerView>(ViewIds.rvQuizScoreList).visibility = View.GONE

        // The launcher must put a string under "quizid", as QuizListAdapter does; when the extra
        // is missing, the !! throws and onCreate fails.
        quizid= intent.getStringExtra("quizid")!!

        findViewById<TextView>(ViewIds.tvToolbarHeading).text = "Quiz Scores"

        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener { super.onBackPressed() }

        callQuizDetailApi()
    }

    fun callQuizDetailApi(){
        val token = "Bearer " + Prefs.getString("token", " ")
        val reqQuizList = ReqQuizScoreList()
        reqQuizList.orgId = Prefs.getString("my_organization", "")
        reqQuizList.quizId = quizid

        userService.getQuizDetailsList(token, reqQuizList).enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                if (response.code()==200){
                    // Because the body is typed Any, it is written back to JSON and parsed with a
                    // TypeToken. The TypeToken keeps the List element type that erasure would
                    // otherwise drop, so Gson builds real RespNewQuizScoreList objects.
                    val resp: List<RespNewQuizScoreList>? = Gson().fromJson(Gson().toJson(response.body()), object : TypeToken<List<RespNewQuizScoreList>>() {}.type)
                    findViewById<RecyclerView>(ViewIds.rvQuizScoreList).layoutManager = LinearLayoutManager(this@QuizAttemptActivity, LinearLayoutManager.VERTICAL, false)
                    findViewById<RecyclerView>(ViewIds.rvQuizScoreList).adapter = resp?.let {
                        QuizScoreAdapter(this@QuizAttemptActivity, it)
                    }
                    findViewById<ProgressBar>(ViewIds.pbQuizScoreList).visibility = View.GONE
                    findViewById<RecyclerView>(ViewIds.rvQuizScoreList).visibility = View.VISIBLE
                    // This is checked after the list is shown, so an empty result hides the list
                    // again and shows the no-attempt layout.
                    if (resp!!.isEmpty()){
                        findViewById<LinearLayout>(ViewIds.ll_noQuizAttempt).visibility = View.VISIBLE
                        findViewById<RecyclerView>(ViewIds.rvQuizScoreList).visibility = View.GONE
                    }
                }
            }
            override fun onFailure(call: Call<Any>, t: Throwable) {
                // A failed request only clears the progress bar; the list stays hidden and no
                // empty-state layout is shown.
                findViewById<ProgressBar>(ViewIds.pbQuizScoreList).visibility = View.GONE
            }
        })
    }
}
