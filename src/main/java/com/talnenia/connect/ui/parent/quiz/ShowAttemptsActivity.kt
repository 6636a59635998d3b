/*
 * Shows the attempts made on one quiz. onCreate reads the quiz name and id from the launching
 * intent and asks QuizViewModel to fetch the attempts for that id. It then observes the success
 * LiveData, scoped to this activity's lifecycle. Each emitted response rebuilds the RecyclerView
 * with a fresh ShowAttemptsAdapter over that response's data.
 */
package com.talnenia.connect.ui.parent.quiz

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R as ViewIds
import com.talnenia.connect.quizrevamp.viewmodel.QuizViewModel
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.ToolbarHelper

import org.koin.android.ext.android.inject

class ShowAttemptsActivity : AppCompatActivity() {

    var quizId: Long = 0
    private val toolbarHelper: ToolbarHelper by inject()
    val userService: UserService = ApiUtils.getUserService()
    private val quizViewModel: QuizViewModel by inject()
    var quizName: String = ""

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_attempts)

        // The quizName extra must be present, since the !! throws otherwise.
        quizName = intent.getStringExtra("quizName")!!

        findViewById<TextView>(ViewIds.id.tvToolbarHeading).text = "Quiz Attempts"
        findViewById<LinearLayout>(ViewIds.id.btToolbarBack).setOnClickListener {
            super.onBackPressed()
        }

        // A missing quiz_id extra falls back to 0, and that value is still passed to
        // fetchListOfAttempts.
        quizId = intent.getLongExtra("quiz_id", 0L)
        quizViewModel.fetchListOfAttempts(quizId)
        quizViewModel.respFetchListOfAttemptsSuccess().observe(
            this,
            {
                // An empty list swaps the RecyclerView for the no-analysis placeholder, yet the
                // adapter below is still built and attached.
                if (it.data!!.isEmpty()) {
                    findViewById<LinearLayout>(ViewIds.id.ll_noQuizAnalysis).visibility = View.VISIBLE
                    findViewById<RecyclerView>(ViewIds.id.rv_show_attempts).visibility = View.GONE
                }
                findViewById<RecyclerView>(ViewIds.id.rv_show_attempts).layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                val adapter = ShowAttemptsAdapter(
                    this,
                    it.data,
                    ShowAttemptsActivityListener(this, it)
                )
                findViewById<RecyclerView>(ViewIds.id.rv_show_attempts).adapter = adapter
            }
        )
    }
}
