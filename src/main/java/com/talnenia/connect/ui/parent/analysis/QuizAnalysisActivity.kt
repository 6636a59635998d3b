/*
 * Shows a summary of a quiz attempt: total score, correct and wrong counts, accuracy percentage
 * and total response time, summed across subjects. onCreate may open a feedback sheet, then
 * triggers the subject analysis fetch and observes it. Each result is rendered by setData and
 * saved in Hawk under "subject_analysis_data", the same key that DetailedAnalysisActivity reads.
 * The subject, chapter, comparison and detailed analysis rows each open their own screen.
 */
package com.talnenia.connect.ui.parent.analysis

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar
import com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.views.quiz.FeedBackBottomSheetFragment
import org.koin.android.ext.android.inject
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class QuizAnalysisActivity : AppCompatActivity() {

    private val quizFetchViewModel: QuizFetchViewModel by inject()
    private val utils: Utils by inject()

    private val analysisData = "subject_analysis_data"


    private val toolbarHelper: ToolbarHelper by inject()
    var percent = 70

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.analysis_new)
        var bundle =Bundle()
        if (intent.extras!=null)
        {
            // The feedback sheet is shown only when the launching intent carries "callingactivity"
            // equal to "Quiz". The feedback type preference is written before it appears, and the
            // sheet is made non-cancelable so back press or an outside tap cannot dismiss it.
            if (intent.extras!!.getString("callingactivity")=="Quiz")
            {
                var feedBackBottomSheetFragment = FeedBackBottomSheetFragment()
                Prefs.putString("feedbacktype", "quiz")
                feedBackBottomSheetFragment.show(supportFragmentManager, "Rating fragment")
                feedBackBottomSheetFragment.setCancelable(false);
            }
        }

        findViewById<TextView>(ViewIds.tvToolbarHeading).setText("Analysis")

        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener {
            onBackPressed()
        }

        quizFetchViewModel.getSubjectAnalysis()
        val data = quizFetchViewModel.subjectAnalysis()
        data.observe(this, Observer {
            setData(it)
            Hawk.put(analysisData, it)
        })



        quizFetchViewModel.subjectAnalysisError().observe(this, Observer {
            utils.showError(it)
        })
        findViewById<RelativeLayout>(ViewIds.rl_subjects).setOnClickListener {
            startActivity(Intent(this, SubjectAnalysis::class.java))
        }
        findViewById<RelativeLayout>(ViewIds.rl_chapter).setOnClickListener {
            startActivity(Intent(this, ChapterAnalysisActivity::class.java))
        }
        findViewById<RelativeLayout>(ViewIds.rl_comparison).setOnClickListener {
            startActivity(Intent(this, ComparisonActivity::class.java))
        }

        findViewById<RelativeLayout>(ViewIds.btDetailedAnalysis).setOnClickListener {
            utils.startNewActivity(this, null, DetailedAnalysisActivity::class.java)
        }
    }

    /**
     * Sums marks, correct, incorrect and time over every subject, then fills the summary views. An
     * empty list gives a score of "0", counts of 0, "0%" and "00 min 00 sec ".
     */
    private fun setData(it: List<com.talnenia.connect.data.model.analysis.SubjectAnalysis>) {
        var markSum = 0f
        var markCorrect = 0
        var markIncorrect = 0
        var timeSum = 0
        it.forEach {
            markSum += it.marks
            markCorrect += it.correct
            markIncorrect += it.incorrect
            timeSum += it.time
        }
        // A whole score is shown without its fraction: 12.0 becomes "12", while 12.5 stays "12.5",
        // because the digits after the dot are checked for any non-zero one.
        val markSumString = markSum.toString()
        // Takes the text from the dot onward, so the next line drops the dot itself.
        val markSumAfterDot = markSumString.substring(markSumString.indexOf("."))
        var markSumAfterDotSubstring = markSumAfterDot.substring(1)
        var markSumBeforeDot =
            markSumString.substring(0, markSumString.indexOf("."))
        var isDecimal = false
        for (i in 0 until markSumAfterDotSubstring.length) {
            if (markSumAfterDotSubstring[i] != '0') {
                isDecimal = true
                break
            }
        }
        if (isDecimal) {
            findViewById<TextView>(ViewIds.tvTotalScore).setText(markSum.toString())
        } else {
            findViewById<TextView>(ViewIds.tvTotalScore).setText(markSumBeforeDot)
        }
        findViewById<TextView>(ViewIds.tvCorrectQuestions).setText(markCorrect.toString())
        findViewById<TextView>(ViewIds.tvWrongQuestion).setText(markIncorrect.toString())
        // Attempted counts only correct plus incorrect answers.
        val questionsAttempted = markCorrect + markIncorrect
        findViewById<TextView>(ViewIds.tvQestionsAttempted).setText(questionsAttempted.toString())
        // Zero attempts would divide by zero, so that case sets 0% and an empty bar directly.
        if (questionsAttempted > 0) {
            // Example: 2 correct of 3 attempted gives 66.666…, shown as "66.67%" after ceiling
            // rounding, while the bar gets 66 because toInt truncates. With 7 of 10 the text is
            // "70.0%".
            val percentage = 100 * (markCorrect.fDiv(questionsAttempted))
            findViewById<TextView>(ViewIds.tvpercent).setText(
                roundOffDecimal(percentage).toString() + "%"
            )

            findViewById<RoundedHorizontalProgressBar>(ViewIds.percentChart).setProgress(percentage.toInt()
            )
        } else {
            findViewById<TextView>(ViewIds.tvpercent).setText("0%")
            findViewById<RoundedHorizontalProgressBar>(ViewIds.percentChart).setProgress(0)
        }

        //Response time
        val hours = timeSum / 3600
        // timeSum is treated as seconds and split into hours, the minutes left over, and the
        // seconds left over.
        val minutes = (timeSum % 3600) / 60
        val seconds = timeSum % 60

        // Hours appear only when non-zero, and each part is padded to two digits: 3725 gives "01
        // hr 02 min 05 sec ", while 125 gives "02 min 05 sec ".
        if (hours != 0) {
            val timeString = String.format("%02d hr %02d min %02d sec ", hours, minutes, seconds)
            findViewById<TextView>(ViewIds.tvResponseTime).setText(timeString)
        } else {
            val timeString = String.format("%02d min %02d sec ", minutes, seconds)
            findViewById<TextView>(ViewIds.tvResponseTime).setText(timeString)
        }
    }

    private fun roundOffDecimal(number: Double): Double? {
        val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
        df.roundingMode = RoundingMode.CEILING
        return df.format(number).toDouble()
    }

    /**
     * Converts to Double before dividing, so 7 divided by 10 gives 0.7 rather than the integer
     * result 0.
     */
    private fun Int.fDiv(denom: Int) = this.toDouble() / denom
}
