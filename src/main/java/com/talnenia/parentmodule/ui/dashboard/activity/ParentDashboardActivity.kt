/*
 * Runs a parent's home screen. It shows summaries for one selected child: recent announcements,
 * homework, attendance, a quiz score chart, tutors to call, recommended products and reading
 * links, plus a fee reminder or block screen. onCreate starts every fetch and the rights request,
 * then wires views and LiveData observers. The ten feature flags start true and are replaced when
 * the rights response arrives, which triggers a second, filtered round of fetches. Each section
 * has a data observer that fills its RecyclerView or chart and an error observer that hides the
 * section. Pending fees are rechecked on every resume and can hide the whole main container.
 */
package com.talnenia.parentmodule.ui.dashboard.activity

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.bumptech.glide.Glide
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.play.core.splitcompat.SplitCompat
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.talsano.surveys.Talsano
import com.talsano.surveys.traits.UserTrait
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.main.activity.CarouselWebActivity
import com.talnenia.connect.customviews.RecyclerViewDivider
import com.talnenia.connect.firebase.NotificationBroadcastReceiver
import com.talnenia.connect.model.fees.RespStudentFees
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.parentmodule.ParentModuleBaseActivity
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.model.announcement.RespFetchAllAnnouncements
import com.talnenia.parentmodule.model.attendance.RespFetchAllAttendance
import com.talnenia.parentmodule.model.dashboard.RespGetStudentsForParent
import com.talnenia.parentmodule.model.homework.RespFetchAllHomework
import com.talnenia.parentmodule.model.interestingreads.RespFetchInterestingReads
import com.talnenia.parentmodule.model.products.RespFetchRecommendedProducts
import com.talnenia.parentmodule.model.quiz.RespFetchAttemptedQuizzes
import com.talnenia.parentmodule.model.tutor.AdminFacultyDetails
import com.talnenia.parentmodule.ui.announcement.activity.ParentAnnouncementListActivity
import com.talnenia.parentmodule.ui.announcement.adapter.ParentAnnouncementCarouselAdapter
import com.talnenia.parentmodule.ui.attendance.activity.ParentAttendanceListActivity
import com.talnenia.parentmodule.ui.attendance.adapter.ParentAttendanceAdapter
import com.talnenia.parentmodule.ui.call.activity.ParentScheduledCallsActivity
import com.talnenia.parentmodule.ui.dashboard.adapter.ParentInterestingReadsAdapter
import com.talnenia.parentmodule.ui.dashboard.adapter.SwitchStudentAdapter
import com.talnenia.parentmodule.ui.dashboard.viewmodel.ParentDashboardViewModel
import com.talnenia.parentmodule.ui.fee.activity.FeePaymentActivity
import com.talnenia.parentmodule.ui.fee.activity.ParentUpcomingFeesActivity
import com.talnenia.parentmodule.ui.fee.viewmodel.ParentFeeViewModel
import com.talnenia.parentmodule.ui.homework.activity.ParentHomeworkListActivity
import com.talnenia.parentmodule.ui.homework.adapter.ParentHomeworkAdapter
import com.talnenia.parentmodule.ui.message.activity.ParentMessagesActivity
import com.talnenia.parentmodule.ui.message.activity.ParentReceivedReportsActivity
import com.talnenia.parentmodule.ui.product.activity.ParentProductsListActivity
import com.talnenia.parentmodule.ui.product.adapter.ParentProductAdapter
import com.talnenia.parentmodule.ui.profile.activity.ParentProfilesListActivity
import com.talnenia.parentmodule.ui.quiz.activity.ParentAttemptedQuizzesActivity
import com.talnenia.parentmodule.ui.tutor.adapter.ParentCallTutorAdapter
import com.talnenia.parentmodule.util.LineChartMarkerView
import java.io.Serializable
import java.util.Calendar
import java.util.HashMap
import kotlin.math.min
import kotlinx.android.synthetic.main.drawer_layout_parent_dashboard.*
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Each dashboard section is driven by a pair of view-model streams (data and error); this class
 * only renders them and decides visibility from the feature flags below.
 */
class ParentDashboardActivity : ParentModuleBaseActivity() {

    /**
     * Assigned in setupUI before the root layout listener reads it, so the listener must never run
     * before setupUI.
     */
    private lateinit var sheetBehavior : BottomSheetBehavior<View>
    private val dashboardViewModel: ParentDashboardViewModel by viewModel()
    private val feeViewModel: ParentFeeViewModel by viewModel()
    /**
     * Shared helper, used here only for toast-style messages and error display.
     */
    private val utils: Utils by inject()

    /**
     * Height in pixels of clUnderlay, captured once on its first layout and used to size the
     * bottom sheet's peek; it stays 0 until that layout happens.
     */
    private var clUnderlayHeight = 0

    /**
     * Every feature flag defaults to true, so until the rights response arrives every section is
     * fetched and every quick action is allowed.
     */
    private var isAnnouncement = true
    private var isAttendance = true
    private var isFees = true
    private var isHomework = true
    /**
     * Together with isPhoneCall and isWhatsApp, decides whether tutors are fetched at all; only
     * isZoomCall gates the scheduled-calls quick action.
     */
    private var isZoomCall = true
    private var isInterestingReads = true
    private var isMarketplace = true
    private var isQuiz = true
    private var isPhoneCall = true
    private var isWhatsApp = true

    /**
     * Shown by a quick action whose feature flag is false, instead of opening its screen.
     */
    private val featureUnavailableMsg = "The admin has disabled this feature for your organisation"
    /**
     * Id of the fee whose payment was last started; kept in a field because the payment screen is
     * opened later from the initFeeResponse observer, which needs it.
     */
    private var feeId = ""

    /**
     * Order matters only loosely: fetches start before observers attach, but LiveData replays its
     * latest value to a new observer, so early results are still delivered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.drawer_layout_parent_dashboard)

        // talsano analytics user data
        Talsano.init(this)
        // User traits come from shared preferences with blank defaults; the role falls back to 6
        // when no role is stored.
        val userTraits = mutableListOf<UserTrait>()
        userTraits.add(UserTrait.UserId(Prefs.getString("user_id", "")))
        userTraits.add(UserTrait.FirstName(Prefs.getString("userName", "")))
        userTraits.add(UserTrait("orgId", Prefs.getString("my_organization", "")))
        userTraits.add(UserTrait("role", Prefs.getInt("user_role", 6).toString()))
        Talsano.setUserTraits(userTraits)

        // Runs with all flags still true, so every section is requested once here, before the
        // rights are known.
        fetchAllData()
        dashboardViewModel.fetchParentRights()

        setupStudentsRV()
        setupUI()
        setupObservers()

        // Routing runs only when the launching intent carries a DEEPLINK extra; the extras are
        // then used as the route bundle.
        if (intent != null && intent.getStringExtra("DEEPLINK") != null) { manageRoute(intent.extras) }
    }

    /**
     * Sets up the header, the bottom sheet sizing and every click listener; flag checks happen at
     * click time, so later flag changes take effect without rebinding.
     */
    private fun setupUI() {
        tvWelcomeText.text = getGreeting(Prefs.getString("userName", ""))

        // An empty stored image path simply leaves Glide with nothing to load into the avatar.
        Glide.with(this).load(Prefs.getString("userImage", "")).into(civParentAvatar)
        civParentAvatar.setOnClickListener { startActivity(Intent(this, ParentProfilesListActivity::class.java)) }
        tvOrgName.text = Prefs.getString("app_name", "Parent")

        ivMessages.setOnClickListener { startActivity(Intent(this, ParentMessagesActivity::class.java)) }
        ivNotifications.setOnClickListener { startActivity(Intent(this, ParentNotificationsListActivity::class.java)) }

        sheetBehavior = BottomSheetBehavior.from(bottomSheetParentDashboard)

        // One-shot listener: it removes itself first so the height is read only on the first
        // layout pass.
        clUnderlay.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                view.removeOnLayoutChangeListener(this)
                clUnderlayHeight = view.height
            }
        })

        // Also one-shot. Sizing must wait for layout, because the root's height is 0 before that
        // and both sizes derive from it.
        clParentDashboardRoot.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                view.removeOnLayoutChangeListener(this)
                // Material 1.4 (the newest whose resources link against API 29 here) has no BottomSheetBehavior.maxHeight:
                // the sheet's own height caps it instead.
                bottomSheetParentDashboard.layoutParams.height = view.height - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 84f, Resources.getSystem().displayMetrics).toInt()
                // Peek = root height - underlay height - 84dp. Example: root 2000px, underlay
                // 600px, 84dp at density 2.75 = 231px, giving peek 2000 - 600 - 231 = 1169px while
                // the sheet itself is 2000 - 231 = 1769px. If clUnderlayHeight is still 0, the
                // peek equals the full sheet height.
                sheetBehavior.peekHeight = view.height - clUnderlayHeight - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 84f, Resources.getSystem().displayMetrics).toInt()
                // The sheet opens fully expanded; the peek height applies only once the user drags
                // it down.
                sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        })

        // Unlike the quick actions, the "show all" links open their screens without checking
        // feature flags.
        tvShowAllAnnouncements.setOnClickListener { startActivity(Intent(this, ParentAnnouncementListActivity::class.java)) }

        // Quick actions check their flag on each click; a disabled feature shows
        // featureUnavailableMsg instead of navigating.
        tvQaHomework.setOnClickListener {
            if (isHomework) { startActivity(Intent(this, ParentHomeworkListActivity::class.java)) }
            else { utils.showMessage(featureUnavailableMsg) }
        }

        tvShowAllHomeworks.setOnClickListener { startActivity(Intent(this, ParentHomeworkListActivity::class.java)) }

        tvQaAttendance.setOnClickListener {
            if (isAttendance) { startActivity(Intent(this, ParentAttendanceListActivity::class.java)) }
            else { utils.showMessage(featureUnavailableMsg) }
        }

        tvShowAllAttendance.setOnClickListener { startActivity(Intent(this, ParentAttendanceListActivity::class.java)) }

        tvQaQuiz.setOnClickListener {
            if (isQuiz) { startActivity(Intent(this, ParentAttemptedQuizzesActivity::class.java)) }
            else { utils.showMessage(featureUnavailableMsg) }
        }

        tvShowAllQuizzes.setOnClickListener { startActivity(Intent(this, ParentAttemptedQuizzesActivity::class.java)) }

        // The reports quick action is gated by isQuiz, the same flag as the quiz action.
        tvQaReports.setOnClickListener {
            if (isQuiz) { startActivity(Intent(this, ParentReceivedReportsActivity::class.java)) }
            else { utils.showMessage(featureUnavailableMsg) }
        }

        tvShowAllRecommendedCourses.setOnClickListener {
            if (isMarketplace) { startActivity(Intent(this, ParentProductsListActivity::class.java)) }
            else { utils.showMessage(featureUnavailableMsg) }
        }

        tvQaFees.setOnClickListener {
            if (isFees) { startActivity(Intent(this, ParentUpcomingFeesActivity::class.java)) }
            else { utils.showMessage(featureUnavailableMsg) }
        }

        tvQaCalls.setOnClickListener {
            if (isZoomCall) { startActivity(Intent(this, ParentScheduledCallsActivity::class.java)) }
            else { utils.showMessage(featureUnavailableMsg) }
        }

        // Closing the reminder reveals the main content again; the block layout from
        // processPendingPayments has no such close action here.
        ivCloseReminder.setOnClickListener { ViewUtils.show(llMainContainer); ViewUtils.hide(clFeesReminder) }
    }

    /**
     * Connects every view-model stream to the views; each section gets its own error observer that
     * hides only that section, so one failed request leaves the rest visible.
     */
    private fun setupObservers() {
        // While loading, the progress view replaces the scroll content, and child switching (swipe
        // and both arrows) is disabled so a new child cannot be chosen mid-load.
        dashboardViewModel.dashboardLoader.observe(this) {
            rlProgress.visibility = if(it) View.VISIBLE else View.GONE
            nsvMainContainer.visibility = if(it) View.GONE else View.VISIBLE
            vpStudents.isUserInputEnabled = !it
            ibPrevious.isEnabled = !it
            ibNext.isEnabled = !it
        }

        // --------------------------------------------------------------------------------
        // announcements
        // --------------------------------------------------------------------------------
        dashboardViewModel.allAnnouncementsList.observe(this) { list ->
            setupAnnouncementRV(list.take(5))
        }

        // Fetched announcements are cut to the first five before reaching setupAnnouncementRV. On
        // error the carousel, its arrows and the link are hidden, and the empty message is shown
        // in their place.
        dashboardViewModel.fetchAnnouncementsError.observe(this) {
            utils.showError(it)
            ViewUtils.show(tvNoAnnouncements)
            ViewUtils.hide(ibPreviousAnnouncement)
            ViewUtils.hide(ibNextAnnouncement)
            ViewUtils.hide(rvAnnouncements)
            ViewUtils.hide(tvShowAllAnnouncements)
        }

        // --------------------------------------------------------------------------------
        // quizzes
        // --------------------------------------------------------------------------------
        dashboardViewModel.allAttemptedQuizList.observe(this) { list ->
            setupQuizChart(list.takeLast(7))
        }

        // The quiz chart gets only the last seven attempted quizzes; on error the whole quiz block
        // is hidden.
        dashboardViewModel.fetchQuizzesError.observe(this) {
            utils.showError(it)
            ViewUtils.hide(llQuizContainer)
        }

        // --------------------------------------------------------------------------------
        // homeworks
        // --------------------------------------------------------------------------------
        dashboardViewModel.allHomeworkList.observe(this) { list ->
            setupHomeworkRV(list.take(5))
        }

        dashboardViewModel.fetchHomeworksError.observe(this) {
            utils.showError(it)
            ViewUtils.hide(llHomeworkContainer)
        }

        // --------------------------------------------------------------------------------
        // attendance
        // --------------------------------------------------------------------------------
        dashboardViewModel.allAttendanceList.observe(this) { list ->
            setupAttendanceRV(list.take(5))
        }

        dashboardViewModel.fetchAttendanceError.observe(this) {
            utils.showError(it)
            ViewUtils.hide(llAttendanceContainer)
        }

        // --------------------------------------------------------------------------------
        // tutors
        // --------------------------------------------------------------------------------
        dashboardViewModel.allTutorsList.observe(this) { list ->
            setupTutorsRV(list.take(3))
        }

        // Tutors are limited to the first three for the dashboard list.
        dashboardViewModel.fetchTutorsError.observe(this) {
            utils.showError(it)
            ViewUtils.hide(llTutorsContainer)
        }

        // --------------------------------------------------------------------------------
        // recommended products
        // --------------------------------------------------------------------------------
        dashboardViewModel.recommendedProductsList.observe(this) { res ->
            setupProductsRV(res)
        }

        dashboardViewModel.fetchProductsError.observe(this) {
            utils.showError(it)
            ViewUtils.hide(llRecommendedContainer)
        }

        // --------------------------------------------------------------------------------
        // interesting reads
        // --------------------------------------------------------------------------------
        dashboardViewModel.interestingReadsList.observe(this) {
            // A null list is treated as empty, which hides the reading section in
            // setupInterestingReadsRV.
            setupInterestingReadsRV(it ?: listOf())
        }

        dashboardViewModel.interestingReadsListError.observe(this) {
            utils.showError(it)
            ViewUtils.hide(llInterestingReads)
        }

        // --------------------------------------------------------------------------------
        // features
        // --------------------------------------------------------------------------------
        dashboardViewModel.fetchFeaturesResponse.observe(this) {
            // A null rights field counts as enabled, so only an explicit false turns a feature
            // off.
            isAnnouncement = it.announcements ?: true
            isAttendance = it.attendanceAnalytics ?: true
            isFees = it.feesPayment ?: true
            isHomework = it.homeworkDetails ?: true
            isZoomCall = it.oneOnOneCallWithAdminOrFaculty ?: true
            isInterestingReads = it.performanceEnhancementTips ?: true
            isMarketplace = it.purchaseProducts ?: true
            isQuiz = it.quizAnalytics ?: true
            isPhoneCall = it.isPhone ?: true
            isWhatsApp = it.isWhatsapp ?: true
            // Refetches only enabled sections; together with the call in onCreate, enabled
            // sections end up requested twice.
            fetchAllData()

            // Announcements are hidden or shown here only by the flag, while the other sections
            // also hide themselves when their list is empty; fees and tutors are not toggled here.
            clAnnouncementContainer.visibility = if(isAnnouncement) View.VISIBLE else View.GONE
            llAttendanceContainer.visibility = if(isAttendance) View.VISIBLE else View.GONE

            llInterestingReads.visibility = if(isInterestingReads) View.VISIBLE else View.GONE
            llRecommendedContainer.visibility = if(isMarketplace) View.VISIBLE else View.GONE
            llQuizContainer.visibility = if(isQuiz) View.VISIBLE else View.GONE
            llHomeworkContainer.visibility = if(!isHomework) View.GONE else View.VISIBLE
        }

        dashboardViewModel.fetchFeaturesError.observe(this) {
            utils.showError(it)
        }

        // --------------------------------------------------------------------------------
        // fetch pending payments
        // --------------------------------------------------------------------------------
        dashboardViewModel.pendingFeesList.observe(this) { list ->
            processPendingPayments(list)
        }

        dashboardViewModel.pendingFeesListError.observe(this) {
            utils.showError(it)
        }

        // --------------------------------------------------------------------------------
        // initializing fee payment
        // --------------------------------------------------------------------------------
        feeViewModel.initFeeResponse.observe(this) {
            // Uses the feeId stored by the pay button just before initFee was called, alongside
            // the order id from the response.
            val intent = Intent(this, FeePaymentActivity::class.java)
            intent.putExtra("student_fee_id", feeId)
            intent.putExtra("razorpayOrderId", it.razorpayOrderId)
            startActivity(intent)
        }

        // Both the reminder and the block buttons are toggled together, since only one of those
        // layouts is visible at a time.
        feeViewModel.initFeeLoader.observe(this) {
            pbReminder.visibility = if(it) View.VISIBLE else View.GONE
            btnPayNowReminder.visibility = if(it) View.GONE else View.VISIBLE

            pbBlock.visibility = if(it) View.VISIBLE else View.GONE
            btnPayNowBlock.visibility = if(it) View.GONE else View.VISIBLE
        }

        feeViewModel.initFeeError.observe(this) {
            utils.showError(it)
        }
    }

    /**
     * Picks a greeting from the device-local hour. Example: at 13:00 with name "Asha" it returns
     * "Good afternoon, Asha"; with a blank or null name it returns "Good afternoon".
     */
    private fun getGreeting(name: String?) : String {
        // HOUR_OF_DAY is 0..23, so one of the four ranges below always matches.
        val hour = Calendar.getInstance()[Calendar.HOUR_OF_DAY].toInt()
        val message = if (hour in 0..4) "Good night"
        else if (hour in 5..11) "Good morning"
        else if (hour in 12..16) "Good afternoon"
        else if (hour in 17..23) "Good evening"
        else "Welcome"
        return if (!name.isNullOrBlank()) {
            "$message, $name"
        } else {
            message
        }
    }

    /**
     * Reads the children list cached under "students_list", shows it in the pager and starts on
     * the child flagged as selected.
     */
    private fun setupStudentsRV() {
        val list: List<RespGetStudentsForParent?> = Hawk.get("students_list")

        // If several children are flagged as selected, the last one wins because every match
        // overwrites the index.
        var indexToBeSelected: Int = -1
        list.forEachIndexed { index, student ->
            if (student?.isSelected!!) { indexToBeSelected = index }
        }

        val adapter = SwitchStudentAdapter(list)
        vpStudents.adapter = adapter
        vpStudents.currentItem = indexToBeSelected

        // Arrows are shown only when there is somewhere to move. Example: with 3 children and
        // index 0, only ibNext shows; with index 2, only ibPrevious shows.
        ibPrevious.visibility = if(list.size > 1 && indexToBeSelected > 0) View.VISIBLE else View.GONE
        ibNext.visibility = if(list.size > 1 && indexToBeSelected < list.lastIndex) View.VISIBLE else View.GONE

        // Guards keep currentItem inside 0..lastIndex. The arrows' visibility is set only once
        // here, not updated on page changes.
        ibPrevious.setOnClickListener {
            if (vpStudents.currentItem > 0) {
                vpStudents.currentItem -= 1
            }
        }

        ibNext.setOnClickListener {
            if (vpStudents.currentItem < list.lastIndex) {
                vpStudents.currentItem += 1
            }
        }

        // Gets the list, the starting index and this activity, so the callback can react to a
        // child switch (for example by calling checkPendingFees or fetchAllData).
        vpStudents.registerOnPageChangeCallback(StudentsPageChangeCallback(list, indexToBeSelected, this))
    }

    /**
     * Issues one request per enabled section; results arrive through the observers in
     * setupObservers. Public so the page-change callback can reload after a child switch.
     */
    fun fetchAllData() {
        if(isAnnouncement) { dashboardViewModel.fetchAllParentAnnouncements() }
        if(isAttendance) { dashboardViewModel.fetchAllAttendance() }
        if(isHomework) { dashboardViewModel.fetchAllHomework() }
        if(isQuiz) { dashboardViewModel.fetchAttemptedQuizzes() }
        if(isMarketplace) { dashboardViewModel.fetchRecommendedProducts(limit = 5) }
        if(isInterestingReads) { dashboardViewModel.fetchInterestingReads() }
        // Tutors are fetched if any call channel is on, even if the other two are off.
        if(isZoomCall || isPhoneCall || isWhatsApp) { dashboardViewModel.fetchAllTutors() }
    }

    /**
     * Receives at most five announcements. Arrows wrap around: with 5 items, "previous" from 0
     * goes to 4, and "next" from 4 goes to (4 + 1) % 5 = 0.
     */
    private fun setupAnnouncementRV(list: List<RespFetchAllAnnouncements.Announcement>) {
        tvNoAnnouncements.visibility = if(list.isEmpty()) View.VISIBLE else View.GONE
        // Both arrows are hidden for zero or one item, so the modulo by anyCount below never runs
        // with a count of 0.
        ibPreviousAnnouncement.visibility = if(list.size > 1) View.VISIBLE else View.GONE
        ibNextAnnouncement.visibility = if(list.size > 1) View.VISIBLE else View.GONE
        tvShowAllAnnouncements.visibility = if(list.isNotEmpty()) View.VISIBLE else View.GONE

        val adapter = ParentAnnouncementCarouselAdapter(list)
        rvAnnouncements.adapter = adapter
        // PagerSnapHelper.attachToRecyclerView throws if a fling listener is already set. This
        // method runs again on every new list, so the old snap helper's listener is cleared first.
        rvAnnouncements.onFlingListener = null
        PagerSnapHelper().attachToRecyclerView(rvAnnouncements)

        val anyCount = list.size
        ibPreviousAnnouncement.setOnClickListener {
            val layoutManager = rvAnnouncements.layoutManager as LinearLayoutManager
            // Position is read from the first visible item at click time, so it follows manual
            // swipes as well as arrow clicks.
            val current = layoutManager.findFirstVisibleItemPosition()
            var previous = current - 1
            if (previous < 0) { previous = anyCount - 1 }
            rvAnnouncements.smoothScrollToPosition(previous)
        }

        ibNextAnnouncement.setOnClickListener {
            val layoutManager = rvAnnouncements.layoutManager as LinearLayoutManager
            val current = layoutManager.findFirstVisibleItemPosition()
            val next = (current + 1) % anyCount
            rvAnnouncements.smoothScrollToPosition(next)
        }
    }

    /**
     * Draws the quiz scores as a line. The block stays visible only when there are at least two
     * quizzes and the feature is enabled.
     */
    private fun setupQuizChart(list: List<RespFetchAttemptedQuizzes.QuizData>) {
        llQuizContainer.visibility = if(list.size > 1 && isQuiz) View.VISIBLE else View.GONE
        val labels = list.map { it.quizName }
        val entries: MutableList<Entry> = mutableListOf()
        // Each point sits half a unit right of its index, so points fall between whole grid steps
        // and line up with centred labels. Example: three quizzes give x = 0.5, 1.5 and 2.5; a
        // null percentage is drawn as 0.
        labels.forEachIndexed { index, _ -> entries.add(Entry(index + 0.5f, list[index].percentage?.toFloat() ?: 0f)) }
        val set = LineDataSet(entries, "Quiz Scores")
        val lineChartData = LineData(set)

        set.color = Color.parseColor("#4892D4")
        set.setCircleColor(Color.parseColor("#4892D4"))
        set.lineWidth = 2f
        set.circleRadius = 0.1f
        set.setDrawHighlightIndicators(false)

        lcQuiz.data = lineChartData
        lcQuiz.description.isEnabled = false
        lcQuiz.isDragEnabled = false
        lcQuiz.setDrawBorders(false)

        lineChartData.isHighlightEnabled = true
        lcQuiz.setPinchZoom(false)
        lcQuiz.setDoubleTapToZoomEnabled(false)
        lcQuiz.setDrawGridBackground(false)
        lcQuiz.setDrawMarkers(true)

        val numItems = labels.size
        // Shows up to seven points at once, matching the takeLast(7) applied by the observer.
        val visibleRange = min(numItems.toFloat(), 7f)
        lcQuiz.setVisibleXRange(1F, visibleRange)
        lcQuiz.animateX(500, Easing.EaseInCubic)

        val xAxis = lcQuiz.xAxis
        xAxis.valueFormatter = QuizAxisValueFormatter()
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.granularity = 1f
        xAxis.isGranularityEnabled = true
        // Centred labels with granularity 1 and axisMinimum 0 place one label under each half-step
        // point.
        xAxis.setCenterAxisLabels(true)
        xAxis.labelCount = labels.size
        xAxis.axisMinimum = 0f
        xAxis.textColor = Color.parseColor("#80183D67")
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawGridLines(false)
        // 315 degrees tilts the quiz names so long labels do not overlap.
        xAxis.labelRotationAngle = 315f

        // disable data values on chart
        for (iSet in lcQuiz.data.dataSets) { iSet.setDrawValues(false) }
        lcQuiz.axisRight.isEnabled = false
        val yAxis = lcQuiz.axisLeft
        yAxis.isEnabled = true
        yAxis.gridColor = resources.getColor(com.chirm.connect.R.color.border_color_chart)
        yAxis.setDrawGridLinesBehindData(true)
        yAxis.setDrawGridLines(true)
        yAxis.spaceBottom = 0.1f
        yAxis.textColor = Color.parseColor("#80183D67")
        yAxis.enableGridDashedLine(10f, 0f, 0f)
        yAxis.setDrawAxisLine(false)

        val legend = lcQuiz.legend
        legend.isEnabled = false



        // The marker receives the same list as the chart, so a highlighted point's index matches
        // its quiz.
        val lcMarker = LineChartMarkerView(this, list)
        lcMarker.setChartView(lcQuiz)
        lcQuiz.marker = lcMarker

        lcQuiz.invalidate()
    }

    private fun setupHomeworkRV(list: List<RespFetchAllHomework>) {
        // Hidden when empty or when homework is disabled, even if data arrived before the rights
        // did.
        llHomeworkContainer.visibility = if(list.isEmpty() || !isHomework) View.GONE else View.VISIBLE
        rvHomeworks.adapter = ParentHomeworkAdapter(list)
    }

    private fun setupAttendanceRV(list: List<RespFetchAllAttendance.Attendance>) {
        llAttendanceContainer.visibility = if(list.isEmpty() || !isAttendance) View.GONE else View.VISIBLE
        rvAttendance.adapter = ParentAttendanceAdapter(list)
    }

    /**
     * The tutors section depends only on whether the list is empty; no feature flag is checked
     * here.
     */
    private fun setupTutorsRV(list: List<AdminFacultyDetails>) {
        llTutorsContainer.visibility = if(list.isNotEmpty()) View.VISIBLE else View.GONE
        val dividerItemDecoration = RecyclerViewDivider(0, 0, ContextCompat.getDrawable(this, com.chirm.connect.R.drawable.divider_background)!!)
        // Adds the divider only once, so repeated list emissions do not stack dividers.
        if (rvTutors.itemDecorationCount == 0) rvTutors.addItemDecoration(dividerItemDecoration)
        // Clicks are handled by a listener that gets the same list, so positions map straight to
        // tutors.
        rvTutors.adapter = ParentCallTutorAdapter(list, TutorsDualEventListeners(list, this))
    }

    private fun setupProductsRV(list: List<RespFetchRecommendedProducts.Data>) {
        llRecommendedContainer.visibility = if(list.isEmpty() || !isMarketplace) View.GONE else View.VISIBLE

        rvRecommendedProducts.adapter = ParentProductAdapter(list, ProductsEventListeners(list, this))
    }

    /**
     * Each click opens the read's redirectTo link in the web activity; the position indexes into
     * the list captured here.
     */
    private fun setupInterestingReadsRV(list: List<RespFetchInterestingReads>) {
        llInterestingReads.visibility = if(list.isEmpty() || !isInterestingReads) View.GONE else View.VISIBLE

        rvInterestingReads.adapter = ParentInterestingReadsAdapter(list, object : EventListeners {
            override fun click(pos: Int) {
                startActivity(Intent(this@ParentDashboardActivity, CarouselWebActivity::class.java).apply {
                    putExtra("url", list[pos].redirectTo)
                })
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // Pending fees are rechecked on every return to the screen, so a completed payment can
        // clear the reminder or block. Before the rights arrive, isFees is still true.
        if (isFees) {
            // get pending payments
            // --------------------------------------------------------------------------------------------------------
            dashboardViewModel.fetchStudentPendingPayments()
            // --------------------------------------------------------------------------------------------------------
        }
    }

    /** The shown child's unpaid fees, which lock the dashboard when one is overdue (on resume and on a child switch). */
    fun checkPendingFees() {
        if (isFees) dashboardViewModel.fetchStudentPendingPayments()
    }

    /**
     * Looks only at the first fee in the list. If reminderDate passes dateComparison and
     * paymentDate does not, a dismissible reminder is shown. If paymentDate passes, a block layout
     * replaces the main content. Otherwise, and for an empty list, the normal dashboard is shown.
     */
    private fun processPendingPayments(list: List<RespStudentFees>) {
        if (list.isNotEmpty()) {
            // Both dates are force-unwrapped, so every fee returned here must carry reminderDate
            // and paymentDate.
            if (TimeUtility.dateComparison(list[0].reminderDate!!) &&
                !TimeUtility.dateComparison(list[0].paymentDate!!)) {
                ViewUtils.show(clFeesReminder)
                ViewUtils.hide(llFeesBlock)
                ViewUtils.hide(llMainContainer)
                tvNameReminder.text = "Hey ${Prefs.getString("userName", "")}, your fees is pending."
                tvFeesReminder.text = TextUtils.getIndianCurrencyFormat(list[0].amount ?: 0.0)
                tvDueDateReminder.text = TimeUtility.getDateMonthYear(list[0].paymentDate!!)
                // The listener captures the list, so a later list replaces it only when this
                // method runs again.
                btnPayNowReminder.setOnClickListener {
                    // A missing id becomes an empty string before it is stored and sent to
                    // initFee.
                    feeId = list[0].id ?: ""
                    feeViewModel.initFee(feeId)
                }

            } else if (TimeUtility.dateComparison(list[0].paymentDate!!)) {
                ViewUtils.hide(clFeesReminder)
                ViewUtils.show(llFeesBlock)
                ViewUtils.hide(llMainContainer)
                tvNameDisabled.text = "Hey ${Prefs.getString("userName", "")}, your fees is pending."
                tvFeesBlock.text = TextUtils.getIndianCurrencyFormat(list[0].amount ?: 0.0)
                tvDueDateBlock.text = TimeUtility.getDateMonthYear(list[0].paymentDate!!)
                btnPayNowBlock.setOnClickListener {
                    feeId = list[0].id ?: ""
                    feeViewModel.initFee(feeId)
                }
            } else {
                ViewUtils.hide(clFeesReminder)
                ViewUtils.hide(llFeesBlock)
                ViewUtils.show(llMainContainer)
            }
        } else {
            ViewUtils.hide(clFeesReminder)
            ViewUtils.hide(llFeesBlock)
            ViewUtils.show(llMainContainer)
        }
    }

    // deeplinking
    // --------------------------------------------------------------------------------------------------------
    private fun manageRoute(newBundle: Bundle? = null) {
        // Extras from the activity's own intent take priority over the bundle passed in.
        var bundle = newBundle
        if (intent.extras != null) {
            bundle = intent.extras
        }
        // Every routed notification is tracked first, even when no screen change follows.
        sendNotificationDataToSegment(bundle)

        val slackModule = bundle?.getString("slackModule") ?: ""
        // The backend notification request is sent only when the payload names a non-blank
        // slackModule.
        if (slackModule.isNotBlank()) callEndpointBR(bundle)

        // "screen" holds a fully qualified class name; a missing value or this activity's own name
        // means staying on the dashboard.
        val route = bundle?.getString("screen") ?: "com.talnenia.parentmodule.ui.dashboard.activity.ParentDashboardActivity"
        if (route != "com.talnenia.parentmodule.ui.dashboard.activity.ParentDashboardActivity") {
            // Class.forName needs the name of a class loadable here, and the target is started
            // with the whole bundle as extras.
            val intent = Intent(this, Class.forName(route))
            if (bundle != null) intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    // in app notification data to segment
    private fun sendNotificationDataToSegment(bundle: Bundle? = null) {
        // Missing notification fields are sent as empty strings, so the event always carries the
        // same six properties.
        val properties = Properties()
        properties.put("messageGroupId", bundle?.getString("messageGroupId") ?: "")
        properties.put("title", bundle?.getString("title") ?: "")
        properties.put("text", bundle?.getString("text") ?: "")
        properties.put("screen", bundle?.getString("screen") ?: "")
        properties.put("module", bundle?.getString("module") ?: "")
        properties.put("orgId", Prefs.getString("my_organization", ""))
        Analytics.with(this).track("Notification opened (App)", properties)
    }

    /**
     * Hands the request to NotificationBroadcastReceiver instead of calling the network here. The
     * receiver gets a relative endpoint, the request type and the body map.
     */
    private fun callEndpointBR(bundle: Bundle? = null) {
        val map = HashMap<String, String>()
        map["slackModule"] = bundle?.getString("slackModule") ?: ""
        map["title"] = bundle?.getString("title") ?: ""
        map["text"] = bundle?.getString("text") ?: ""
        map["orgId"] = Prefs.getString("my_organization", "")

        val intent = Intent(this, NotificationBroadcastReceiver::class.java)
        intent.action = "call_endpoint"
        intent.putExtra("URL", "parent-relation/notification/request")
        // HashMap is Serializable, so the map can travel as a single extra.
        intent.putExtra("BODY", map as Serializable)
        intent.putExtra("requestType", "POST")
        sendBroadcast(intent)
    }
    // --------------------------------------------------------------------------------------------------------

    override fun onDestroy() {
        // Both view models are told to dispose their elements once the activity is gone.
        super.onDestroy()
        dashboardViewModel.disposeElements()
        feeViewModel.disposeElements()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        // SplitCompat.install after super gives this activity access to code and resources from
        // installed split modules. An activity inside an on-demand feature module needs this.
        SplitCompat.install(this)
    }
}
