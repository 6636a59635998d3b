/*
 * Shows an admin screen of actions for one quiz, built from a type string, an optional quiz id and
 * a serialized OngoingItem read from the launching intent's extras. The type decides which action
 * rows show: "ongoing" shows edit, live track, resume attempts and clone, while "completed" shows
 * clone, report and unattempted. Each shown row that has a handler builds a fresh Bundle and
 * passes it to RouteManager to open the matching screen. Clone success and error LiveData from
 * AdminQuizViewModel are observed so their results appear as toasts.
 */
package com.talnenia.connect.admin.views.quiz.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.quiz.OngoingItem
import com.talnenia.connect.admin.views.quiz.viewmodel.AdminQuizViewModel
import com.talnenia.connect.data.route.RouteManager
import org.koin.android.ext.android.inject

class QuizActionsActivity : AppCompatActivity() {
    /**
     * Launch mode from the extras; any value other than "ongoing" or "completed" leaves every row
     * at its layout default.
     */
    var type: String = ""
    var item: OngoingItem = OngoingItem()
    /**
     * Read from the extras only when type is "completed", so in every other case the report and
     * unattempted routes receive an empty string.
     */
    private var quizId: String = ""
    private val routeManager by inject<RouteManager>()
    private val adminQuizViewModel: AdminQuizViewModel by inject()

    companion object {
        const val KEY_BATCH_ID = "Batch_id"
        // The same key is read back by QuizBatchActivity through QuizActionsActivity.KEY_QUIZ_ID,
        // so both screens must keep using this constant.
        const val KEY_QUIZ_ID = "quiz id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_actions)

        findViewById<TextView>(ViewIds.tvAdminToolbarHeading)
            .findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = "Manage Quiz"

        findViewById<LinearLayout>(ViewIds.llBack).setOnClickListener {
            super.onBackPressed()
        }
        val bundle = intent.extras
        if (bundle != null) {
            type = bundle.getString("type", "")
            if (type == "completed"){
                quizId = bundle.getString("quizId","")
            }
            // The extras must carry an OngoingItem under "quizitem"; the cast is unconditional,
            // and the item's quizDetails is dereferenced with !! further down.
            item = bundle.getSerializable("quizitem") as OngoingItem

        }
        if (type == "ongoing") {
            findViewById<ImageView>(ViewIds.imgDelete).visibility = View.GONE
            (findViewById<LinearLayout>(ViewIds.llOptionContainerQuizAction)).weightSum = 4F
            findViewById<LinearLayout>(ViewIds.llEditQuiz).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.llLiveTrack).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.llResumeAttempts).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.llCloneQuiz).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.llQuizUnattempted).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.llQuizReport).visibility = View.GONE

        } else if (type == "completed") {
            findViewById<ImageView>(ViewIds.imgDelete).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.llEditQuiz).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.llLiveTrack).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.llResumeAttempts).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.llCloneQuiz).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.llQuizReport).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.llQuizUnattempted).visibility = View.VISIBLE
            (findViewById<LinearLayout>(ViewIds.llOptionContainerQuizAction)).weightSum = 3F


        }
        // An empty instructions string clears the label rather than keeping any placeholder text
        // from the layout.
        if (item.quizDetails!!.instructions!!.isNotEmpty()) {
            findViewById<TextView>(ViewIds.tvInstruction).text = item.quizDetails!!.instructions.toString()
        } else {
            findViewById<TextView>(ViewIds.tvInstruction).text = ""
        }
        findViewById<TextView>(ViewIds.tvQuizTitle).text = item.quizDetails!!.name
        // Observing with this activity as the lifecycle owner means the toasts are only delivered
        // while the screen is active.
        adminQuizViewModel.quizCloneSuccess().observe(this) {
            Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
        }
        adminQuizViewModel.quizCloneError().observe(this) {
            Toast.makeText(this, "Error while cloning quiz", Toast.LENGTH_SHORT).show()

        }
        findViewById<LinearLayout>(ViewIds.llLiveTrack).setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable("quizitem", item)
            bundle.putString("type", "ongoing")
            // Live track takes its id from quizDetails._id, whereas the report and unattempted
            // routes use the separately passed quizId.
            bundle.putString("quizId",item.quizDetails!!._id)
            routeManager.startRoute(this, bundle, QuizLiveTrackActivity::class.java)
        }
        findViewById<LinearLayout>(ViewIds.llResumeAttempts).setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable("quizitem", item)
            bundle.putString("type", "ongoing")
            routeManager.startRoute(this, bundle, ResumeAttemptsActivity::class.java)

        }
        findViewById<LinearLayout>(ViewIds.llCloneQuiz).setOnClickListener {

        }
        findViewById<LinearLayout>(ViewIds.llEditQuiz).setOnClickListener {
            val bundle = Bundle()
            // The edit row opens QuizBatchActivity, which reads this id under KEY_QUIZ_ID to load
            // the quiz's batches.
            bundle.putString(KEY_QUIZ_ID,item.quizDetails!!._id)
            routeManager.startRoute(this, bundle, QuizBatchActivity::class.java)

        }
        findViewById<LinearLayout>(ViewIds.llQuizReport).setOnClickListener {
            val bundle = Bundle()
            bundle.putString(KEY_QUIZ_ID, quizId)
            routeManager.startRoute(this, bundle, QuizSummaryReportActivity::class.java)
        }

        findViewById<LinearLayout>(ViewIds.llQuizUnattempted).setOnClickListener {
            val bundle = Bundle()
            bundle.putString(KEY_QUIZ_ID, quizId)
            routeManager.startRoute(this, bundle, UnattemptedResultActivity::class.java)
        }
    }
}
