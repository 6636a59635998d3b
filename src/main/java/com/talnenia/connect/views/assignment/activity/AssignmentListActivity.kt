/*
 * Shows a student's assignments for one batch in three tabs: ongoing, upcoming and completed. On
 * creation it asks the view model for the user's batches. When they arrive, the first batch
 * becomes current and its assignments are requested, and each assignment response rebuilds the
 * pager. The chosen batch id lives in batchID and is reused by onResume and by CourseBatchEvent
 * messages, which arrive only while registered on the default EventBus between onStart and onStop.
 * The view model also feeds a loader flag and an error stream into the UI.
 */
package com.talnenia.connect.views.assignment.activity

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.chirm.connect.R
import com.connect.talnenia.R.id.new_toolbar
import com.connect.talnenia.R.id.pbAssignment
import com.connect.talnenia.R.id.select_batch
import com.connect.talnenia.R.id.tabLayoutAssignment
import com.connect.talnenia.R.id.tvToolbarHeading
import com.connect.talnenia.R.id.viewPagerAssignment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.assignment.ReqFetchStudentAssignment
import com.talnenia.connect.admin.model.assignment.RespFetchStudentAssignment
import com.talnenia.connect.customviews.CircularTextView
import com.talnenia.connect.customviews.CourseBatchCustomDialog
import com.talnenia.connect.data.model.user.Batche
import com.talnenia.connect.model.batch.ReqUserBatches
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.CourseBatchEvent
import com.talnenia.connect.views.assignment.adapter.AssignmentViewPagerAdapter
import com.talnenia.connect.views.assignment.viewmodel.StudentAssignmentViewModel
import com.talnenia.connect.views.homepage.BaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

class AssignmentListActivity : BaseActivity() {

    private val studentAssignmentViewModel: StudentAssignmentViewModel by inject()
    private val utils: Utils by inject()
    /**
     * Tab labels by pager position 0..2. The order must match the order in which the three lists
     * are passed to AssignmentViewPagerAdapter: ongoing, upcoming, completed.
     */
    private val tabTitles = listOf("On Going", "Upcoming", "Completed")
    /**
     * Stays empty until a non-empty batch list arrives. While it is blank, onResume skips the
     * assignment fetch.
     */
    private var batchID: String = ""
    private var batchList: List<Batche> = ArrayList()
    /**
     * Kept so the previous mediator can be detached before a new one is attached on each rebuild.
     */
    private var tabMediator: TabLayoutMediator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assignment_list)
        setupUI()
        // A null emission is ignored. Otherwise all three lists are assumed non-null, and the !!
        // reads throw if any is missing.
        studentAssignmentViewModel.fetchStudentAssignmentResponse().observe(this) { assignment ->
            if (assignment == null) return@observe
            val ongoingList = assignment.ongoing!!
            val upcomingList = assignment.upcoming!!
            val completedList = assignment.completed!!
            // Every emission builds a new adapter and replaces the tab mediator.
            setupViewPager(ongoingList, upcomingList, completedList)
        }
        studentAssignmentViewModel.assignmentError().observe(this) {
            // The emitted value is not used; every error shows the same fixed message.
            utils.showError("Some error occurred")
        }
        studentAssignmentViewModel.assignmentLoader().observe(this) {
            val progressBar = findViewById<ProgressBar>(pbAssignment)
            progressBar.visibility = if (it) View.VISIBLE else View.GONE
        }
        // Each entry is mapped to a new Batche carrying only id and name. An entry whose nested
        // batches, _id or name is null throws at the !!.
        studentAssignmentViewModel.batchesInOrganisationResponse().observe(this) {
            if (it == null) return@observe
            val currentBatchList = it.let { batchList ->
                val temporaryList = ArrayList<Batche>()
                for (i in batchList.indices) {
                    val batch = Batche()
                    batch.id = batchList[i].batches?._id!!
                    batch.name = batchList[i].batches?.name!!
                    temporaryList.add(batch)
                }
                return@let temporaryList
            }
            // Example: the response holds batches A then B, so batchList becomes [A, B], batchID
            // becomes A's id, and A's assignments are requested. An empty response only shows a
            // message and keeps the previous batchList and batchID.
            if(currentBatchList.isEmpty()) utils.showMessage("No Batch Found")
            else {
                batchList = currentBatchList
                batchID =  batchList[0].id
                callFetchAssignmentsAPI(batchID)
            }
        }
    }

    private fun setupUI() {
        findViewById<View>(new_toolbar).findViewById<TextView>(tvToolbarHeading).text = getString(R.string.homework)
        // A tap anywhere on the toolbar view runs the superclass back handling directly.
        findViewById<View>(new_toolbar).setOnClickListener { super.onBackPressed() }
        callFetchBatchesAPI()
        findViewById<CircularTextView>(select_batch).setOnClickListener {
            // The dialog opens only once batches have loaded; before that, or after an empty
            // response, an error is shown instead.
            if(batchList.isNotEmpty()) CourseBatchCustomDialog().showDialog(this, batchList)
            else utils.showError("No other batches available")
        }
    }

    private fun setupViewPager(
        ongoingList: List<RespFetchStudentAssignment.Ongoing>,
        upcomingList: List<RespFetchStudentAssignment.Upcoming>,
        completedList: List<RespFetchStudentAssignment.Completed>
    ) {
        val assignmentViewPager = findViewById<ViewPager2>(viewPagerAssignment)
        // The tab index is read before the adapter is swapped and restored without animation. A
        // refresh therefore keeps the user on the same tab; for example, index 2 (Completed) stays
        // selected.
        val currentTab = assignmentViewPager.currentItem
        assignmentViewPager.adapter = AssignmentViewPagerAdapter(this, ongoingList, upcomingList, completedList)
        assignmentViewPager.setCurrentItem(currentTab, false)
        // The old mediator is detached first so that only the new one links the TabLayout to this
        // pager.
        tabMediator?.detach()
        tabMediator = TabLayoutMediator(findViewById<TabLayout>(tabLayoutAssignment), assignmentViewPager) { tab, position ->
            tab.text = tabTitles[position]
        }.also { it.attach() }
    }

    private fun callFetchAssignmentsAPI(batchId: String) {
        // The organisation id comes from Prefs key "my_organization", defaulting to an empty
        // string when unset.
        val assignment = ReqFetchStudentAssignment(batchId, Prefs.getString("my_organization", ""))
        studentAssignmentViewModel.fetchAllStudentAssignments(assignment)
    }

    private fun callFetchBatchesAPI() {
        // The user and organisation ids both come from Prefs and default to empty strings when
        // unset.
        val batchReq = ReqUserBatches(userId = Prefs.getString("user_id", ""), orgId = Prefs.getString("my_organization", ""))
        studentAssignmentViewModel.fetchBatchesInOrganisation(batchReq)
    }

    /**
     * Runs on the main thread. It replaces batchID, so later onResume calls refetch the newly
     * chosen batch rather than the first one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CourseBatchEvent) {
        batchID = event.id
        callFetchAssignmentsAPI(batchID)
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Refetches every time the screen returns to the foreground, so changes made in the detail
        // screen show up after navigating back.
        if(batchID.isNotBlank()) callFetchAssignmentsAPI(batchID)
        checkPaymentStatus()
    }

    override fun onDestroy() {
        super.onDestroy()
        // View model cleanup is tied to activity destruction rather than onStop, so the observers
        // set in onCreate stay fed across stop and start.
        studentAssignmentViewModel.disposeElements()
    }
}
