/*
 * Shows a parent's dashboard: on view creation it requests dashboard details for the stored
 * organization with the stored bearer token. When the reply arrives, it fills in quiz attempts,
 * fees, attendance, doubts and a quiz-score line chart. The reply is kept in respDashboardDetails,
 * which setChart and setData read, so the chart code runs only from the success callback. setChart
 * styles the chart, calls setData to load one point per quiz score, then flips circles, cubic mode
 * and value labels through the three toggle methods. Visibility of the continue-lesson controls
 * comes from the "studied_id" and "subject_studied" preferences, which onStart checks again.
 */
package com.talnenia.connect.ui.parent.dashboard

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.chirm.connect.R
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.ReqDasboardDetails
import com.talnenia.connect.model.RespDashboardDetails
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.ui.parent.announcements.AnnouncementActivity
import com.talnenia.connect.ui.parent.practice.PracticeDetailsActivity
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DashBoardFragment : Fragment() {

    /**
     * Assigned only inside the HTTP 200 branch of the dashboard callback, so setChart and setData
     * must not run before that response has been stored.
     */
    lateinit var respDashboardDetails: RespDashboardDetails
    val userService: UserService = ApiUtils.getUserService()
    private val utils: Utils by inject()
    lateinit var imgAnnounce: ImageView
    lateinit var btContinue: Button
    lateinit var tvLessonSubHeading: TextView
    /**
     * Built once when the fragment object is created; onCreateView refreshes the organization id
     * before each request, because the stored organization may have changed since construction.
     */
    var reqDasboardDetails: ReqDasboardDetails =
        ReqDasboardDetails(Prefs.getString("my_organization", " "))


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_dashboard, container, false)
        imgAnnounce = root.findViewById(R.id.imgAnnouce)
        btContinue = root.findViewById(R.id.continueButton)
        tvLessonSubHeading = root.findViewById(R.id.tvLessonSubHeading)

        // The stored token is sent with a "Bearer " prefix; if no token is stored, the prefix is
        // followed by the single-space default.
        val token = "Bearer " + Prefs.getString("token", " ")
        reqDasboardDetails.setOrgId(Prefs.getString("my_organization", " "))
            // A non-empty "studied_id" preference means a lesson was studied before, so the
            // continue button and lesson subheading are shown.
            if (Prefs.getString("studied_id", "")!="")
                { btContinue.visibility =View.VISIBLE
                tvLessonSubHeading.visibility =View.VISIBLE}

        imgAnnounce.setOnClickListener {

            utils.startNewActivity(context!!, null, AnnouncementActivity::class.java)
        }
        // The request is asynchronous and onCreateView returns the root view straight away; every
        // widget below except the three cached ones is looked up from the fragment's view when the
        // reply arrives.
        userService.getDashboardDetails(token, reqDasboardDetails)
            .enqueue(object : Callback<RespDashboardDetails> {

                override fun onResponse(
                    call: Call<RespDashboardDetails>,
                    response: Response<RespDashboardDetails>
                ) {

                    // By the time the reply arrives, the fragment's view may already be destroyed,
                    // so any other status code or a missing view leaves the screen untouched.
                    if (response.code() == 200 && view != null) {
                        respDashboardDetails = response.body()!!
                        if (!respDashboardDetails.getQuizScores().isNullOrEmpty()) {
                            setChart()

                        }
                        // Sums the quiz counts of all attempt entries; for example, attempts with
                        // 3, 5 and 2 quizzes show 8, and a null or empty list shows 0.
                        var tot = 0
                        if (!respDashboardDetails.getAttempts().isNullOrEmpty()) {

                            for (att in respDashboardDetails.getAttempts()) {
                                tot += att.getQuizzes()!!

                            }
                        }
                        val tvAttempt = requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvAttempt)
                        tvAttempt.text = tot.toString()
                        // Only the first fees entry's due amount is shown, followed by "/-"; an
                        // empty list shows "No Details", and a null list leaves the text as laid
                        // out.
                        if (respDashboardDetails.getFeesRemaining() != null) {
                            if (respDashboardDetails.getFeesRemaining().size > 0) {
                                val tvfees = requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvFees)
                                tvfees.text =
                                    "${respDashboardDetails.getFeesRemaining()[0].getDue()}/-"
                            }
                            else{
                                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvFees).text = "No Details"
                            }
                        }
                        if (!respDashboardDetails.getAttendance().isNullOrEmpty()) {
                            // Counts present entries and writes integer percent after each entry,
                            // so the final text reflects all of them; for example, 2 present out
                            // of 3 gives 200 / 3 = 66%, truncated rather than rounded.
                            var tot = 0

                            val len = respDashboardDetails.getAttendance().size

                            for (att in respDashboardDetails.getAttendance()) {
                                if (att.getPresent()!!)
                                    tot = tot + 1

                                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvAttendancepercent)
                                    .text =
                                    "${tot * 100 / len}%"
                            }

                        }
                        // The answered count is written only when answers is
                        // non-empty. The asked count falls back to 0 when doubts is empty.
                        var totAsked = 0
                        if (!respDashboardDetails.getDoubts().isNullOrEmpty()) {
                            for (att in respDashboardDetails.getDoubts()) {
                                totAsked += att.getQuizzes()!!
                            }
                        }
                        requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvDoubts_one).text = totAsked.toString()
                        if (!respDashboardDetails.getAnswers().isNullOrEmpty()) {
                            var tot1 = 0
                            for (att in respDashboardDetails.getAnswers()) {
                                tot1 += att.getQuizzes()!!
                            }
                            requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvDoubts_two).text = tot1.toString()
                        }
                        // Shows the last studied subject, or "Start Practicing" when no subject is
                        // stored.
                        requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvLessonName).text =Prefs.getString("subject_studied", "Start Practicing")
                    }
                }

                // A network failure is ignored, so the dashboard keeps its layout defaults.
                override fun onFailure(call: Call<RespDashboardDetails>, t: Throwable) {

                }
            })


        return root
    }


    /**
     * Called only from onResponse after a non-empty quiz score list was stored, so the data-set
     * toggles below always find at least one data set.
     */
    fun setChart() {
        val chart = requireView().findViewById<LineChart>(com.connect.talnenia.R.id.chart1)
        chart.setBackgroundColor(Color.WHITE)
        chart.description.isEnabled = false
        // With touch disabled, the drag, scale and pinch-zoom settings that follow have no visible
        // effect on user input.
        chart.setTouchEnabled(false)
        chart.setDrawGridBackground(false)
        chart.isDragEnabled = true
        chart.setScaleEnabled(true)
        chart.xAxis.setDrawGridLines(false)
        chart.getAxisLeft().setDrawGridLines(false)
        chart.getAxisRight().setDrawGridLines(false)
        chart.setPinchZoom(true)
        val xAxis = chart.xAxis

        xAxis.enableGridDashedLine(10f, 10f, 0f)


        val leftAxis = chart.getAxisLeft()
        val rightAxis = chart.getAxisRight()
        // Only the left axis is drawn; it carries the limit lines and the score range.
        rightAxis.setEnabled(false)

        leftAxis.enableGridDashedLine(10f, 10f, 0f)
        // The left axis runs from -5 to 20, widened to the lowest and highest total marks, so
        // every score is drawn.
        val marks = respDashboardDetails.getQuizScores().map { it.getTotalMarks()!!.toFloat() }
        leftAxis.axisMaximum = maxOf(20f, marks.maxOrNull() ?: 20f)
        leftAxis.axisMinimum = minOf(-5f, marks.minOrNull() ?: -5f)

        val llXAxis = LimitLine(9f, "Index 10")
        llXAxis.lineWidth = 4f
        llXAxis.enableDashedLine(10f, 10f, 0f)
        llXAxis.labelPosition = LimitLine.LimitLabelPosition.RIGHT_BOTTOM
        llXAxis.textSize = 10f

        val ll1 = LimitLine(150f, "Upper Limit")
        ll1.lineWidth = 4f
        ll1.enableDashedLine(10f, 10f, 0f)
        ll1.labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
        ll1.textSize = 10f

        val ll2 = LimitLine(-30f, "Lower Limit")
        ll2.lineWidth = 4f
        ll2.enableDashedLine(10f, 10f, 0f)
        ll2.labelPosition = LimitLine.LimitLabelPosition.RIGHT_BOTTOM
        ll2.textSize = 10f

        leftAxis.setDrawLimitLinesBehindData(true)
        xAxis.setDrawLimitLinesBehindData(true)

        leftAxis.addLimitLine(ll1)
        leftAxis.addLimitLine(ll2)


        // The toggles run after setData so they act on the freshly loaded data set; each one flips
        // the data set's current state rather than setting a fixed value.
        setData(8, 9f)
        toggelcircle()
        toggelecubic()
        toggleValues()


        // Legend entries are drawn as a short line instead of the default box.
        val l = chart.legend
        l.form = Legend.LegendForm.LINE

    }

    /**
     * Builds one entry per quiz score, with the list index as x and total marks as y; for example,
     * marks 12, 15 and 9 become points (0, 12), (1, 15) and (2, 9).
     */
    private fun setData(count: Int, range: Float) {
        val chart = requireView().findViewById<LineChart>(com.connect.talnenia.R.id.chart1)
        val values = java.util.ArrayList<Entry>()

        for (i in 0 until respDashboardDetails.getQuizScores().size) {
            val `val` = respDashboardDetails.getQuizScores()[i].getTotalMarks()!!.toFloat()
            values.add(
                Entry(
                    i.toFloat(), `val`,
                    resources.getDrawable(R.drawable.ic_launcher_background)
                )
            )
        }

        val set1: LineDataSet

        // When the chart already holds data, the first data set is reused and only its values are
        // replaced; the chart must be told of the change through all three notify calls before it
        // redraws the new points.
        if (chart.data != null && chart.data.dataSetCount > 0) {
            set1 = chart.data.getDataSetByIndex(0) as LineDataSet
            set1.setValues(values)
            set1.notifyDataSetChanged()
            chart.data.notifyDataChanged()
            chart.notifyDataSetChanged()
        } else {
            // create a dataset
            set1 = LineDataSet(values, "ds")
            // The entries carry a drawable icon, but icons are turned off here, so only the line,
            // circles and fill are drawn.
            set1.setDrawIcons(false)


            set1.enableDashedLine(10f, 5f, 0f)
            set1.color = Color.BLACK
            set1.setCircleColor(Color.BLACK)
            set1.lineWidth = 1f
            set1.circleRadius = 3f
            set1.setDrawCircleHole(false)
            set1.valueTextSize = 9f
            set1.setDrawFilled(true)
            // fill down to the left axis minimum
            set1.setFillFormatter { _, _ -> chart.axisLeft.axisMinimum }
            if (com.github.mikephil.charting.utils.Utils.getSDKInt() >= 18) {
                // fill drawable on API 18 and above, plain fill colour below
                set1.fillDrawable = context?.let { ContextCompat.getDrawable(it, R.drawable.fade_red) }
            } else {
                // Below API 18 the area under the line is filled with plain black instead of the
                // gradient drawable.
                set1.fillColor = Color.BLACK
            }

            val dataSets = java.util.ArrayList<ILineDataSet>()
            dataSets.add(set1) // add the data sets

            // create a data object with the data sets
            val data = LineData(dataSets)

            // set data
            chart.data = data
        }
    }


    /**
     * Switches every data set between cubic Bézier and linear drawing; invalidate makes the chart
     * redraw with the new mode.
     */
    fun toggelecubic() {
        val chart = requireView().findViewById<LineChart>(com.connect.talnenia.R.id.chart1)
        for (set in chart.data.dataSets) {
            (set as LineDataSet).apply {
                mode = if (mode === LineDataSet.Mode.CUBIC_BEZIER) LineDataSet.Mode.LINEAR
                else LineDataSet.Mode.CUBIC_BEZIER
            }
        }
        chart.invalidate()
    }

    /**
     * Turns point circles off where they are drawn and on where they are not, per data set.
     */
    fun toggelcircle() {
        val chart = requireView().findViewById<LineChart>(com.connect.talnenia.R.id.chart1)
        for (set in chart.data.dataSets) {
            (set as LineDataSet).apply {
                if (isDrawCirclesEnabled)
                    setDrawCircles(false)
                else
                    setDrawCircles(true)

            }
        }
        chart.invalidate()
    }

    /**
     * Inverts whether the numeric value labels are drawn above each point.
     */
    fun toggleValues() {
        val chart = requireView().findViewById<LineChart>(com.connect.talnenia.R.id.chart1)
        for (set in chart.data.dataSets) {
            (set as LineDataSet).apply {
                setDrawValues(!isDrawValuesEnabled)

            }

        }
        chart.invalidate()
    }

    /**
     * Runs on every return to the fragment, so the continue controls and subject text follow
     * preference changes made in the practice screen.
     */
    override fun onStart() {
        super.onStart()
        if (Prefs.getString("studied_id", "") != "") {
            btContinue.visibility = View.VISIBLE
            tvLessonSubHeading.visibility = View.VISIBLE
            tvLessonSubHeading.text = Prefs.getString("subject_studied", "")
        }
        // The click does nothing when no lesson id is stored; otherwise it opens the practice
        // details for that subject, with the "isFromDashboard" flag passed as the string "true".
        btContinue.setOnClickListener {
            if (Prefs.getString("studied_id", "") != "") {
                val bundle = Bundle()
                bundle.putString("subjectid", Prefs.getString("studied_id", ""))
                bundle.putString("isFromDashboard", "true")
                utils.startNewActivity(context!!, bundle, PracticeDetailsActivity::class.java)
            }
        }
    }

}
