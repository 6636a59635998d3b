/*
 * Fills the chart's marker for the touched point from the quiz list, using the entry's x value as
 * the list index. It then places the marker centred above the point.
 */
package com.talnenia.parentmodule.util

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.model.quiz.RespFetchAttemptedQuizzes

/** The quiz chart's marker: the touched quiz's name and score. */
@SuppressLint("ViewConstructor")
class LineChartMarkerView(context: Context, private val list: List<RespFetchAttemptedQuizzes.QuizData>) :
    MarkerView(context, R.layout.marker_parent_quiz_chart) {

    private val tvQuizName: TextView = findViewById(R.id.tvQuizName)
    private val tvMarks: TextView = findViewById(R.id.tvMarks)

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        // Example: an x of 2.7 becomes 2 and picks the third quiz. A null entry gives -1, and an
        // index outside the list gives null, so no name is shown and the score reads "0%".
        val quiz = list.getOrNull(e?.x?.toInt() ?: -1)
        tvQuizName.text = quiz?.quizName
        tvMarks.text = "${quiz?.percentage ?: 0}%"
        // The base call comes after the texts are set, so the library measures and lays out the
        // marker with the new content.
        super.refreshContent(e, highlight)
    }

    /**
     * The offset centres the marker horizontally and puts it fully above the point: a width of 200
     * and a height of 80 give (-100, -80).
     */
    override fun getOffset(): MPPointF = MPPointF(-(width / 2f), -height.toFloat())
}
