/*
 * Lists the students who did not attempt a quiz. The quiz id comes from the "quiz id" extra, and
 * the activity observes AdminQuizViewModel's unattempted list, asking for it again in every
 * onResume. Each list the view model emits either fills the RecyclerView through
 * UnAttemptedAdapter or, when the list is empty, swaps in a placeholder layout. The observer is
 * registered in onCreate, before the first onResume request, so the first result is caught.
 */
package com.talnenia.connect.admin.views.quiz.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.views.quiz.adapter.UnAttemptedAdapter
import com.talnenia.connect.admin.views.quiz.viewmodel.AdminQuizViewModel
import org.koin.android.ext.android.inject

class UnattemptedResultActivity : AppCompatActivity() {
    private val quizViewModel: AdminQuizViewModel by inject()

    private var quizId: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_unattempted_result)

        findViewById<View>(ViewIds.toolbar_unattempted_result).findViewById<TextView>(
            ViewIds.tvAdminToolbarHeading
        )
            .setText("Unattempted Result")

        findViewById<View>(ViewIds.toolbar_unattempted_result).findViewById<ImageView>(
            ViewIds.button_back_toolbar
        )
            .setOnClickListener {
                onBackPressed()
            }



        if (intent != null) {
            // The !! throws if the "quiz id" extra is missing.
            quizId = intent.getStringExtra("quiz id")!!
        }


        quizViewModel.quizUnattemptedLiveData.observe(this) {

            // An empty list hides the RecyclerView and shows the placeholder, and the next
            // non-empty list reverses that.
            if (it.isEmpty())
                showEmptyData()
            else {
                findViewById<RecyclerView>(ViewIds.rv_unattempted_result).visibility = View.VISIBLE
                findViewById<LinearLayout>(ViewIds.llnoUnattemptedQuiz).visibility = View.GONE

                // A new layout manager and adapter are set on each emission, replacing the rows
                // from any earlier result.
                findViewById<RecyclerView>(ViewIds.rv_unattempted_result).layoutManager =
                    LinearLayoutManager(this)
                findViewById<RecyclerView>(ViewIds.rv_unattempted_result).adapter =
                    UnAttemptedAdapter(this, it)

            }


        }
    }

    override fun onResume() {
        super.onResume()

        // Each resume asks for the report again, and the result arrives through the observer set
        // up in onCreate.
        quizViewModel.getUnattemptedReport(quizId)

    }


    /**
     * This mirrors the non-empty branch of the observer, so exactly one of the list and the
     * placeholder is visible.
     */
    private fun showEmptyData() {

        findViewById<RecyclerView>(ViewIds.rv_unattempted_result).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.llnoUnattemptedQuiz).visibility = View.VISIBLE
    }


}
