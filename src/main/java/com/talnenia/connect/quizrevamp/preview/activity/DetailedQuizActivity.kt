/*
 * Shows a read-only preview of one quiz question passed in through the launching Intent. onCreate
 * reads the serialized question and its list position, then fills the header, type label and
 * question number. It renders the body as HTML in a WebView and shows either the numeric answer or
 * the option list, depending on the type. When present, the solution is wrapped in a paragraph and
 * shown in a second WebView, and nothing is fetched or saved.
 */
package com.talnenia.connect.quizrevamp.preview.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.textview.MaterialTextView
import com.talnenia.connect.quizrevamp.create.adapter.QuizOptionsPreviewAdapter
import com.talnenia.connect.quizrevamp.model.create.QuestionDataItem
import com.talnenia.connect.utils.DetectHtml
import org.koin.android.ext.android.inject
import java.util.Locale

class DetailedQuizActivity : AppCompatActivity() {
    var questionDataItem: QuestionDataItem = QuestionDataItem()
    var position = 0
    private val detectHtml: DetectHtml by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detailed_quiz)
        // The "questiondetails" extra is required, because the non-null cast throws if it is
        // absent or is not a QuestionDataItem.
        questionDataItem = intent?.getSerializableExtra("questiondetails") as QuestionDataItem
        position = intent.getIntExtra("position", 0)
        findViewById<TextView>(ViewIds.tvHeading).setText("Quiz Preview")
        findViewById<ImageView>(ViewIds.bt_back).setOnClickListener { super.onBackPressed() }
        // type must be non-null because of !!, and it is lowercased before matching, so "MCQ" and
        // "mcq" both show "MCQ". A type outside these five cases leaves the label as the layout
        // defines it.
        when (questionDataItem.type!!.lowercase(Locale.ROOT)) {
            "multiple_choice" -> findViewById<MaterialTextView>(ViewIds.tvQuesType).setText("MCQ")
            "scq" -> findViewById<MaterialTextView>(ViewIds.tvQuesType).setText("SCQ")
            "mcq" -> findViewById<MaterialTextView>(ViewIds.tvQuesType).setText("MCQ")
            "integer" -> findViewById<MaterialTextView>(ViewIds.tvQuesType).setText("NUMERIC")
            "fill_ups" -> findViewById<MaterialTextView>(ViewIds.tvQuesType)
                .setText("fill_in_the_blank")
        }
        findViewById<TextView>(ViewIds.tvTags).visibility = View.GONE
        // position is zero-based, so a position of 0 displays "Question 1".
        findViewById<TextView>(ViewIds.tvQuesNo)
            .setText("Question ${position + 1}")
        findViewById<WebView>(ViewIds.wbQuestion)
            .loadDataWithBaseURL(
                null,
                questionDataItem.body!!,
                "text/html; charset=UTF-8",
                null,
                null
            )
        // This check matches the raw type against "integer" exactly: only that type shows the
        // stored answer as text, and every other type hides it and lists the options instead.
        if (questionDataItem.type == "integer") {
            findViewById<MaterialTextView>(ViewIds.tvSolution).setText(questionDataItem.answer)
            findViewById<MaterialTextView>(ViewIds.tvSolution).visibility = View.VISIBLE
        } else {
            findViewById<MaterialTextView>(ViewIds.tvSolution).visibility = View.GONE
            findViewById<RecyclerView>(ViewIds.rvQuizOptions).layoutManager =
                LinearLayoutManager(this)
            findViewById<RecyclerView>(ViewIds.rvQuizOptions).adapter =
                QuizOptionsPreviewAdapter(
                    this,
                    questionDataItem.options
                )
        }
        // When solution is null, the answer-description WebView is left unloaded.
        if (questionDataItem.solution != null)
            findViewById<WebView>(ViewIds.wbAnswerDescription).loadDataWithBaseURL(
                null,
                getHtmlString(
                    questionDataItem.solution!!
                ),
                "text/html; charset=UTF-8",
                null,
                null
            )
    }

    /**
     * Wraps text in a single paragraph element so the solution renders as HTML; for example, "x =
     * 4" becomes "<p>x = 4</p>".
     */
    fun getHtmlString(string: String): String {
        return "<p>$string</p>"
    }
}
