/*
 * Shows one question under review, read from a serialized QuestionS passed under the que extra.
 * onCreate keeps the window out of screenshots and fills in the duration text. It then picks a
 * review fragment by questionType and gives it the question, 1 and false. Numeric gets the numeric
 * fragment, MCQ and SCQ share the MCQ fragment, and Passage gets the passage fragment. Any other
 * type leaves the container empty.
 */
package com.talnenia.connect.ui.parent.analysis.fragments

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.talnenia.connect.data.model.analysis.QuestionS
import com.talnenia.connect.utils.ToolbarHelper
import org.koin.android.ext.android.inject

class HolderActivity : AppCompatActivity() {

    private val toolbarHelper by inject<ToolbarHelper>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE is set before the content, so the window is blocked from screenshots and
        // non-secure displays.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        setContentView(R.layout.activity_holder)
        // The cast throws if the extra is missing or holds another type, which ends onCreate.
        val questionS = intent.getSerializableExtra("que") as QuestionS
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        findViewById<TextView>(com.connect.talnenia.R.id.duration_text).text =
            questionS.responseTime.toString() + " sec"
        // Passage questions keep no single duration here, so the text set just above is hidden.
        if (questionS.questionType == "Passage") {
            findViewById<TextView>(com.connect.talnenia.R.id.duration_text).visibility = View.GONE
        }
        findViewById<RelativeLayout>(com.connect.talnenia.R.id.btBack).setOnClickListener {
            // super goes straight to the base class back handling, which closes this screen.
            super.onBackPressed()
        }
        // Each branch commits its own transaction. A type with no branch never commits, so the
        // transaction begun above is dropped.
        when (questionS.questionType) {
            "Numeric" -> {
                fragmentTransaction.replace(
                    R.id.container,
                    QuestionNUMERICReviewFragment.newInstance(questionS, 1, false)
                )
                fragmentTransaction.commit()
            }
            "MCQ" -> {
                fragmentTransaction.replace(
                    R.id.container,
                    QuestionMCQReviewFragment.newInstance(questionS, 1, false)
                )
                fragmentTransaction.commit()
            }
            "SCQ" -> {
                fragmentTransaction.replace(
                    R.id.container,
                    QuestionMCQReviewFragment.newInstance(questionS, 1, false)
                )
                fragmentTransaction.commit()
            }
            "Passage" -> {
                fragmentTransaction.replace(
                    R.id.container,
                    QuestionPASSAGEReviewFragment.newInstance(questionS, 1, false)
                )
                fragmentTransaction.commit()
            }
        }
    }
}
