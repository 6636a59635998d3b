/*
 * Lists the batches that a quiz is assigned to and lets the admin unpublish the quiz from one of
 * them. The quiz id comes from the KEY_QUIZ_ID extra that QuizActionsActivity sets. onResume asks
 * the view model for the batches each time the screen returns, and an observer swaps in a new
 * adapter on every result. The activity is the adapter's unpublish listener, so row actions are
 * forwarded to the view model and its reply is toasted.
 */
package com.talnenia.connect.admin.views.quiz.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.views.quiz.adapter.AdminQuizBatchAdapter
import com.talnenia.connect.admin.views.quiz.viewmodel.AdminQuizViewModel
import org.koin.android.ext.android.inject

class QuizBatchActivity : AppCompatActivity(), AdminQuizBatchAdapter.QuizUnpublishListener{

    private val quizViewModel: AdminQuizViewModel by inject()
    /**
     * Assigned in onCreate, which runs before onResume reads it.
     */
    private lateinit var quiId : String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_batch)

        findViewById<View>(ViewIds.toolbarEditQuiz).findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = "Quiz Batches"

        findViewById<View>(ViewIds.toolbarEditQuiz).findViewById<ImageView>(ViewIds.button_back_toolbar).setOnClickListener{
            onBackPressed()
        }

        if (intent != null){
            quiId = intent.getStringExtra(QuizActionsActivity.KEY_QUIZ_ID)!!
        }

        setupViews()
    }

    override fun onResume() {
        super.onResume()
        // A blank id skips the request, so the list stays on the empty adapter.
        if (!quiId.isBlank()){
            quizViewModel.getBatchByQuiz(quiId)
        }
    }

    private fun setupViews() {
        findViewById<RecyclerView>(ViewIds.rvQuizBatchList).layoutManager = LinearLayoutManager(this)
        // Starts with an empty adapter so the RecyclerView has one attached before any data
        // arrives.
        findViewById<RecyclerView>(ViewIds.rvQuizBatchList).adapter =
            AdminQuizBatchAdapter(this, emptyList(), this)

        // Every emission replaces the adapter outright instead of updating the existing one's
        // data.
        quizViewModel.batchbyQuizLiveData.observe(this, { batch ->
            findViewById<RecyclerView>(ViewIds.rvQuizBatchList).adapter = AdminQuizBatchAdapter(this,batch, this)
        })

        quizViewModel.batchByQuizError.observe(this, {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })

        quizViewModel.unpublishLiveData.observe(this,{
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })
    }

    override fun onQuizUnpublish(quizId: String, batchId: String) {
        // The view model takes the batch id first, so the arguments are passed in the reverse of
        // this callback's order.
        quizViewModel.unPublishQuiz(batchId,quizId)
    }
}
