/*
 * Builds the profile and statistics screen: it shows stored name and avatar, per-user counts, a
 * per-subject scatter chart, and cards that open other screens. onViewCreated binds the count
 * TextViews from the host activity, hides cards whose stored feature flags are false, sets click
 * listeners and starts the profile and subject-chart requests. The Retrofit callbacks write the
 * counts, store the chart response in respWebChart and derive batchList from it. scatterednew then
 * draws one subject, either at load or when a CoursesSelectionEvent arrives while registered with
 * EventBus between onStart and onStop. Logout expires the token remotely, then wipes local storage
 * and restarts at AuthActivity whatever the network result.
 */
package com.talnenia.connect.views.stats

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.anychart.AnyChart
import com.anychart.AnyChartView
import com.anychart.chart.common.dataentry.DataEntry
import com.anychart.chart.common.dataentry.ValueDataEntry
import com.anychart.charts.Cartesian
import com.anychart.charts.Scatter
import com.anychart.core.axes.Linear as LinearAxis
import com.anychart.core.scatter.series.Line
import com.anychart.core.scatter.series.Marker
import com.anychart.data.Mapping
import com.anychart.data.Set
import com.anychart.enums.HoverMode
import com.anychart.enums.MarkerType
import com.anychart.enums.Orientation
import com.anychart.enums.ScaleStackMode
import com.anychart.enums.TooltipDisplayMode
import com.anychart.graphics.vector.GradientKey
import com.anychart.graphics.vector.LinearGradientStroke
import com.anychart.graphics.vector.SolidFill
import com.anychart.graphics.vector.text.HAlign
import com.anychart.scales.Linear
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.data.ScatterDataSet
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar
import com.squareup.picasso.Picasso
import com.talnenia.connect.admin.model.store.ReqRecommendedProducts
import com.talnenia.connect.admin.model.store.RespAddStoreProduct
import com.talnenia.connect.customviews.CircularTextView
import com.talnenia.connect.data.model.user.Batche
import com.talnenia.connect.model.profile.ReqFetchProfile
import com.talnenia.connect.model.profile.RespFetchprofile
import com.talnenia.connect.model.stats.Score
import com.talnenia.connect.model.stats.combinedchart.RespCombinedChart
import com.talnenia.connect.model.stats.webchartstats.RespWebChart
import com.talnenia.connect.model.stats.webchartstats.RespWebChartStats
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.ui.login.AuthActivity
import com.talnenia.connect.ui.parent.doubts.answerdoubt.BigImageActivity
import com.talnenia.connect.ui.parent.practice.challenege.MyChallengeNewActivity
import com.talnenia.connect.ui.parent.profile.ChangePasswordActivity
import com.talnenia.connect.ui.parent.profile.EditProfileActivity
import com.talnenia.connect.ui.settings.SettingsActivity
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.CoursesSelectionEvent
import com.talnenia.connect.utils.events.ProfileUpdateEvent
import com.talnenia.connect.utils.featuremodule.ModuleNavigationHelper
import com.talnenia.connect.views.assignment.activity.AssignmentListActivity
import com.talnenia.connect.views.attendance.AttendanceMainActivity
import com.talnenia.connect.views.batch.BatchesActivity
import com.talnenia.connect.views.complain.ComplainListActivity
import com.talnenia.connect.views.content.ContentActivity
import com.talnenia.connect.views.events.EventsActivity
import com.talnenia.connect.views.fee.activity.PaymentHistoryActivity
import com.talnenia.connect.views.fee.activity.YourInstallmentsActivity
import com.talnenia.connect.views.follow.MyFollowersActivity
import com.talnenia.connect.views.follow.MyFollowingActivity
import com.talnenia.connect.views.follow.MyPendingRequestActivity
import com.talnenia.connect.views.leave.MyLeaveRequestActivity
import com.talnenia.connect.views.profile.MyInstituteActivity
import com.talnenia.connect.views.profile.MyScoreActivity
import com.talnenia.connect.views.profile.MyStatisticsActivity
import com.talnenia.connect.views.quizoftheday.CourseDialog
import de.hdodenhof.circleimageview.CircleImageView
import me.panpf.swsv.CircularLayout
import me.panpf.swsv.SpiderWebScoreView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The fields hold views, injected helpers and the latest chart response shared between the request
 * callbacks, the chart builders and the subject dialog.
 */
class StatsFragment : Fragment() {
    /**
     * These four counters and tvPeakScore are looked up through requireActivity().findViewById,
     * not the fragment view, so they only resolve once the fragment layout is attached to the
     * activity. They are assigned at the start of onViewCreated; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tvFollowersCnt: TextView
    lateinit var tvFollowingCnt: TextView
    lateinit var tvCourseCnt: TextView
    lateinit var tvFrndRqstCnt: TextView
    /**
     * Fetched once when the fragment object is constructed and shared by every request method
     * here: logout, profile, subject chart, peak score and combined chart.
     */
    val userService: UserService = ApiUtils.getUserService()
    /**
     * Starts empty and is replaced only when the subject-chart response is handled, so a tap on
     * select_subject before that response arrives passes an empty list to CourseDialog.
     */
    private var batchList: List<Batche> = ArrayList()
    lateinit var tvPeakScore: TextView
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_stats, container, false)
    }

    /**
     * Resolved lazily by Koin on first access; used for starting screens and for showing messages.
     */
    private val utils: Utils by inject()
    /**
     * Indexed by the subject position strings that scatterednew parses with toInt(). Every id
     * passed to scatterednew must therefore be a valid index into the list currently held here.
     */
    var respWebChart = ArrayList<RespWebChart>()
    /**
     * Only clearAppData uses this, to delete the local database contents during logout.
     */
    private val applicationDao: ApplicationDao by inject()
    /**
     * The counter TextViews are bound before callFetchProfileApi and callFetchScatteredChartApi
     * are started. The callbacks of those requests write into the counters, so this order must be
     * kept.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tvFollowersCnt = requireActivity().findViewById(R.id.tvFollowersCnt)
        tvFollowingCnt = requireActivity().findViewById(R.id.tvFollowingCnt)
        tvCourseCnt = requireActivity().findViewById(R.id.tvCourseCnt)
        tvFrndRqstCnt = requireActivity().findViewById(R.id.tvFrndRqstCnt)
        tvPeakScore = requireActivity().findViewById(R.id.tvPeakScore)
        // Opens the full-size image screen with the stored avatar URL under the extra "imgurl", or
        // an empty string when no image is stored.
        requireView().findViewById<CircleImageView>(ViewIds.profileDp).setOnClickListener {

            val bintent = Intent(context, BigImageActivity::class.java)
            bintent.putExtra("imgurl",Prefs.getString("userImage",""))
            startActivity(bintent)

        }
        // Each visibility flag defaults to true, so a missing key keeps its card shown. INVISIBLE
        // rather than GONE keeps the card's space in the layout, so the grid does not reflow.
        if(!Prefs.getBoolean("LEAVEVISIBLITY",true)){
            requireView().findViewById<CardView>(ViewIds.llLeaveRequest).visibility=View.INVISIBLE
        }

        if(!Prefs.getBoolean("EVENTSVISIBLITY",true)){
            requireView().findViewById<CardView>(ViewIds.llEvents).visibility=View.INVISIBLE
        }

        if(!Prefs.getBoolean("ATTENDANCEVISIBLITY",true)){
            requireView().findViewById<CardView>(ViewIds.llAttendance).visibility=View.INVISIBLE
        }
        if(!Prefs.getBoolean("CONTENT_MANAGEMENT",true)){
            requireView().findViewById<CardView>(ViewIds.llContent).visibility=View.INVISIBLE
        }

        if(!Prefs.getBoolean("studentfeevisiblity",true)){
            requireView().findViewById<CardView>(ViewIds.llYourInstallments).visibility=View.INVISIBLE
        }

        if(!Prefs.getBoolean("homeworkvisiblity",true)){
            // The homework flag controls llDailyDose, the card that opens AssignmentListActivity
            // further down.
            requireView().findViewById<CardView>(ViewIds.llDailyDose).visibility=View.INVISIBLE


        }
        // Both requests run asynchronously. Their callbacks arrive on the main thread after
        // onViewCreated has finished setting the listeners below.
        callFetchProfileApi()
        callFetchScatteredChartApi()
        // Each listener wraps the launch in context?.let, so a tap that arrives after the fragment
        // is detached starts nothing.
        requireView().findViewById<LinearLayout>(ViewIds.ll_followers).setOnClickListener {
            context?.let { ctx -> utils.startNewActivity(ctx, null, MyFollowersActivity::class.java) }
        }
        requireView().findViewById<LinearLayout>(ViewIds.ll_following).setOnClickListener {
            context?.let { ctx -> utils.startNewActivity(ctx, null, MyFollowingActivity::class.java) }
        }
        requireView().findViewById<LinearLayout>(ViewIds.editUserProfile).setOnClickListener {
            context?.let { ctx -> utils.startNewActivity(ctx, null, EditProfileActivity::class.java) }
        }
        // llStats and llMyStats, below, both open MyStatisticsActivity.
        requireView().findViewById<CardView>(ViewIds.llStats).setOnClickListener {
            context?.let { ctx -> utils.startNewActivity(ctx, null, MyStatisticsActivity::class.java) }
        }
        requireView().findViewById<CardView>(ViewIds.llScore).setOnClickListener {
            context?.let { ctx ->
                utils.startNewActivity(
                    ctx,
                    null,
                    MyScoreActivity::class.java
                )
            }
        }
        requireView().findViewById<CardView>(ViewIds.llDailyDose).setOnClickListener {
            context?.let { ctx ->
                utils.startNewActivity(
                    ctx,
                    null,
                    AssignmentListActivity::class.java
                )
            }
        }
        requireView().findViewById<CardView>(ViewIds.llInstitute).setOnClickListener {
            context?.let { ctx ->
                utils.startNewActivity(
                    ctx,
                    null,
                    MyInstituteActivity::class.java
                )
            }
        }
        requireView().findViewById<CardView>(ViewIds.llMyStats).setOnClickListener {
            context?.let { ctx ->
                utils.startNewActivity(
                    ctx,
                    null,
                    MyStatisticsActivity::class.java
                )
            }
        }
        requireView().findViewById<CardView>(ViewIds.cvChangePassword).setOnClickListener {
            context?.let { ctx ->
                utils.startNewActivity(
                    ctx,
                    null,
                    ChangePasswordActivity::class.java
                )
            }
        }
        requireView().findViewById<CardView>(ViewIds.llYourInstallments).setOnClickListener {
            context?.let { ctx ->
                utils.startNewActivity(
                    ctx,
                    null,
                    YourInstallmentsActivity::class.java
                )
            }
        }
        requireView().findViewById<CardView>(ViewIds.llPayments).setOnClickListener {
            context?.let { ctx ->
                utils.startNewActivity(
                    ctx,
                    null,
                    PaymentHistoryActivity::class.java
                )
            }
        }

        // The same name and avatar block runs again in onResume, so values changed on another
        // screen appear when the user returns.
        if(Prefs.getString("userName","").isNullOrEmpty()){
            requireView().findViewById<TextView>(ViewIds.tvUserName).text = ""
        }else{
            requireView().findViewById<TextView>(ViewIds.tvUserName).text = Prefs.getString("userName","")
        }

        // When no image URL is stored, Picasso loads a fixed default avatar into profileDp
        // instead.
        if((Prefs.getString("userImage","").isNullOrEmpty())){
            Picasso.get().load("https://assets.example/default-avatar.png").into(requireView().findViewById<CircleImageView>(ViewIds.profileDp))
        }else{
            Picasso.get().load(Prefs.getString("userImage","")).into(requireView().findViewById<CircleImageView>(ViewIds.profileDp))
        }
        // Logout runs entirely through expireUserToken. Local data is cleared in both the success
        // and failure callbacks.
        requireView().findViewById<RelativeLayout>(ViewIds.btLogout).setOnClickListener {
            expireUserToken()
        }
        // This card starts ContentActivity with a plain startActivity. Every other card goes
        // through utils.startNewActivity.
        requireView().findViewById<CardView>(ViewIds.llContent).setOnClickListener { startActivity(Intent(context,ContentActivity::class.java)) }
        requireView().findViewById<LinearLayout>(ViewIds.ll_Batches).setOnClickListener { context?.let { ctx ->
            utils.startNewActivity(ctx,null, BatchesActivity::class.java) } }
        requireView().findViewById<CardView>(ViewIds.llFollowRequest).setOnClickListener { context?.let { ctx ->
            utils.startNewActivity(ctx,null, MyPendingRequestActivity::class.java) } }
        requireView().findViewById<CardView>(ViewIds.llEvents).setOnClickListener { context?.let { ctx ->
            utils.startNewActivity(ctx,null, EventsActivity::class.java) } }
        requireView().findViewById<CardView>(ViewIds.llAttendance).setOnClickListener { context?.let { ctx ->
            utils.startNewActivity(ctx,null, AttendanceMainActivity::class.java) } }
        requireView().findViewById<CardView>(ViewIds.llLeaveRequest).setOnClickListener { context?.let { ctx ->
            utils.startNewActivity(ctx,null, MyLeaveRequestActivity::class.java) } }
        requireView().findViewById<CardView>(ViewIds.llComplain).setOnClickListener { context?.let { ctx ->
            utils.startNewActivity(ctx,null, ComplainListActivity::class.java) } }
        requireView().findViewById<RelativeLayout>(ViewIds.btSettings).setOnClickListener { context?.let { ctx ->
            utils.startNewActivity(ctx,null, SettingsActivity::class.java) } }
        requireView().findViewById<CardView>(ViewIds.llChallenges).setOnClickListener { context?.let { ctx ->
            utils.startNewActivity(ctx,null, MyChallengeNewActivity::class.java) } }
        // Opens an activity that lives in the "marketPlace" feature module, named by its fully
        // qualified class string, so a rename in that module must be mirrored here.
        // ModuleNavigationHelper installs the module first if needed. The bundle flag
        // isFromHomepage is set to true.
        requireView().findViewById<CardView>(ViewIds.cvMyCourses).setOnClickListener {
            val bundle = Bundle().apply {
                putBoolean("isFromHomepage", true)
            }
            ModuleNavigationHelper.installAndLaunchModule(
                requireContext(),
                "marketPlace",
                "com.talnenia.marketplace.ui.mycourses.MyPurchasedCoursesActivity",
                bundle
            )
        }
        // Hands the current batchList to CourseDialog. Each Batche id in that list is the string
        // form of its index in respWebChart, the same form scatterednew parses.
        requireView().findViewById<CircularTextView>(ViewIds.select_subject).setOnClickListener {
            val courseDialog = CourseDialog()
            activity?.let { it1 -> courseDialog.showDialog(it1, batchList) }
        }
    }

    /**
     * Sends the stored bearer token, with a single space as the default, plus the organisation id
     * to the token-expiry endpoint. Both callbacks then perform the same local logout, so the user
     * is logged out even when the request fails. The firebase_token value is read before
     * clearAppData wipes Prefs and written back afterwards. The four showcase flags are reset to
     * true.
     */
    fun expireUserToken() {
        val token = "Bearer " + Prefs.getString("token", " ")
        val mRequest = ReqRecommendedProducts()
        mRequest.orgId = Prefs.getString("my_organization", "")
        userService.expireUserTokenApi(token, mRequest)
            .enqueue(object : Callback<RespAddStoreProduct> {
                override fun onFailure(call: Call<RespAddStoreProduct>, t: Throwable) {
                    // This key must be captured before clearAppData runs, because Prefs.clear
                    // removes it.
                    val firebase_token = Prefs.getString("firebase_token", "")
                    // clearAppData as shown always returns true, so the logged-out path is the one
                    // taken. An exception thrown while clearing would leave the callback before
                    // any of these steps.
                    if (clearAppData()) {
                        Prefs.putString("firebase_token", firebase_token)
                        Prefs.putBoolean("dashboardshowcase", true)
                        Prefs.putBoolean("quizshowcase", true)
                        Prefs.putBoolean("practiceshowcase", true)
                        Prefs.putBoolean("askdoubtshowcase", true)
                        utils.showMessage("Logged out")
                        // CLEAR_TASK together with NEW_TASK removes the current task's activities,
                        // so Back from the login screen cannot return here.
                        startActivity(
                            Intent(context, AuthActivity::class.java)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                        activity!!.finish()
                    } else {
                        utils.showError("Error while logging out")
                    }
                }

                // Same sequence as onFailure. The response body and status code are not examined,
                // so any reply counts as a completed logout.
                override fun onResponse(
                    call: Call<RespAddStoreProduct>,
                    response: Response<RespAddStoreProduct>
                ) {
                    val firebase_token = Prefs.getString("firebase_token", "")
                    if (clearAppData()) {
                        Prefs.putString("firebase_token", firebase_token)
                        Prefs.putBoolean("dashboardshowcase", true)
                        Prefs.putBoolean("quizshowcase", true)
                        Prefs.putBoolean("practiceshowcase", true)
                        Prefs.putBoolean("askdoubtshowcase", true)
                        utils.showMessage("Logged out")
                        startActivity(
                            Intent(context, AuthActivity::class.java)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                        activity!!.finish()
                    } else {
                        utils.showError("Error while logging out")
                    }
                }
            })
    }

    /**
     * Passes the scores to the web view with 1F as its first argument, then rebuilds one label per
     * score, in array order, inside the circular layout. Each label shows the name, a line break
     * and the first four characters of the score text. For example, 0.8333333f becomes "0.83" and
     * 1.0f stays "1.0".
     */
    private fun setup(
        spiderWebScoreView: SpiderWebScoreView,
        circularLayout: CircularLayout,
        scores: Array<Score>
    ) {
        spiderWebScoreView.setScores(1F, scores.map { it.score }.toFloatArray())
        // Clearing first keeps repeated calls from piling up labels from earlier score sets.
        circularLayout.removeAllViews()
        scores.forEach {
            val textView = LayoutInflater.from(context).inflate(
                com.chirm.connect.R.layout.score,
                circularLayout,
                false
            ) as TextView
            textView.text = it.name + "\n" + it.score.toString().take(4)
            circularLayout.addView(textView)
        }

    }

    /**
     * Wipes Prefs, all Hawk storage and the database through the DAO, in that order, then reports
     * true. Callers must save any value they want to keep, such as firebase_token, before calling
     * this.
     */
    fun clearAppData(): Boolean {
        // clearing app data
        Prefs.clear()
        Hawk.deleteAll()
        applicationDao.deleteAllData()
        return true
    }

    /**
     * Builds a static AnyChart scatter from getMarkerData points and a getLineData line, then
     * renders it into any_chart_view. The first line indexes respWebChart[1], so respWebChart must
     * hold at least two entries or this throws IndexOutOfBoundsException.
     */
    fun scattered() {
        val graphData = respWebChart[1]
        val scatter: Scatter = AnyChart.scatter()
        scatter.animation(false)
        scatter.title("Academic progress")
        scatter.yAxis(0).title("Waiting time between interruptions (Min)")
        scatter.xAxis(0).title("Interruption duration (Min)")
            .drawFirstLabel(false)
            .drawLastLabel(false)

        // These fixed ranges enclose the built-in data. Markers span x 1.7 to 5.2 and y 42 to 95,
        // and the line spans x 1.7 to 5.2.
        scatter.xScale().minimum(1.5).maximum(5.5)
        scatter.yScale().minimum(40.0).maximum(100.0)

        // Hovering highlights points within a 30 pixel spot radius. UNION mode merges the tooltips
        // of all hovered points into one box.
        scatter.interactivity().hoverMode(HoverMode.BY_SPOT).spotRadius(30.0)
        scatter.tooltip()
            .displayMode(TooltipDisplayMode.UNION)

        val marker: Marker = scatter.marker(getMarkerData())
        marker.type(MarkerType.CIRCLE)
        marker.size(4.0)
        marker.hovered().size(7.0).fill(SolidFill("gold", 1.0)).stroke("anychart.color.darken(gold)")
        // The escaped dollar signs leave the literal AnyChart tokens ${%Value} and ${%X} in the
        // string, and the double backslash passes \n through for AnyChart to turn into a line
        // break.
        marker.tooltip()
            .hAlign(HAlign.START)
            .format("Waiting time: \${%Value} min.\\nDuration: \${%X} min.")

        val line: Line = scatter.line(getLineData())
        val gradientStroke = LinearGradientStroke(
            0.0, null,
            arrayOf(
                GradientKey("#abcabc", 0.0, 1.0),
                GradientKey("#cbacba", 40.0, 1.0)
            ),
            null,
            null,
            true,
            1.0,
            2.0
        )

        // The line is drawn with the gradient stroke at thickness 3.0, with the remaining stroke
        // options left null.
        line.stroke(gradientStroke, 3.0, null, null, null)

        requireView().findViewById<AnyChartView>(ViewIds.any_chart_view).setChart(scatter)
    }

    /**
     * Adds named fields value2, value3 and value4 to a ValueDataEntry, which already carries x and
     * value. The mapAs strings in combined and callCombinedChartApi select these fields by name,
     * so the names here and there must match.
     */
    private inner class CustomDataEntry internal constructor(
        x: String,
        value: Number,
        value2: Number,
        value3: Number,
        value4: Number
    ) : ValueDataEntry(x, value) {
        init {
            setValue("value2", value2)
            setValue("value3", value3)
            setValue("value4", value4)
        }
    }


    /**
     * Builds a fixed twelve-row AnyChart chart with the rows labelled P1 to P12. Column series
     * come from value2, value3 and value4, stacked by value on the default y scale. A line from
     * value is drawn on linear1 (0 to 100, ticks every 20) and shown on an extra left axis. An
     * extra bottom axis uses linear2 (0 to 100, ticks every 10). P12, for instance, has value2 0
     * and value3 1091, so its whole column comes from the second column series.
     */
    fun combined() {
        val cartesian: Cartesian = AnyChart.cartesian()
        cartesian.animation(true)
        cartesian.title("Combination of Stacked Column and Line Chart (Dual Y-Axis)")
        cartesian.yScale().stackMode(ScaleStackMode.VALUE)
        val linear1: Linear = Linear.instantiate()
        linear1.minimum(0)
        linear1.maximum(100)
        linear1.ticks("{ interval: 20 }")
        val linear: LinearAxis = cartesian.yAxis(1)
        linear.orientation(Orientation.LEFT).scale(linear1)
        linear.labels().padding(0, 0, 0, 0).format("{%Value}")
        val linear2: Linear = Linear.instantiate()
        linear2.minimum(0)
        linear2.maximum(100)
        linear2.ticks("{ interval: 10 }")
        val xAxis: LinearAxis = cartesian.xAxis(1)
        xAxis.orientation(Orientation.BOTTOM).scale(linear2)
        xAxis.labels().format("{%Value}")
        val data: MutableList<DataEntry> = ArrayList()
        data.add(CustomDataEntry("P1", 96.5, 2040, 0, 0))
        data.add(CustomDataEntry("P2", 77.1, 1794, 0, 0))
        data.add(CustomDataEntry("P3", 73.2, 2026, 0, 0))
        data.add(CustomDataEntry("P4", 61.1, 2341, 0, 0))
        data.add(CustomDataEntry("P5", 70.0, 1800, 0, 0))
        data.add(CustomDataEntry("P6", 60.7, 1507, 0, 0))
        data.add(CustomDataEntry("P7", 62.1, 2701, 0, 0))
        data.add(CustomDataEntry("P8", 75.1, 1671, 0, 0))
        data.add(CustomDataEntry("P9", 80.0, 1980, 0, 0))
        data.add(CustomDataEntry("P10", 54.1, 1041, 0, 0))
        data.add(CustomDataEntry("P11", 51.3, 813, 0, 0))
        data.add(CustomDataEntry("P12", 59.1, 0, 1091, 0))
        val set: Set = Set.instantiate()
        set.data(data)
        // One mapping per field. The x field is shared, so every series lines up on the same
        // category labels P1 to P12.
        val series1Mapping: Mapping = set.mapAs("{ x: 'x', value: 'value' }")
        val series2Mapping: Mapping = set.mapAs("{ x: 'x', value: 'value2' }")
        val series3Mapping: Mapping = set.mapAs("{ x: 'x', value: 'value3' }")
        val series4Mapping: Mapping = set.mapAs("{ x: 'x', value: 'value4' }")
        // Series are added in this order, so in each stack the value2 column sits below value3 and
        // value4.
        cartesian.column(series2Mapping)
        cartesian.crosshair(true)
        // Assigning linear1 keeps the line's 0 to 100 values off the stacked column scale, so
        // column sums in the thousands do not flatten the line.
        cartesian.line(series1Mapping).yScale(linear1)
        cartesian.column(series3Mapping)
        cartesian.column(series4Mapping)
        val view = requireView()
        val combined = view.findViewById<AnyChartView>(ViewIds.mp_combined)
        combined.setChart(cartesian)
    }

    /**
     * Returns 34 points on one straight line. y rises about 0.89006 for every 0.1 in x. For
     * example, from x 1.7 (54.3105) to x 2.5 the line adds 8 × 0.89006 to give 61.4309.
     */
    private fun getLineData(): List<DataEntry> {
        val data: MutableList<DataEntry> = java.util.ArrayList()
        data.add(ValueDataEntry(1.7, 54.310454158527))
        data.add(ValueDataEntry(1.8, 55.2005091829704))
        data.add(ValueDataEntry(1.9, 56.0905642074139))
        data.add(ValueDataEntry(2, 56.9806192318574))
        data.add(ValueDataEntry(2.1, 57.8706742563008))
        data.add(ValueDataEntry(2.2, 58.7607292807443))
        data.add(ValueDataEntry(2.3, 59.6507843051877))
        data.add(ValueDataEntry(2.5, 61.4308943540747))
        data.add(ValueDataEntry(2.6, 62.3209493785181))
        data.add(ValueDataEntry(2.7, 63.2110044029616))
        data.add(ValueDataEntry(2.9, 64.9911144518485))
        data.add(ValueDataEntry(3, 65.881169476292))
        data.add(ValueDataEntry(3.1, 66.7712245007354))
        data.add(ValueDataEntry(3.2, 67.6612795251789))
        data.add(ValueDataEntry(3.3, 68.5513345496223))
        data.add(ValueDataEntry(3.4, 69.4413895740658))
        data.add(ValueDataEntry(3.5, 70.3314445985093))
        data.add(ValueDataEntry(3.6, 71.2214996229527))
        data.add(ValueDataEntry(3.7, 72.1115546473962))
        data.add(ValueDataEntry(3.8, 73.0016096718396))
        data.add(ValueDataEntry(3.9, 73.8916646962831))
        data.add(ValueDataEntry(4, 74.7817197207266))
        data.add(ValueDataEntry(4.1, 75.67177474517))
        data.add(ValueDataEntry(4.2, 76.5618297696135))
        data.add(ValueDataEntry(4.3, 77.4518847940569))
        data.add(ValueDataEntry(4.4, 78.3419398185004))
        data.add(ValueDataEntry(4.5, 79.2319948429438))
        data.add(ValueDataEntry(4.6, 80.1220498673873))
        data.add(ValueDataEntry(4.7, 81.0121048918308))
        data.add(ValueDataEntry(4.8, 81.9021599162742))
        data.add(ValueDataEntry(4.9, 82.7922149407177))
        data.add(ValueDataEntry(5, 83.6822699651611))
        data.add(ValueDataEntry(5.1, 84.5723249896046))
        data.add(ValueDataEntry(5.2, 85.4623800140481))
        return data
    }

    /**
     * Returns 222 fixed (x, y) pairs in a set order. Repeated pairs, such as (3.8, 75) twice in a
     * row, are kept and draw as overlapping markers.
     */
    private fun getMarkerData(): List<DataEntry> {
        val data: MutableList<DataEntry> = java.util.ArrayList()
        data.add(ValueDataEntry(4.4, 78))
        data.add(ValueDataEntry(3.9, 74))
        data.add(ValueDataEntry(4, 68))
        data.add(ValueDataEntry(4, 76))
        data.add(ValueDataEntry(3.5, 80))
        data.add(ValueDataEntry(4.1, 84))
        data.add(ValueDataEntry(2.3, 50))
        data.add(ValueDataEntry(4.7, 93))
        data.add(ValueDataEntry(1.7, 55))
        data.add(ValueDataEntry(4.9, 76))
        data.add(ValueDataEntry(1.7, 58))
        data.add(ValueDataEntry(4.6, 74))
        data.add(ValueDataEntry(3.4, 75))
        data.add(ValueDataEntry(4.3, 80))
        data.add(ValueDataEntry(1.7, 56))
        data.add(ValueDataEntry(3.9, 80))
        data.add(ValueDataEntry(3.7, 69))
        data.add(ValueDataEntry(3.1, 57))
        data.add(ValueDataEntry(4, 90))
        data.add(ValueDataEntry(1.8, 42))
        data.add(ValueDataEntry(4.1, 91))
        data.add(ValueDataEntry(1.8, 51))
        data.add(ValueDataEntry(3.2, 79))
        data.add(ValueDataEntry(1.9, 53))
        data.add(ValueDataEntry(4.6, 82))
        data.add(ValueDataEntry(2, 51))
        data.add(ValueDataEntry(4.5, 76))
        data.add(ValueDataEntry(3.9, 82))
        data.add(ValueDataEntry(4.3, 84))
        data.add(ValueDataEntry(2.3, 53))
        data.add(ValueDataEntry(3.8, 86))
        data.add(ValueDataEntry(1.9, 51))
        data.add(ValueDataEntry(4.6, 85))
        data.add(ValueDataEntry(1.8, 45))
        data.add(ValueDataEntry(4.7, 88))
        data.add(ValueDataEntry(1.8, 51))
        data.add(ValueDataEntry(4.6, 80))
        data.add(ValueDataEntry(1.9, 49))
        data.add(ValueDataEntry(3.5, 82))
        data.add(ValueDataEntry(4, 75))
        data.add(ValueDataEntry(3.7, 73))
        data.add(ValueDataEntry(3.7, 67))
        data.add(ValueDataEntry(4.3, 68))
        data.add(ValueDataEntry(3.6, 86))
        data.add(ValueDataEntry(3.8, 72))
        data.add(ValueDataEntry(3.8, 75))
        data.add(ValueDataEntry(3.8, 75))
        data.add(ValueDataEntry(2.5, 66))
        data.add(ValueDataEntry(4.5, 84))
        data.add(ValueDataEntry(4.1, 70))
        data.add(ValueDataEntry(3.7, 79))
        data.add(ValueDataEntry(3.8, 60))
        data.add(ValueDataEntry(3.4, 86))
        data.add(ValueDataEntry(4, 71))
        data.add(ValueDataEntry(2.3, 67))
        data.add(ValueDataEntry(4.4, 81))
        data.add(ValueDataEntry(4.1, 76))
        data.add(ValueDataEntry(4.3, 83))
        data.add(ValueDataEntry(3.3, 76))
        data.add(ValueDataEntry(2, 55))
        data.add(ValueDataEntry(4.3, 73))
        data.add(ValueDataEntry(2.9, 56))
        data.add(ValueDataEntry(4.6, 83))
        data.add(ValueDataEntry(1.9, 57))
        data.add(ValueDataEntry(3.6, 71))
        data.add(ValueDataEntry(3.7, 72))
        data.add(ValueDataEntry(3.7, 77))
        data.add(ValueDataEntry(1.8, 55))
        data.add(ValueDataEntry(4.6, 75))
        data.add(ValueDataEntry(3.5, 73))
        data.add(ValueDataEntry(4, 70))
        data.add(ValueDataEntry(3.7, 83))
        data.add(ValueDataEntry(1.7, 50))
        data.add(ValueDataEntry(4.6, 95))
        data.add(ValueDataEntry(1.7, 51))
        data.add(ValueDataEntry(4, 82))
        data.add(ValueDataEntry(1.8, 54))
        data.add(ValueDataEntry(4.4, 83))
        data.add(ValueDataEntry(1.9, 51))
        data.add(ValueDataEntry(4.6, 80))
        data.add(ValueDataEntry(2.9, 78))
        data.add(ValueDataEntry(3.5, 81))
        data.add(ValueDataEntry(2, 53))
        data.add(ValueDataEntry(4.3, 89))
        data.add(ValueDataEntry(1.8, 44))
        data.add(ValueDataEntry(4.1, 78))
        data.add(ValueDataEntry(1.8, 61))
        data.add(ValueDataEntry(4.7, 73))
        data.add(ValueDataEntry(4.2, 75))
        data.add(ValueDataEntry(3.9, 73))
        data.add(ValueDataEntry(4.3, 76))
        data.add(ValueDataEntry(1.8, 55))
        data.add(ValueDataEntry(4.5, 86))
        data.add(ValueDataEntry(2, 48))
        data.add(ValueDataEntry(4.2, 77))
        data.add(ValueDataEntry(4.4, 73))
        data.add(ValueDataEntry(4.1, 70))
        data.add(ValueDataEntry(4.1, 88))
        data.add(ValueDataEntry(4, 75))
        data.add(ValueDataEntry(4.1, 83))
        data.add(ValueDataEntry(2.7, 61))
        data.add(ValueDataEntry(4.6, 78))
        data.add(ValueDataEntry(1.9, 61))
        data.add(ValueDataEntry(4.5, 81))
        data.add(ValueDataEntry(2, 51))
        data.add(ValueDataEntry(4.8, 80))
        data.add(ValueDataEntry(4.1, 79))
        data.add(ValueDataEntry(4.1, 82))
        data.add(ValueDataEntry(4.2, 80))
        data.add(ValueDataEntry(4.5, 76))
        data.add(ValueDataEntry(1.9, 56))
        data.add(ValueDataEntry(4.7, 82))
        data.add(ValueDataEntry(2, 47))
        data.add(ValueDataEntry(4.7, 76))
        data.add(ValueDataEntry(2.5, 61))
        data.add(ValueDataEntry(4.3, 75))
        data.add(ValueDataEntry(4.4, 72))
        data.add(ValueDataEntry(4.4, 74))
        data.add(ValueDataEntry(4.3, 69))
        data.add(ValueDataEntry(4.6, 78))
        data.add(ValueDataEntry(2.1, 52))
        data.add(ValueDataEntry(4.8, 91))
        data.add(ValueDataEntry(4.1, 66))
        data.add(ValueDataEntry(4, 71))
        data.add(ValueDataEntry(4, 75))
        data.add(ValueDataEntry(4.4, 81))
        data.add(ValueDataEntry(4.1, 77))
        data.add(ValueDataEntry(4.3, 74))
        data.add(ValueDataEntry(4, 70))
        data.add(ValueDataEntry(3.9, 83))
        data.add(ValueDataEntry(3.2, 53))
        data.add(ValueDataEntry(4.5, 82))
        data.add(ValueDataEntry(2.2, 62))
        data.add(ValueDataEntry(4.7, 73))
        data.add(ValueDataEntry(4.6, 84))
        data.add(ValueDataEntry(2.2, 58))
        data.add(ValueDataEntry(4.8, 82))
        data.add(ValueDataEntry(4.3, 77))
        data.add(ValueDataEntry(3.8, 75))
        data.add(ValueDataEntry(4, 77))
        data.add(ValueDataEntry(4.1, 77))
        data.add(ValueDataEntry(1.8, 53))
        data.add(ValueDataEntry(4.4, 75))
        data.add(ValueDataEntry(4, 78))
        data.add(ValueDataEntry(2.2, 51))
        data.add(ValueDataEntry(5.1, 81))
        data.add(ValueDataEntry(1.9, 52))
        data.add(ValueDataEntry(5, 76))
        data.add(ValueDataEntry(4.4, 73))
        data.add(ValueDataEntry(4.5, 84))
        data.add(ValueDataEntry(3.8, 72))
        data.add(ValueDataEntry(4.3, 89))
        data.add(ValueDataEntry(4.4, 75))
        data.add(ValueDataEntry(2.2, 57))
        data.add(ValueDataEntry(4.8, 81))
        data.add(ValueDataEntry(1.9, 49))
        data.add(ValueDataEntry(4.7, 87))
        data.add(ValueDataEntry(1.8, 43))
        data.add(ValueDataEntry(4.8, 94))
        data.add(ValueDataEntry(2, 45))
        data.add(ValueDataEntry(4.4, 81))
        data.add(ValueDataEntry(2.5, 59))
        data.add(ValueDataEntry(4.3, 82))
        data.add(ValueDataEntry(4.4, 80))
        data.add(ValueDataEntry(1.9, 54))
        data.add(ValueDataEntry(4.7, 75))
        data.add(ValueDataEntry(4.3, 73))
        data.add(ValueDataEntry(2.2, 57))
        data.add(ValueDataEntry(4.7, 80))
        data.add(ValueDataEntry(2.3, 51))
        data.add(ValueDataEntry(4.6, 77))
        data.add(ValueDataEntry(3.3, 66))
        data.add(ValueDataEntry(4.2, 77))
        data.add(ValueDataEntry(2.9, 60))
        data.add(ValueDataEntry(4.6, 86))
        data.add(ValueDataEntry(3.3, 62))
        data.add(ValueDataEntry(4.2, 75))
        data.add(ValueDataEntry(2.6, 67))
        data.add(ValueDataEntry(4.6, 69))
        data.add(ValueDataEntry(3.7, 84))
        data.add(ValueDataEntry(1.8, 58))
        data.add(ValueDataEntry(4.7, 90))
        data.add(ValueDataEntry(4.5, 82))
        data.add(ValueDataEntry(4.5, 71))
        data.add(ValueDataEntry(4.8, 80))
        data.add(ValueDataEntry(2, 51))
        data.add(ValueDataEntry(4.8, 80))
        data.add(ValueDataEntry(1.9, 62))
        data.add(ValueDataEntry(4.7, 84))
        data.add(ValueDataEntry(2, 51))
        data.add(ValueDataEntry(5.1, 81))
        data.add(ValueDataEntry(4.3, 83))
        data.add(ValueDataEntry(4.8, 84))
        data.add(ValueDataEntry(3, 72))
        data.add(ValueDataEntry(2.1, 54))
        data.add(ValueDataEntry(4.6, 75))
        data.add(ValueDataEntry(4, 74))
        data.add(ValueDataEntry(2.2, 51))
        data.add(ValueDataEntry(5.1, 91))
        data.add(ValueDataEntry(2.9, 60))
        data.add(ValueDataEntry(4.3, 80))
        data.add(ValueDataEntry(2.1, 54))
        data.add(ValueDataEntry(4.7, 80))
        data.add(ValueDataEntry(4.5, 70))
        data.add(ValueDataEntry(1.7, 60))
        data.add(ValueDataEntry(4.2, 86))
        data.add(ValueDataEntry(4.3, 78))
        data.add(ValueDataEntry(1.7, 51))
        data.add(ValueDataEntry(4.4, 83))
        data.add(ValueDataEntry(4.2, 76))
        data.add(ValueDataEntry(2.2, 51))
        data.add(ValueDataEntry(4.7, 90))
        data.add(ValueDataEntry(4, 71))
        data.add(ValueDataEntry(1.8, 49))
        data.add(ValueDataEntry(4.7, 88))
        data.add(ValueDataEntry(1.8, 52))
        data.add(ValueDataEntry(4.5, 79))
        data.add(ValueDataEntry(2.1, 61))
        data.add(ValueDataEntry(4.2, 81))
        data.add(ValueDataEntry(2.1, 48))
        data.add(ValueDataEntry(5.2, 84))
        data.add(ValueDataEntry(2, 63))
        return data
    }

    fun wbchart() {
    }

    /**
     * Averages the acc field of every returned entry and scales it by 100. For example, acc values
     * 0.5, 0.6 and 0.6 give 1.7 / 3 × 100 = 56.666…, shown as "56.66%" because take(5) truncates
     * the text rather than rounding. The bar is set to total.toInt(), here 56. The text and bar
     * colours then come from one of three tiers: above 75, 51 to 75 inclusive, or below 51.
     */
    fun callWebChartApi() {
        val token = "Bearer " + Prefs.getString("token", " ")
        userService.fetchWebChartValues(token).enqueue(object : Callback<List<RespWebChartStats?>?> {
            override fun onFailure(call: Call<List<RespWebChartStats?>?>, t: Throwable) {
                // A failed request only shows a toast. The peak score card keeps whatever it
                // showed before.
                Toast.makeText(context, "Failed to fetch data", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(
                call: Call<List<RespWebChartStats?>?>,
                response: Response<List<RespWebChartStats?>?>
            ) {
                // Any status other than 200 leaves the card untouched.
                if (response.code() == 200) {
                    val respWebChartStats = response.body()
                    if (respWebChartStats != null && respWebChartStats.isNotEmpty()) {

                        var total: Double = 0.0
                        for (i in respWebChartStats.indices) {
                            // The !! operators require each entry and its acc value to be
                            // non-null; a null throws inside the callback.
                            val value: Double = respWebChartStats[i]!!.acc!!.toDouble()
                            total += value
                        }
                        total = total / respWebChartStats.size * 100
                        // Texts of five characters or fewer, such as "75.0", are shown whole;
                        // longer ones are cut to their first five characters.
                        if (total.toString().length > 5) {
                            tvPeakScore.text = total.toString().take(5) + "%"
                        } else {
                            tvPeakScore.text = "$total%"
                        }
                        if (requireView().findViewById<RoundedHorizontalProgressBar>(ViewIds.pb_peakScore) != null) {
                            requireView().findViewById<RoundedHorizontalProgressBar>(ViewIds.pb_peakScore)
                                .setProgress(total.toInt())
                        }

                        // A total of 50.5 falls through both checks into the lowest tier, because
                        // the middle tier starts at 51.
                        if (total > 75) {
                            tvPeakScore.setTextColor(Color.parseColor("#44f0a0"))
                            requireView().findViewById<RoundedHorizontalProgressBar>(ViewIds.pb_peakScore)
                                .setProgressColors(
                                    Color.parseColor("#d6d6d6"),
                                    Color.parseColor("#44f0a0")
                                )
                        } else if (51 <= total && total <= 75) {
                            tvPeakScore.setTextColor(Color.parseColor("#ffc848"))
                            requireView().findViewById<RoundedHorizontalProgressBar>(ViewIds.pb_peakScore)
                                .setProgressColors(
                                    Color.parseColor("#d6d6d6"),
                                    Color.parseColor("#ffc848")
                                )
                        } else {
                            tvPeakScore.setTextColor(Color.parseColor("#ff7e62"))
                            requireView().findViewById<RoundedHorizontalProgressBar>(ViewIds.pb_peakScore)
                                .setProgressColors(
                                    Color.parseColor("#d6d6d6"),
                                    Color.parseColor("#ff7e62")
                                )
                        }

                    } else {
                        // A 200 reply with a null or empty list hides the whole peak score card.
                        requireView().findViewById<CardView>(ViewIds.cdPeakScore).visibility = View.GONE
                    }
                }
            }
        })

    }

    /**
     * Builds the same dual-axis chart as combined, but from server data. For each entry, x is
     * name, value is responseTime (the line, on axis1Scale from 0 to 100) and value2 is accuracy
     * (a stacked column). value3 and value4 are zero. A 200 reply is expected to have a body whose
     * entries all have non-null name, responseTime and accuracy; the !! operators throw otherwise.
     */
    fun callCombinedChartApi() {
        val token = "Bearer " + Prefs.getString("token", " ")
        userService.fetchCombinedChartData(token).enqueue(object : Callback<List<RespCombinedChart?>?> {
            override fun onFailure(call: Call<List<RespCombinedChart?>?>, t: Throwable) {
                Toast.makeText(context, "Failed to fetch data", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(
                call: Call<List<RespCombinedChart?>?>,
                response: Response<List<RespCombinedChart?>?>
            ) {
                // Any other status neither draws nor clears the chart.
                if (response.code() == 200) {
                    val respCombinedChart: List<RespCombinedChart?>? = response.body()
                    val cartesian: Cartesian = AnyChart.cartesian()
                    cartesian.animation(true)
                    cartesian.title("Response-Time vs Accuracy")
                    cartesian.yScale().stackMode(ScaleStackMode.VALUE)

                    val axis1Scale = Linear.instantiate()
                    axis1Scale.minimum(0)
                    axis1Scale.maximum(100)
                    axis1Scale.ticks("{ interval: 20 }")
                    val axis1: LinearAxis = cartesian.yAxis(1)
                    axis1.orientation(Orientation.LEFT).scale(axis1Scale)
                    axis1.labels().padding(0, 0, 0, 0).format("{%Value}")

                    val data: MutableList<DataEntry> = ArrayList()
                    for (i in respCombinedChart!!.indices) {
                        data.add(CustomDataEntry(respCombinedChart[i]!!.name!!.toString(),respCombinedChart[i]!!.responseTime!!,respCombinedChart[i]!!.accuracy!!,0,0))
                    }
                    val set: Set = Set.instantiate()
                    set.data(data)
                    val series1Mapping: Mapping = set.mapAs("{ x: 'x', value: 'value' }")
                    val series2Mapping: Mapping = set.mapAs("{ x: 'x', value: 'value2' }")
                    val series3Mapping: Mapping = set.mapAs("{ x: 'x', value: 'value3' }")
                    val series4Mapping: Mapping = set.mapAs("{ x: 'x', value: 'value4' }")

                    // The value3 and value4 columns are always zero here, so each visible column
                    // is the accuracy alone.
                    cartesian.column(series2Mapping)
                    cartesian.crosshair(true)
                    cartesian.line(series1Mapping).yScale(axis1Scale)
                    cartesian.column(series3Mapping)
                    cartesian.column(series4Mapping)

                    val view = requireView()
                    val anyChartView = view.findViewById<AnyChartView>(ViewIds.mp_combined)
                    anyChartView.setChart(cartesian)

                }
            }
        })
    }

    /**
     * Draws subject number id from respWebChart into chart1. Speed becomes x and marks become y,
     * with the y axis starting at 0. The early return covers a call that arrives after the view is
     * destroyed. id must parse as an integer within respWebChart's indices, or toInt or the index
     * access throws.
     */
    fun scatterednew(id: String) {
        if (view == null) return
        val graphData = respWebChart[id.toInt()].response
        val description = requireView().findViewById<ScatterChart>(ViewIds.chart1).description
        description.isEnabled = false
        val textSize = 5f
        val range = 50f
        requireView().findViewById<ScatterChart>(ViewIds.chart1).setDrawGridBackground(false)
        requireView().findViewById<ScatterChart>(ViewIds.chart1).isTouchEnabled = true
        // Taps within 50 of a point can select it, matching range above.
        requireView().findViewById<ScatterChart>(ViewIds.chart1).maxHighlightDistance = range
        val xAxis = requireView().findViewById<ScatterChart>(ViewIds.chart1).xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        requireView().findViewById<ScatterChart>(ViewIds.chart1).isDragEnabled = true
        requireView().findViewById<ScatterChart>(ViewIds.chart1).isScaleEnabled = true
        requireView().findViewById<ScatterChart>(ViewIds.chart1).setMaxVisibleValueCount(200)
        requireView().findViewById<ScatterChart>(ViewIds.chart1).setPinchZoom(true)
        // Leaves room under the chart for the horizontal, word-wrapped legend drawn outside the
        // plot area.
        requireView().findViewById<ScatterChart>(ViewIds.chart1).extraBottomOffset = 30f
        val legend = requireView().findViewById<ScatterChart>(ViewIds.chart1).legend
        legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        legend.orientation = Legend.LegendOrientation.HORIZONTAL
        legend.setDrawInside(false)
        legend.textSize = textSize
        legend.xOffset = 30f
        legend.isWordWrapEnabled = true
        val yAxis = requireView().findViewById<ScatterChart>(ViewIds.chart1).axisLeft
        yAxis.axisMinimum = 0f
        requireView().findViewById<ScatterChart>(ViewIds.chart1).axisRight.setEnabled(false)
        requireView().findViewById<ScatterChart>(ViewIds.chart1).xAxis.setDrawGridLines(false)
        val dataSets = java.util.ArrayList<IScatterDataSet>()
        // Each point gets its own one-entry data set labelled with its subtopic, so the legend
        // lists one entry per point, all in the same colour. A response list with three items
        // gives three legend entries. The !! operators require the response list and each item's
        // speed and marks to be non-null.
        for (i in graphData!!.indices) {
            val entries = java.util.ArrayList<Entry>()
            entries.add(Entry(graphData[i]!!.speed!!.toFloat(), graphData[i]!!.marks!!.toFloat()))
            val subject = graphData[i]!!.subtopic
            val ds1 = ScatterDataSet(entries, subject)
            ds1.scatterShape = ScatterChart.ScatterShape.CIRCLE
            ds1.color = Color.rgb(193, 37, 82)
            dataSets.add(ds1)
        }

        val scatterData = ScatterData(dataSets)
        // Assigning new data replaces the previous subject's points, and invalidate triggers the
        // redraw.
        requireView().findViewById<ScatterChart>(ViewIds.chart1).data = scatterData
        requireView().findViewById<ScatterChart>(ViewIds.chart1).invalidate()
    }

    /**
     * Delivered on the main thread, and only while the fragment is registered between onStart and
     * onStop. The id goes straight to scatterednew without being checked against respWebChart or
     * saved to Prefs here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CoursesSelectionEvent) {
        scatterednew(event.id)
    }
    /**
     * On a 200 reply, stores the subject list in respWebChart, builds batchList with each Batche
     * id set to its index string and its name set to the subject, then draws the saved subject or
     * subject 0. A null body fails the cast, and a null subject fails its !! check, both inside
     * the callback.
     */
    fun callFetchScatteredChartApi() {
        val token = "Bearer " + Prefs.getString("token", " ")
        userService.fetchWebChart(token).enqueue(object : Callback<ArrayList<RespWebChart?>?> {
            override fun onFailure(call: Call<ArrayList<RespWebChart?>?>, t: Throwable) {
                Toast.makeText(context, "Failed to fetch WebChart data", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(
                call: Call<ArrayList<RespWebChart?>?>,
                response: Response<ArrayList<RespWebChart?>?>
            ) {
                if (response.code() == 200) {
                    // The field is replaced even when the new list is empty. In that case
                    // batchList and the chart keep their previous contents.
                    respWebChart = response.body() as ArrayList<RespWebChart>
                    if (respWebChart.isNotEmpty()) {
                        val data = java.util.ArrayList<Batche>()
                        for (i in respWebChart.indices) {
                            val item = Batche()
                            item.id = i.toString()
                            item.name = respWebChart[i].subject!!
                            data.add(item)
                        }
                        if (data.isEmpty()) {
                            utils.showMessage("No Subjects found")
                        } else {
                            // The stored selection outlives this response. A value that is not a
                            // valid index into this subject list is reset to "0", as on first use,
                            // so the first subject is drawn.
                            val current = Prefs.getString("current_subject_selected", "")
                            // Examples: with two subjects, a stored "3" is outside 0..1 and
                            // becomes "0". A stored "abc" gives null, treated as -1, and is reset
                            // the same way. A stored "1" is kept and drawn.
                            if (current.isEmpty() || (current.toIntOrNull() ?: -1) !in respWebChart.indices) {
                                Prefs.putString("current_subject_selected", "0")
                                // batchList is assigned before drawing in both branches, so the
                                // dialog and the chart always come from the same response.
                                batchList = data
                                scatterednew("0")
                            } else {
                                batchList = data
                                scatterednew(Prefs.getString("current_subject_selected",""))
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Posts the organisation id with the bearer token. On a 200 reply, follow fills
     * tvFollowersCnt, following fills tvFollowingCnt, batches fills tvCourseCnt and followers
     * fills tvFrndRqstCnt. All four are written only when personalData is present, and each is
     * skipped when its own value is null.
     */
    fun callFetchProfileApi() {
        val mRequest = ReqFetchProfile()
        val token = "Bearer " + Prefs.getString("token", " ")
        mRequest.orgId = Prefs.getString("my_organization", "")

        userService.fetchProfileDetails(token, mRequest).enqueue(object : Callback<RespFetchprofile?> {
            override fun onFailure(call: Call<RespFetchprofile?>, t: Throwable) {
                // A failed request is only logged, so the counters keep their previous text.
                Log.i("failed", "failed")
            }

            override fun onResponse(
                call: Call<RespFetchprofile?>,
                response: Response<RespFetchprofile?>
            ) {
                if (response.code() == 200) {
                    val fetchprofile = response.body()
                    // The !! requires a non-null body on every 200 reply; a null body throws here.
                    if (fetchprofile!!.personalData != null) {
                        if (fetchprofile!!.personalData!!.follow != null) {
                            tvFollowersCnt.setText(fetchprofile!!.personalData!!.follow.toString())
                        }
                        if (fetchprofile!!.personalData!!.following != null) {
                            tvFollowingCnt.setText(fetchprofile!!.personalData!!.following.toString())
                        }
                        if (fetchprofile.batches != null) {
                            tvCourseCnt.setText(fetchprofile.batches.toString())
                        }
                        if (fetchprofile.followers != null) {
                            tvFrndRqstCnt.setText(fetchprofile.followers.toString())
                        }
                    }
                }
            }
        })
    }

    /**
     * Runs after onViewCreated on first display, so the profile is requested twice then. On later
     * returns from other screens it refreshes the name, the avatar and the counts.
     */
    override fun onResume() {
        super.onResume()
        if(Prefs.getString("userName","").isNullOrEmpty()){
            requireView().findViewById<TextView>(ViewIds.tvUserName).text = ""
        }else{
            requireView().findViewById<TextView>(ViewIds.tvUserName).text = Prefs.getString("userName","")
        }

        if(Prefs.getString("userImage","").isNullOrEmpty()){
            Picasso.get().load("https://assets.example/default-avatar.png").into(requireView().findViewById<CircleImageView>(ViewIds.profileDp))
        }else{
            Picasso.get().load(Prefs.getString("userImage","")).into(requireView().findViewById<CircleImageView>(ViewIds.profileDp))
        }

        callFetchProfileApi()
    }

    /**
     * Registration in onStart pairs with unregistration in onStop, so each visible period
     * registers exactly once. Events posted while the fragment is stopped are not delivered to it.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ProfileUpdateEvent) {
    }
}
