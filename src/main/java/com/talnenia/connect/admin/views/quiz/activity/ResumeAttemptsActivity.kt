/*
 * Loads a quiz's unfinished attempts through AdminQuizViewModel and lists them. A row click asks
 * the view model to resume that student's attempt. Both requests report back through LiveData
 * observed here: a new attempt list rebuilds the adapter, and a resume result shows its message
 * and reloads the list. So the screen cycles through request, result and reload until it closes,
 * and errors from either call arrive on the shared quizListError.
 */
package com.talnenia.connect.admin.views.quiz.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.quiz.OngoingItem
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.quiz.adapter.ResumeAttemptsAdapter
import com.talnenia.connect.admin.views.quiz.viewmodel.AdminQuizViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

/** A running quiz's unfinished attempts (extra "quizitem"); Resume lets that student continue. */
class ResumeAttemptsActivity : AppCompatActivity() {
    private val quizViewModel: AdminQuizViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_resume_attempts)
        // Null when the extra is missing or is not an OngoingItem; a null id is passed to both
        // requests as it is.
        val quizId = (intent.getSerializableExtra("quizitem") as? OngoingItem)?.quizDetails?._id
        findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = "Resume Attempts"
        findViewById<LinearLayout>(ViewIds.llBack).setOnClickListener { super.onBackPressed() }
        val rv = findViewById<RecyclerView>(ViewIds.rvResumeAttempts)
        rv.layoutManager = LinearLayoutManager(this)
        quizViewModel.resumeAttemptsLiveData.observe(this) { attempts ->
            findViewById<LinearLayout>(ViewIds.llNoItemError).isVisible = attempts.isEmpty()
            // A new adapter is built for each emission, and the click closure captures this
            // emission's list, so pos indexes the rows actually shown.
            rv.adapter = ResumeAttemptsAdapter(this, attempts, object : EventListeners {
                override fun click(pos: Int) {
                    quizViewModel.resumeAttempt(quizId, attempts[pos].userId)
                }
            })
        }
        // After each resume result the list is fetched again from the server.
        quizViewModel.resumeAttemptLiveData.observe(this) {
            utils.showMessage(it)
            quizViewModel.getResumeAttempts(quizId)
        }
        quizViewModel.quizListError.observe(this) { utils.showError(it) }
        quizViewModel.getResumeAttempts(quizId)
    }

    override fun onDestroy() {
        super.onDestroy()
        quizViewModel.disposeElements()
    }
}
