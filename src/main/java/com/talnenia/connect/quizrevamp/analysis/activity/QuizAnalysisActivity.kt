package com.talnenia.connect.quizrevamp.analysis.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.chirm.connect.R
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.MPPointF
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.utility.DownloadUtils
import com.talnenia.connect.quizrevamp.model.analysis.Sections
import com.talnenia.connect.quizrevamp.viewmodel.QuizViewModel
import com.talnenia.connect.utils.Utils

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_quiz_analysis.*

import org.koin.android.ext.android.inject

/**
 * Shows the result of one quiz attempt. It reads the quiz and attempt ids from the launching
 * intent, asks QuizViewModel for the analysis, and fills in the score texts, difficulty bars, time
 * taken and overview pie chart when the response arrives.
 */
class QuizAnalysisActivity : AppCompatActivity() {

    /**
     * Both ids come from intent extras in onCreate and stay 0 when the extra is absent. attemptId
     * selects the analysis to fetch, and quizId is sent with the solution download request.
     */
    var attemptId: Long = 0
    var quizId: Long = 0
    private val quizViewModel: QuizViewModel by inject()
    /**
     * Replaced by the sections of each successful analysis response and handed to the section-wise
     * screen, so it stays empty until the first response arrives.
     */
    var sectionsList: ArrayList<Sections> = arrayListOf()
    var quizName: String = ""
    private val utils: Utils by inject()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_analysis)
        tvHeading.text = "Analysis"
        bt_back.setOnClickListener {
            super.onBackPressed()
        }

        quizId = intent.getLongExtra("quizId", 0)
        attemptId = intent.getLongExtra("attemptId", 0)
        // The launching intent must carry a quizName extra; without it the non-null assertion
        // throws before any view is filled.
        quizName = intent.getStringExtra("quizName")!!
        tvQuizName.text = quizName
        // Builds the analytics event properties: the organisation id saved in Prefs (empty when
        // none is stored) and the quiz id as text.
        val params1 = HashMap<String, String>()
        val org_id = Prefs.getString("my_organization", "")
        params1["org_id"] = org_id
        params1["quiz_id"] = quizId.toString()
        utils.sendDataToSegment(
            params1, "Student Quiz View Analysis", this
        )
        // The fetch starts before the observers below are registered. The results still reach them
        // because LiveData passes its latest value to an observer once the activity is active.
        quizViewModel.fetchQuizAnalysis(attemptId)
        // A failed fetch hides the scroll view and shows the no-analysis panel with the error
        // text.
        quizViewModel.quizError().observe(this) {
            nsvAnalysis.visibility = View.GONE
            llNoAnalysis.visibility = View.VISIBLE
            tvErrorMsg.text = it
        }
        quizViewModel.quizSolutionError().observe(this) {
            Toast.makeText(this, "Error downloading solution", Toast.LENGTH_SHORT).show()
        }
        // The success payload's message is treated as the single file to download, saved under the
        // quiz name.
        quizViewModel.quizSolutionSuccess().observe(this) {
            Toast.makeText(this, "Download in progress..", Toast.LENGTH_SHORT).show()
            DownloadUtils.downloadFiles(listOf(it.message), quizName, this)
        }
        quizViewModel.respAttemptWiseQuizAnalysisSuccess().observe(this) {
            // A response without data is shown in the same no-analysis panel, using the response
            // message.
            if (it.data != null) {
                nsvAnalysis.visibility = View.VISIBLE
                llNoAnalysis.visibility = View.GONE
                // The non-null assertions here and below require the sections, overview and all
                // three difficulty blocks to be present; any missing field throws instead of being
                // shown as empty.
                sectionsList = it.data?.sections!!

                // Marks are shown as obtained over total, with the obtained value trimmed by
                // getDisplayValue, so 12.0 out of 20 reads as 12/20.
                tvMarksScored.text =
                    "${getDisplayValue(it.data.overview?.marksObtained!!)}/${it.data.overview?.totalMarks}"
                tvCorrectAnswers.text =
                    "${it.data.overview?.correctCount}/${it.data.overview?.totalQuestions!!}"
                tvInCorrectAnswers.text =
                    "${it.data.overview?.incorrectCount}/${it.data.overview?.totalQuestions!!}"
                tvUnattemptedAnswers.text =
                    "${it.data.overview?.unattemptedCount}/${it.data.overview?.totalQuestions!!}"
                // Each bar's maximum is the number of questions at that difficulty and its
                // progress is the number answered correctly, so 7 correct out of 10 easy questions
                // fills the easy bar to 70 percent.
                pbEasy.max = it.data.difficulty?.easy?.totalQuestion!!
                pbEasy.progress = it.data.difficulty?.easy?.correct!!
                pbMedium.max = it.data.difficulty?.medium?.totalQuestion!!
                pbMedium.progress = it.data.difficulty?.medium?.correct!!
                pbHard.max = it.data.difficulty?.hard?.totalQuestion!!
                pbHard.progress = it.data.difficulty?.hard?.correct!!
                if (it.data?.questionDownloadable!!) {
                    tvDownloadSolution.visibility = View.VISIBLE
                } else {
                    // INVISIBLE keeps the link's space in the layout, so the surrounding views do
                    // not shift when it is hidden.
                    tvDownloadSolution.visibility = View.INVISIBLE
                }
                // Splits the total seconds into hours, minutes and seconds. For example, 3725
                // gives 1, 2 and 5, shown as "01 hr 02 min 05 sec". A value of 125 has zero hours
                // and takes the shorter "02 min 05 sec" form.
                val totalSeconds = it.data.overview!!.totalTimeTaken
                val hours = totalSeconds?.div(3600)
                val minutes = ((totalSeconds?.rem(3600) ?: 0L) / 60)
                val seconds = totalSeconds?.rem(60)

                if (hours != 0L) {
                    val timeTaken = String.format("%02d hr %02d min %02d sec ", hours, minutes, seconds)
                    tvTimeTaken.text = timeTaken
                } else{
                    val timeTaken = String.format("%02d min %02d sec ", minutes, seconds)
                    tvTimeTaken.text = timeTaken
                }


                // The section-wise link is only ever switched to visible here and is never hidden
                // again.
                if (sectionsList.isNotEmpty()) {
                    tvSectionWiseAnalysis.visibility = View.VISIBLE
                }

                // Slices are passed in the order correct, incorrect, unattempted, which matches
                // the order of the three colours set in setData.
                setOverviewPieChart(
                    it.data?.overview?.correctCount!!,
                    it.data?.overview?.incorrectCount!!,
                    it.data?.overview?.unattemptedCount!!
                )

            } else {
                nsvAnalysis.visibility = View.GONE
                llNoAnalysis.visibility = View.VISIBLE
                tvErrorMsg.text = it.message
            }

        }


        tvSectionWiseAnalysis.setOnClickListener {
            val intent = Intent(this, TypeWiseAnalysis::class.java)
            // Only this link passes the section list; the category link starts the same screen
            // with just the quiz name.
            intent.putExtra("sectionanalysis", sectionsList as Serializable)
            intent.putExtra("quizName", quizName)
            startActivity(intent)
        }
        tvCategoryWiseAnalysis.setOnClickListener {
            val intent = Intent(this, TypeWiseAnalysis::class.java)
            intent.putExtra("quizName", quizName)
            startActivity(intent)
        }

        tvViewSolutions.setOnClickListener {
            val intent = Intent(this, DetailedAnalysisActivity::class.java)
            intent.putExtra("attemptId", attemptId)
            intent.putExtra("quizName", quizName)
            startActivity(intent)
        }

        // Requests the solution for this quiz; the outcome arrives through the solution success or
        // error observers registered above.
        tvDownloadSolution.setOnClickListener {

            val params = HashMap<String, Any>()
            params["id"] = quizId
            params["solution"] = true
            quizViewModel.downloadQuizSolution(params)
        }

        // The horizontal bar chart is filled from getDataSet, whose three bars are fixed values
        // and not taken from the analysis response. Its axes are hidden and touch is turned off,
        // so it is only drawn and animated.
        var data = BarData(getDataSet())
        var xAxis: XAxis = horizontalBarChart.getXAxis()
        xAxis.setDrawGridLines(false)
        xAxis.setDrawGridLinesBehindData(false)
        xAxis.setEnabled(false)

        val leftAxis: YAxis = horizontalBarChart.getAxisLeft()
        leftAxis.setEnabled(false)

        horizontalBarChart.setData(data)
        horizontalBarChart.animateXY(2000, 2000)
        horizontalBarChart.invalidate()
        horizontalBarChart.setTouchEnabled(false)

        horizontalBarChart.setDrawBarShadow(false)
    }


    /**
     * Turns the three counts into labelled pie entries for pieChartOne. The chart sizes each slice
     * by its share of the sum, so 6, 3 and 1 give 60, 30 and 10 percent.
     */
    fun setOverviewPieChart(
        correctCount: Int,
        incorrectCount: Int,
        unattemptedCount: Int
    ) {
        val entries = ArrayList<PieEntry>()
        entries.add(PieEntry(correctCount.toFloat(), "Correct answers"))
        entries.add(PieEntry(incorrectCount.toFloat(), "Incorrect answers"))
        entries.add(PieEntry(unattemptedCount.toFloat(), "Unattempted answer"))
        setPieChartData(pieChartOne, entries, "")
    }

    /**
     * Each colour in the list is applied to the bar at the same position.
     */
    private fun getDataSet(): BarDataSet {
        val entries = ArrayList<BarEntry>()
        entries.add(BarEntry(1f, 40f))
        entries.add(BarEntry(3f, 20f))
        entries.add(BarEntry(6f, 70f))

        val dataSet = BarDataSet(entries, "")
        val colors = ArrayList<Int>()
        colors.add(Color.parseColor("#84B6F5"))
        colors.add(Color.parseColor("#FFE7BB"))
        colors.add(Color.parseColor("#FFB9AA"))

        dataSet.setColors(colors)
        return dataSet
    }

    private fun getXAxisValues(): ArrayList<String> {
        val xAxis = ArrayList<String>()
        xAxis.add("January")
        xAxis.add("February")
        xAxis.add("March")
        return xAxis
    }

    /**
     * Configures the donut look, legend and animation on the given chart, then hands the entries
     * to setData to build and draw the data set.
     */
    fun setPieChartData(
        pieChart: PieChart,
        entriesOne: ArrayList<PieEntry>,
        title: String
    ) {
        pieChart.setUsePercentValues(false)
        pieChart.description.isEnabled = false
        pieChart.setExtraOffsets(0f, 0f, 0f, 0f)
        pieChart.dragDecelerationFrictionCoef = 0.95f

        pieChart.isDrawHoleEnabled = true
        pieChart.setHoleColor(Color.WHITE)
        pieChart.setTransparentCircleColor(Color.WHITE)
        pieChart.setTransparentCircleAlpha(110)
        pieChart.holeRadius = 62f
        pieChart.transparentCircleRadius = 61f
        pieChart.setDrawCenterText(true)
        pieChart.rotationAngle = 0f
        pieChart.isRotationEnabled = false
        // Tapping a slice does not highlight it, and the listener below does nothing, so the chart
        // takes no action on selection.
        pieChart.isHighlightPerTapEnabled = false

        pieChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
            }

            override fun onNothingSelected() {
            }
        })

        pieChart.animateY(1400, Easing.EaseInOutQuad)
        // The legend sits below the chart in one horizontal row. It is the only place the slice
        // names appear, because the entry label text is sized to zero below.
        val l: com.github.mikephil.charting.components.Legend = pieChart.legend
        l.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        l.orientation = Legend.LegendOrientation.HORIZONTAL
        l.setDrawInside(false)
        l.xEntrySpace = 7f
        l.yEntrySpace = 0f
        l.yOffset = 0f

        // entry label styling
        pieChart.setEntryLabelColor(Color.WHITE)
        pieChart.setEntryLabelTextSize(0f)
        setData(4, 10F, pieChart, entriesOne, title)
    }

    private fun setData(
        count: Int,
        range: Float,
        pieChart: PieChart,
        entries: ArrayList<PieEntry>,
        title: String
    ) {

        // The title passed in becomes the data set label; the overview chart passes an empty one.
        val dataSet = PieDataSet(entries, title)

        dataSet.setDrawIcons(false)

        dataSet.sliceSpace = 0f
        dataSet.iconsOffset = MPPointF(0f, 40f)
        // With no selection shift, and with highlighting turned off in setPieChartData, slices
        // never move outward.
        dataSet.selectionShift = 0f

        val colors = ArrayList<Int>()

        // Colours are used in entry order, one per slice, for the three overview slices.
        colors.add(Color.parseColor("#D1F2E7"))
        colors.add(Color.parseColor("#FFB9AA"))
        colors.add(Color.parseColor("#A8CBF7"))

        dataSet.colors = colors
        val data = PieData(dataSet)
        // Value text is sized to zero, so the percent formatter's output never appears on the
        // slices.
        data.setValueFormatter(PercentFormatter(pieChart))
        data.setValueTextSize(0f)
        data.setValueTextColor(Color.WHITE)
        pieChart.data = data
        // undo all highlights
        pieChart.highlightValues(null)
        pieChart.invalidate()
    }

    /**
     * Drops a fractional part made only of zeros, so 12.0 becomes "12" while 12.5 stays "12.5". It
     * reads the digits after the first dot in the float's text. A text such as "1.0E10" has a
     * non-zero character after the dot, so it is returned unchanged.
     */
    fun getDisplayValue(score: Float): String {
        val stringValue = score.toString()

        val subStringValue = stringValue.substring(stringValue.indexOf(("."))).substring(1)
        val integerValue = stringValue.substring(0, stringValue.indexOf(("."))).toString()
        var flag = true
        // flag stays true only when every character after the dot is '0'.
        for (ch in subStringValue) {
            if (ch != '0') {
                flag = false
                break
            }
        }
        return if (flag) {
            integerValue
        } else {
            score.toString()
        }
    }
}
