/*
 * Shows the assignments of one batch in three tabs. When the intent carries both batch_flag and a
 * batch id, the batch spinner is hidden and that batch is loaded at once. Otherwise the stored
 * user role picks which batch list to fetch, the spinner is filled from it, and each selection
 * loads that batch's assignments. Assignment results arrive through AssignmentsViewModel LiveData
 * and rebuild the pager. batchid holds the current batch so onResume can reload it.
 */
package com.talnenia.connect.admin.views.assignment.activity

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.assignment.RespShowAssignment
import com.talnenia.connect.admin.model.attendance.BatchesItem
import com.talnenia.connect.admin.views.assignment.adapter.AssignmentsPager
import com.talnenia.connect.admin.views.assignment.viewmodel.AssignmentsViewModel
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.data.route.RouteManager
import org.koin.android.ext.android.inject

class AssignmentActivity : AppCompatActivity() {
    private val routeManager: RouteManager by inject()
    private val assignmentsViewModel: AssignmentsViewModel by inject()

    private val batchViewModel: BatchViewModel by inject()
    /**
     * Kept in the same order as the spinner's entries, so a spinner position indexes straight into
     * this list.
     */
    var batchList: ArrayList<BatchesItem>? = ArrayList()
    var batchAdpater: ArrayAdapter<String>? = null
    var assignmentsPager: AssignmentsPager? = null
    private var tabMediator: TabLayoutMediator? = null

    /**
     * Empty until a batch is known; while it is blank, onResume skips reloading.
     */
    var batchid = ""
    var batchFlag = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assignment)
        // Overwritten only when the extra is present, so a missing extra leaves batchid empty.
        intent.getStringExtra("batchID")?.let { batchid = it }
        batchFlag = intent.getBooleanExtra("batch_flag", false)
        findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = getString(R.string.homework)
        findViewById<LinearLayout>(ViewIds.btAdminToolbarBack).setOnClickListener {
            super.onBackPressed()
        }
        findViewById<MaterialCardView>(ViewIds.cdCreateAssignment).setOnClickListener {
            routeManager.startRoute(
                this@AssignmentActivity,
                null,
                CreateAssignmentActivity::class.java
            )

        }

        // Both conditions are needed: a flag with a blank id falls through to the spinner path.
        if (batchFlag && batchid.isNotBlank()) {

            findViewById<Spinner>(ViewIds.spBatches).visibility=View.GONE

            assignmentsViewModel.getAllAssignments(batchid)
            findViewById<ProgressBar>(ViewIds.pbAssignments).visibility=View.VISIBLE
        } else {
            // Role defaults to 2 when unset. Role 2 fetches all batches in the organisation and
            // role 3 fetches the faculty's own batches. Any other role fetches nothing, so the
            // spinner stays empty.
            when (Prefs.getInt("user_role", 2)) {
                2 -> {
                    batchViewModel.fetchAllBatchesInOrg()
                }
                3 -> {
                    batchViewModel.fetchFacultyBatches()
                }
            }

            val error = batchViewModel.batchError()
            error.observe(this) {


            }
            val batchSuccess = batchViewModel.getFacultyBatches()
            // Each emission rebuilds batchList from scratch, copying only name and id, so list
            // positions stay in step with the adapter built below.
            batchSuccess.observe(this) {
                batchList = arrayListOf()
                for (i in it.indices) {
                    val item = BatchesItem()
                    item.name = it[i].name
                    item._id = it[i].id
                    batchList!!.add(item)
                }
                val batchesList: ArrayList<String> = ArrayList()
                for (i in batchList!!.indices) {
                    // Every batch must carry a name, since !! throws on a null name.
                    batchesList.add(batchList!![i].name!!)
                }
                batchAdpater =
                    ArrayAdapter(
                        this,
                        android.R.layout.simple_spinner_item,
                        batchesList
                    )
                batchAdpater!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                findViewById<Spinner>(ViewIds.spBatches).adapter = batchAdpater

            }


            val batchsuccess = batchViewModel.getOrgBatches()
            // Both batch observers are registered whatever the role, and each replaces batchList
            // and the spinner adapter. Whichever LiveData emits last decides what the spinner
            // shows.
            batchsuccess.observe(this) {
                batchList = arrayListOf()
                val batchesList: ArrayList<String> = ArrayList()
                // Only batches that are not deleted are offered in the spinner
                for (i in it.batches!!.indices) {
                    if (it.batches!![i]!!.deletedAt == null) {
                        batchList!!.add(it.batches!![i]!!)
                        batchesList.add(it.batches!![i]!!.name!!)
                    }
                }

                batchAdpater =
                    ArrayAdapter(
                        this,
                        android.R.layout.simple_spinner_item,
                        batchesList
                    )
                batchAdpater!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                findViewById<Spinner>(ViewIds.spBatches).adapter = batchAdpater


            }

            // Setting a non-empty adapter normally selects position 0, which fires this listener
            // and loads the first batch without user action.
            findViewById<Spinner>(ViewIds.spBatches).onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // The position is valid only because batchList and the adapter's names
                        // were filled in the same loop; a null _id throws here.
                        batchid = batchList?.get(position)?._id!!
                        assignmentsViewModel.getAllAssignments(batchList?.get(position)?._id!!)
                        findViewById<ProgressBar>(ViewIds.pbAssignments).visibility=View.VISIBLE
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }

                }

        }

        // Registered on both paths. The progress bar shown when a load starts is hidden on either
        // success or error.
        val success = assignmentsViewModel.assignmentList()
        success.observe(this@AssignmentActivity) {
            setAssignmentLayouts(it)
            findViewById<ProgressBar>(ViewIds.pbAssignments).visibility=View.GONE
        }

        val error = assignmentsViewModel.assignmentError()
        error.observe(this@AssignmentActivity) {
            findViewById<ProgressBar>(ViewIds.pbAssignments).visibility=View.GONE
        }
    }


    fun setAssignmentLayouts(respShowAssignment: RespShowAssignment) {
        // Every result builds a fresh pager instead of updating the existing one.
        assignmentsPager = AssignmentsPager(this@AssignmentActivity, respShowAssignment)
        findViewById<ViewPager2>(ViewIds.assignmentViewPager).adapter = assignmentsPager
        // The old mediator is detached before a new one is bound to the same TabLayout and
        // ViewPager2. attach then creates one tab per pager page.
        tabMediator?.detach()
        tabMediator = TabLayoutMediator(
            findViewById(ViewIds.assignmentTab),
            findViewById(ViewIds.assignmentViewPager)
        ) { tab, position ->
            when (position) {
                // Tabs are labelled by position, so a position above 2 gets no text.
                0 -> tab.text = "Ongoing"

                1 -> tab.text = "Upcoming"

                2 -> tab.text = "Completed"
            }
        }
        tabMediator?.attach()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the current batch when the screen returns to the front, for example after
        // creating an assignment. On the flag path, the first onResume repeats the load onCreate
        // already started.
        if (batchid.isNotBlank())
            assignmentsViewModel.getAllAssignments(batchid)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model's disposeElements is called once, when the activity is destroyed.
        assignmentsViewModel.disposeElements()
    }


}
