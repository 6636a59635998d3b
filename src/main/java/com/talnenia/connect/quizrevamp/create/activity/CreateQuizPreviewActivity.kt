/*
 * Shows a read-only preview of one quiz question that the launching intent supplies as a
 * serialized DataItem, together with its position and an "incoming" flag. onCreate reads those
 * extras first, because every later step depends on them. It then picks the answer area by
 * question type, renders the body either as LaTeX or as HTML, attaches the options adapter and
 * loads the solution HTML. Finally it shows the marks only when the flag is set and builds the tag
 * line. getHtmlString prepares the HTML that goes into both WebViews.
 */
package com.talnenia.connect.quizrevamp.create.activity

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
import com.talnenia.connect.quizrevamp.create.adapter.QuizCreateOptionsPreviewAdapter
import com.talnenia.connect.quizrevamp.model.preview.DataItem
import katex.hourglass.`in`.mathlib.MathView

class CreateQuizPreviewActivity : AppCompatActivity() {
    /**
     * Replaced in onCreate by the "questiondetails" extra; the default instance only exists until
     * then.
     */
    var dataItem = DataItem()
    /**
     * Zero-based index that is shown one-based, so position 0 is labelled "Question 1".
     */
    var position: Int = 0
    /**
     * Decides whether the marking-scheme line is shown or hidden.
     */
    var incoming: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_quiz_preview)

        findViewById<TextView>(ViewIds.tvHeading).text = ""
        findViewById<ImageView>(ViewIds.bt_back).setOnClickListener {
            super.onBackPressed()
        }
        // The cast throws if the extra is missing or is not a DataItem, so the screen needs this
        // extra to open.
        dataItem = intent.getSerializableExtra("questiondetails") as DataItem
        position = intent.getIntExtra("position", 0)
        incoming = intent.getBooleanExtra("incoming", false)
        // "mcq" and "scq" show the options list and hide the solution text, "numeric" does the
        // reverse, and any other type leaves both views as the layout sets them.
        when (dataItem.questionData?.type) {
            "mcq" -> {
                findViewById<TextView>(ViewIds.etEnterSolution).visibility = View.GONE
                findViewById<RecyclerView>(ViewIds.rvQuizOptions).visibility = View.VISIBLE
            }
            "scq" -> {
                findViewById<TextView>(ViewIds.etEnterSolution).visibility = View.GONE
                findViewById<RecyclerView>(ViewIds.rvQuizOptions).visibility = View.VISIBLE
            }
            "numeric" -> {
                // Cleared first so that a numeric question with an empty options list shows an
                // empty field.
                findViewById<TextView>(ViewIds.etEnterSolution).text = ""
                findViewById<TextView>(ViewIds.etEnterSolution).visibility = View.VISIBLE
                findViewById<RecyclerView>(ViewIds.rvQuizOptions).visibility = View.GONE
                // Throws if options is null; otherwise the first option's value is treated as the
                // numeric answer.
                if (dataItem.questionData?.options?.isNotEmpty()!!) {
                    findViewById<TextView>(ViewIds.etEnterSolution).text =
                        dataItem.questionData?.options!![0]!!.value
                }
            }
        }


        findViewById<TextView>(ViewIds.tvQuesNo).text = "Question ${position + 1}"


        // isLatex must be non-null; only one of the two body views stays visible.
        if (dataItem.isLatex!!) {
            findViewById<MathView>(ViewIds.wbMathBody).setDisplayText(dataItem.questionData?.body)
            findViewById<MathView>(ViewIds.wbMathBody).visibility = View.VISIBLE
            findViewById<WebView>(ViewIds.wbQuesBody).visibility = View.GONE
        } else {
            // Null base URL and encoding; a null body falls back to the placeholder text, and the
            // text is wrapped by getHtmlString.
            findViewById<WebView>(ViewIds.wbQuesBody).loadDataWithBaseURL(
                null,
                getHtmlString(dataItem.questionData?.body ?: "<p>No has been added</p>"),
                "text/html",
                null,
                null
            )
            findViewById<MathView>(ViewIds.wbMathBody).visibility = View.GONE
            findViewById<WebView>(ViewIds.wbQuesBody).visibility = View.VISIBLE
        }


        findViewById<RecyclerView>(ViewIds.rvQuizOptions).layoutManager =
            LinearLayoutManager(this@CreateQuizPreviewActivity)
        // The adapter is attached for every type, even when the list is hidden for numeric
        // questions.
        findViewById<RecyclerView>(ViewIds.rvQuizOptions).adapter =
            QuizCreateOptionsPreviewAdapter(this@CreateQuizPreviewActivity, dataItem)

        // questionData must be non-null here, and a null answerDescription falls back to the
        // placeholder text.
        findViewById<WebView>(ViewIds.wbSolution).loadDataWithBaseURL(
            null,
            getHtmlString(dataItem.questionData!!.answerDescription ?: "<p>No solution is there</p>"),
            "text/html",
            null,
            null
        )

        if (incoming) {
            // For example, positive 4 and negative 1 display as "+4, -1".
            findViewById<MaterialTextView>(ViewIds.tvMarks).text =
                "+" + dataItem.questionData!!.markingScheme!!.positive.toString() + ", -" + dataItem.questionData!!.markingScheme!!.negative.toString()
        } else {
            findViewById<MaterialTextView>(ViewIds.tvMarks).visibility = View.GONE
        }

        var tags = ""

        // Joins tag names with ", " and leaves no separator after the last one, so tags A and B
        // become "A, B"; tags must be non-null.
        for ((i, tag) in dataItem.questionData!!.tags!!.withIndex()) {

            tags += if (i == dataItem.questionData!!.tags!!.size - 1)
                tag.name!!
            else
                tag.name + ", "
        }
        findViewById<TextView>(ViewIds.tvTags).text = tags

        // An empty tag list leaves the string empty, which hides the view.
        if (tags.isBlank()) {
            findViewById<TextView>(ViewIds.tvTags).visibility = View.GONE
        } else {
            findViewById<TextView>(ViewIds.tvTags).visibility = View.VISIBLE
        }
    }

    // Wraps the text in a paragraph tag unless it already contains one
    fun getHtmlString(string: String): String {
        // Only the exact substring "<p>" counts, so "Hi" becomes "<p>Hi</p>" while "<p
        // class=x>Hi</p>" is wrapped again.
        return if (string.contains("<p>"))
            string
        else
            "<p>$string</p>"
    }

}
