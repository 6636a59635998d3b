/*
 * Shows a student's attempted quizzes in a searchable list and opens an analysis screen when a
 * quiz is tapped. onCreate inflates the layout, wires the toolbar, the upcoming button and the
 * search box, registers LiveData observers on this activity's ParentDashboardViewModel, and then
 * starts the fetch. The list observer rebuilds the adapter on every emission. The loader observer
 * swaps the progress bar with the list, and the error observer reveals the empty-state layout and
 * shows the message.
 */
package com.talnenia.parentmodule.ui.quiz.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.parent.RespFetchStudentAttemptedQuizzes
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.parentmodule.ParentModuleBaseActivity
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.ui.dashboard.viewmodel.ParentDashboardViewModel
import com.talnenia.parentmodule.ui.quiz.adapter.ParentAttemptedQuizAdapter
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class ParentAttemptedQuizzesActivity : ParentModuleBaseActivity() {
    private val dashboardViewModel: ParentDashboardViewModel by viewModel()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupUI and the observers, because their findViewById
        // calls look up views in it.
        setContentView(R.layout.activity_parent_attempted_quizzes)
        setupUI()
        setupObservers()
        dashboardViewModel.fetchStudentAttemptedQuizzes()
    }

    private fun setupUI() {
        val toolbar = findViewById<View>(R.id.parent_toolbar)
        toolbar.findViewById<ImageButton>(R.id.ibBack).setOnClickListener {
            super.onBackPressed()
        }
        toolbar.findViewById<TextView>(R.id.tvHeading).text =
            getString(R.string.attempted_quizzes)

        findViewById<MaterialButton>(R.id.btnUpcomingQuizzes).setOnClickListener {
            startActivity(Intent(this, ParentUpcomingQuizzesActivity::class.java))
        }

        findViewById<EditText>(R.id.etSearchQuizzes)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Each change sends the whole current text to the view model, and no filtering
                    // happens in this activity.
                    dashboardViewModel.setSearchAttemptedQuizText(s.toString())
                }
                override fun afterTextChanged(s: Editable?) {}
            })
    }

    private fun setupObservers() {
        // A null quizData becomes an empty list, which setupRV turns into the visible no-items
        // layout.
        dashboardViewModel.allStudentAttemptedQuizzesList.observe(this) { quizList ->
            setupRV(quizList.quizData ?: emptyList())
        }
        // While load is true the list is hidden and the progress bar shown, and false reverses
        // both.
        dashboardViewModel.fetchStudentAttemptedQuizzesLoader.observe(this) { load ->
            findViewById<ProgressBar>(R.id.pb)
                .visibility = if (load) View.VISIBLE else View.GONE
            findViewById<RecyclerView>(R.id.rvAttemptedQuizzes).visibility =
                if (load) View.GONE else View.VISIBLE
        }
        dashboardViewModel.fetchStudentAttemptedQuizzesError.observe(this) { msg ->
            val llNoItemError = findViewById<LinearLayout>(R.id.llNoItemError)
            // Any error shows the empty-state layout whatever was listed before, and only a later
            // setupRV call with a non-empty list hides it again.
            ViewUtils.show(llNoItemError)
            utils.showError(msg)
        }
    }

    /**
     * A new adapter is built on every emission instead of updating the old one, so the click
     * listener below indexes the same list that the adapter displays.
     */
    private fun setupRV(quizList: List<RespFetchStudentAttemptedQuizzes.QuizData>) {
        findViewById<LinearLayout>(R.id.llNoItemError).visibility =
                if (quizList.isEmpty()) View.VISIBLE else View.GONE

        val rvAttemptedQuizzes = findViewById<RecyclerView>(R.id.rvAttemptedQuizzes)
        rvAttemptedQuizzes.adapter = ParentAttemptedQuizAdapter(quizList, object : EventListeners{
            override fun click(pos: Int) {
                val intent = Intent(this@ParentAttemptedQuizzesActivity, ParentQuizAnalysisActivity::class.java)
                // pos indexes the captured quizList, so tapping the third row sends quizList[2]'s
                // quizId and attemptId as the extras quiz_id and attempt_id.
                intent.putExtra("quiz_id", quizList[pos].quizId)
                intent.putExtra("attempt_id", quizList[pos].attemptId)
                startActivity(intent)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model's disposeElements runs after the base cleanup each time this activity is
        // destroyed.
        dashboardViewModel.disposeElements()
    }
}
