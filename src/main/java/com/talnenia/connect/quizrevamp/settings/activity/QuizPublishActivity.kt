/*
 * Final settings screen that turns the form into a publish request for one quiz and sends it
 * through the shared QuizViewModel. The quiz id comes from the intent. The attempts checkbox
 * enables or disables the count field, and a scroll listener keeps scrollToTop and the scroll
 * button's visibility in step with the scroll position. The Publish button builds a published Quiz
 * with a Settings object from the form, checks the attempt count, logs an analytics event and
 * calls manageQuestion. On success the screen rebuilds the back stack so that it ends on the quiz
 * preview, then finishes.
 */
package com.talnenia.connect.quizrevamp.settings.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.TaskStackBuilder
import androidx.core.widget.NestedScrollView
import com.chirm.connect.R
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.views.main.activity.AdminHomePageActivity
import com.talnenia.connect.admin.views.quiz.activity.AdminQuizActivity
import com.talnenia.connect.quiz.model.create.Settings
import com.talnenia.connect.quizrevamp.model.create.Quiz
import com.talnenia.connect.quizrevamp.model.create.ReqAddQuestion
import com.talnenia.connect.quizrevamp.preview.activity.QuizQuestionPreviewActivity
import com.talnenia.connect.quizrevamp.viewmodel.QuizViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class QuizPublishActivity : AppCompatActivity() {

    private val quizViewModel by inject<QuizViewModel>()
    private val utils by inject<Utils>()

    /**
     * Written only by the scroll listener. It is true once the bottom of the content is in view,
     * and the scroll button reads it to pick a direction.
     */
    var scrollToTop = false
    var quizId = 0L
    var release = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_publish)

        findViewById<TextView>(com.connect.talnenia.R.id.tvHeading).text = "Confirm Settings"
        findViewById<ImageView>(com.connect.talnenia.R.id.bt_back).setOnClickListener {
            super.onBackPressed()
        }


        // A missing extra gives 0.
        quizId = intent.getLongExtra("quizid", 0L)


        // When checked, the count field is disabled because Publish sends -1 instead of a typed
        // value. Unchecking resets the field to "1" so that it holds a count that passes
        // validation.
        findViewById<CheckBox>(com.connect.talnenia.R.id.cbAttempt).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<EditText>(com.connect.talnenia.R.id.etNoOfAttempts).isEnabled = false
            } else {
                findViewById<EditText>(com.connect.talnenia.R.id.etNoOfAttempts).setText("1")
                findViewById<EditText>(com.connect.talnenia.R.id.etNoOfAttempts).isEnabled = true
            }
        }

        // Builds a fresh stack of home, admin quiz list and preview, so Back from the preview
        // returns to the list. finish then removes this screen.
        quizViewModel.addQuestionSuccess().observe(this) {
            Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()

            TaskStackBuilder.create(this)
                .addParentStack(AdminHomePageActivity::class.java)
                .addNextIntent(Intent(this, AdminHomePageActivity::class.java))
                .addNextIntent(Intent(this, AdminQuizActivity::class.java))
                .addNextIntent(
                    Intent(
                        this,
                        QuizQuestionPreviewActivity::class.java
                    ).putExtra("quizid", quizId).putExtra("only_preview", true).putExtra("incoming",true)
                )
                .startActivities()
            finish()
        }
        quizViewModel?.quizError()?.observe(this) {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }


        // Jumps to whichever end the last scroll event pointed to.
        findViewById<ImageView>(com.connect.talnenia.R.id.btSettingsScroll).setOnClickListener {
            if (scrollToTop) {
                findViewById<NestedScrollView>(com.connect.talnenia.R.id.nsQuizSettings).fullScroll(View.FOCUS_UP)
            } else {
                findViewById<NestedScrollView>(com.connect.talnenia.R.id.nsQuizSettings).fullScroll(View.FOCUS_DOWN)
            }
        }
        // Measures against the last child of the scroll view on every scroll change.
        findViewById<NestedScrollView>(com.connect.talnenia.R.id.nsQuizSettings).viewTreeObserver.addOnScrollChangedListener {
            val view =
                findViewById<NestedScrollView>(com.connect.talnenia.R.id.nsQuizSettings).getChildAt(
                    findViewById<NestedScrollView>(
                        com.connect.talnenia.R.id.nsQuizSettings
                    ).childCount - 1
                ) as View
            // Example: a child bottom of 2000, a view height of 800 and a scrollY of 1200 give
            // diff 0. This sets scrollToTop to true and hides the button.
            val diff =
                view.bottom - (findViewById<NestedScrollView>(com.connect.talnenia.R.id.nsQuizSettings).height + findViewById<NestedScrollView>(
                    com.connect.talnenia.R.id.nsQuizSettings
                ).scrollY)
            scrollToTop = diff <= 0
            if (scrollToTop) {
                findViewById<ImageView>(com.connect.talnenia.R.id.btSettingsScroll).visibility = View.GONE
            } else {
                findViewById<ImageView>(com.connect.talnenia.R.id.btSettingsScroll).visibility = View.VISIBLE
                findViewById<ImageView>(com.connect.talnenia.R.id.btSettingsScroll).setImageResource(R.drawable.ic__scroll_down)
            }
        }


        findViewById<MaterialButton>(com.connect.talnenia.R.id.btPublishQuiz).setOnClickListener {


            val req = ReqAddQuestion()
            val quiz = Quiz()

            quiz.id = quizId
            quiz.published = true

            // Non-blank text is wrapped in one paragraph tag and sent as a one-element list. Blank
            // text leaves instructions unset.
            if (!findViewById<EditText>(com.connect.talnenia.R.id.etInstructions).text.isBlank()) {
                quiz.instructions =
                    arrayListOf("<p>" + findViewById<EditText>(com.connect.talnenia.R.id.etInstructions).text + "</p>")
            }
            val settings = Settings()
            settings.allowShuffle = findViewById<CheckBox>(com.connect.talnenia.R.id.cbShuffle).isChecked
            settings.autoResume = findViewById<CheckBox>(com.connect.talnenia.R.id.cbAutoResume).isChecked

            if (findViewById<CheckBox>(com.connect.talnenia.R.id.cbAttempt).isChecked) {
                // -1 is sent in place of a typed count whenever the checkbox is ticked.
                settings.attemptCount = -1
            } else {
                // The checks run in order: blank, zero or not a valid int, then any '-'. Only text that passes
                // all three is parsed, so "3" gives attemptCount 3.
                if (findViewById<EditText>(com.connect.talnenia.R.id.etNoOfAttempts).text.isBlank()) {
                    Toast.makeText(this, "Enter no of attempts", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                } else if ((findViewById<EditText>(com.connect.talnenia.R.id.etNoOfAttempts).text.toString().toIntOrNull() ?: 0) == 0) {
                    Toast.makeText(
                        this,
                        "Attempt count should be greater than 0",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                } else if (findViewById<EditText>(com.connect.talnenia.R.id.etNoOfAttempts).text.toString()
                        .contains('-')
                ) {
                    Toast.makeText(
                        this,
                        "Attempt count should be positive number",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                } else
                    settings.attemptCount =
                        findViewById<EditText>(com.connect.talnenia.R.id.etNoOfAttempts).text.toString().toInt()
            }


            // At most one release flag is set. If no radio button is checked, all three flags keep
            // their defaults from Settings().
            when (findViewById<RadioGroup>(com.connect.talnenia.R.id.rgSolutionSettings).checkedRadioButtonId) {

                R.id.rbAfterAttempt -> {
                    settings.releaseSolutionAfterAttempt = true
                }
                R.id.rbAfterQuiz -> {
                    settings.releaseSolutionAfterQuiz = true
                }
                R.id.rbDontRelease -> {
                    settings.dontReleaseSolution = true
                }
            }


            quiz.settings = settings
            req.quiz = quiz

            val data = HashMap<String, String>()
            data["quiz_id"] = quizId.toString()
            // The event records the form values alongside the request's string form.
            data["object"] = req.toString()
            data["allow_shuffle"] = settings.allowShuffle.toString()
            data["auto_resume"] = settings.autoResume.toString()
            data["attempt_count"] = settings.attemptCount.toString()
            utils.sendDataToSegment(data, "Quiz Assign Batch_Timing", this)


            // The outcome arrives through the addQuestionSuccess and quizError observers
            // registered above.
            quizViewModel?.manageQuestion(req)
        }


    }
}
