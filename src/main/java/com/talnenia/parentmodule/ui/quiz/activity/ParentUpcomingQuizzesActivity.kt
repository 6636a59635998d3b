/*
 * Shows the upcoming quizzes from the all-quizzes response in a searchable list. onCreate inflates
 * the layout, wires the toolbar, the results button and the search box, registers observers on
 * this activity's ParentDashboardViewModel, and then requests all quizzes. Only the upcoming part
 * of quizData is displayed. The loader observer swaps the progress bar with the list, and the
 * error observer shows the message and the empty-state layout.
 */
package com.talnenia.parentmodule.ui.quiz.activity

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
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.parentmodule.ParentModuleBaseActivity
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.model.quiz.RespFetchAllQuizzes
import com.talnenia.parentmodule.ui.dashboard.viewmodel.ParentDashboardViewModel
import com.talnenia.parentmodule.ui.quiz.adapter.ParentUpcomingQuizAdapter
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class ParentUpcomingQuizzesActivity : ParentModuleBaseActivity() {
    private val dashboardViewModel: ParentDashboardViewModel by viewModel()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setting the layout first lets the later findViewById calls in setupUI and the observers
        // find their views.
        setContentView(R.layout.activity_parent_upcoming_quizzes)
        setupUI()
        setupObservers()
        dashboardViewModel.fetchAllQuizzes()
    }

    private fun setupUI() {
        val toolbar = findViewById<View>(R.id.parent_toolbar)
        toolbar.findViewById<ImageButton>(R.id.ibBack).setOnClickListener {
            super.onBackPressed()
        }
        toolbar.findViewById<TextView>(R.id.tvHeading).text =
            "Upcoming Quizzes"

        // The results button starts no screen and instead runs the same back handling as the
        // toolbar back button.
        findViewById<MaterialButton>(R.id.btnQuizResults).setOnClickListener {
          super.onBackPressed()
        }

        findViewById<EditText>(R.id.etSearchQuizzes)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The full text is sent on every change, and any filtering of the list is left
                    // to the view model.
                    dashboardViewModel.setSearchAllQuizzesText(s.toString())
                }
                override fun afterTextChanged(s: Editable?) {}
            })
    }

    private fun setupObservers() {
        // A null quizData or a null upcoming list both fall back to an empty list, so the no-items
        // layout appears.
        dashboardViewModel.allQuizzesList.observe(this) { quizList ->
            setupRV(quizList.quizData?.upcoming ?: emptyList())
        }
        // While load is true the list is hidden behind the progress bar, and false shows the list
        // again.
        dashboardViewModel.fetchAllQuizzesLoader.observe(this) { load ->
            findViewById<ProgressBar>(R.id.pb)
                .visibility = if (load) View.VISIBLE else View.GONE
            findViewById<RecyclerView>(R.id.rvUpcomingQuizzes).visibility =
                if (load) View.GONE else View.VISIBLE
        }
        dashboardViewModel.fetchAllQuizzesError.observe(this) { msg ->
            utils.showError(msg)
            val llNoItemError = findViewById<LinearLayout>(R.id.llNoItemError)
            // This observer only ever shows the layout, so it stays visible until setupRV receives
            // a non-empty list.
            ViewUtils.show(llNoItemError)
        }
    }

    private fun setupRV(quizList: List<RespFetchAllQuizzes.QuizData.QuizDetails>) {
        findViewById<LinearLayout>(R.id.llNoItemError).visibility =
                if (quizList.isEmpty()) View.VISIBLE else View.GONE

        val rvUpcomingQuizzes = findViewById<RecyclerView>(R.id.rvUpcomingQuizzes)
        // The adapter is replaced on each emission and receives only the list, with no click
        // handler passed from here.
        rvUpcomingQuizzes.adapter = ParentUpcomingQuizAdapter(quizList)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model's disposeElements runs after the base cleanup each time this activity is
        // destroyed.
        dashboardViewModel.disposeElements()
    }
}
