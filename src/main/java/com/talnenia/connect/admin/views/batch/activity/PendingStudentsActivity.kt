/*
 * Shows a batch's pending and rejected students in a two-tab pager under a toolbar, for the batch
 * ID passed in the launching intent. onCreate reads that ID, then sets up the toolbar and the
 * pager, whose adapter receives the same ID. Every onResume asks the view model to fetch the
 * batch's students. It re-registers observers that copy non-null users into studentsList or show a
 * fixed error message. onDestroy calls the view model's disposeElements.
 */
package com.talnenia.connect.admin.views.batch.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.tabs.TabLayoutMediator
import com.talnenia.connect.admin.model.batch.ReqStudentsInBatch
import com.talnenia.connect.admin.model.batch.RespStudentsInBatch
import com.talnenia.connect.admin.views.batch.adapter.PendingViewPagerAdapter
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class PendingStudentsActivity : AppCompatActivity() {
    /**
     * Both fields use Koin's lazy inject, so each is resolved on first access rather than at
     * construction.
     */
    private val batchViewModel: BatchViewModel by inject()
    private val utils: Utils by inject()
    /**
     * Holds the non-null users from the latest non-empty fetch result; each such result replaces
     * the contents instead of appending to them.
     */
    private var studentsList: ArrayList<RespStudentsInBatch.User> = arrayListOf()
    /**
     * Stays empty if the intent has no "batchID" extra, and that empty value is then used by both
     * the pager adapter and the fetch request.
     */
    private var batchID: String = ""
    /**
     * Indexed by pager position in the tab mediator, so it needs an entry for every page the
     * adapter reports.
     */
    private val tabTitles = listOf("Pending", "Rejected")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pending_students)
        // Must run before setupViewPager and the onResume fetch, since both read batchID.
        intent.getStringExtra("batchID")?.let { batchID = it }
        setupUI()
        setupViewPager()
    }

    private fun setupUI() {

        // A tap anywhere on the toolbar view performs back navigation.
        findViewById<View>(ViewIds.admin_toolbar).setOnClickListener {
            super.onBackPressed()
        }
        findViewById<View>(ViewIds.admin_toolbar).findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = getString(R.string.pending_requests)


    }

    /**
     * Starts the fetch, then attaches observers; removing before observing keeps one observer per
     * LiveData even though onResume calls this repeatedly.
     */
    private fun callFetchStudentsAPI() {
        val batch = ReqStudentsInBatch(batchID)
        batchViewModel.fetchStudentsInBatch(batch)
        batchViewModel.getStudentsInBatch().removeObservers(this)
        batchViewModel.getStudentsInBatch().observe(this) { it ->
            val data = it
            if (data != null) {
                // A null or empty user list leaves studentsList as it was, e.g. 3 earlier students
                // stay 3 after an empty response.
                if (data.users!=null && data.users!!.isNotEmpty()) {
                        studentsList.clear()
                        // Null entries are skipped, so [A, null, B] yields 2 students.
                        for (student in data.users!!){
                            if (student!=null){
                                studentsList.add(student)
                            }
                        }
                    }
                }
            }
            // Same remove-then-observe pattern, so repeated resumes leave one error observer.
            batchViewModel.batchError().removeObservers(this)
            batchViewModel.batchError().observe(this) {
                // The shown text is fixed; the emitted error value is not used.
                utils.showError("Some error occurred")
            }

        }

    private fun setupViewPager() {
        findViewById<ViewPager2>(ViewIds.viewPagerPending).apply {
            adapter = PendingViewPagerAdapter(this@PendingStudentsActivity, batchID)
        }

        // attach needs the pager's adapter already set, which the block above ensures.
        TabLayoutMediator(findViewById(ViewIds.tabLayoutPending), findViewById(ViewIds.viewPagerPending)) { tab, position ->
            tab.text = tabTitles[position]
        }.attach()
    }


    /**
     * Callbacks identify students by user ID strings; the "All" variants take a list of IDs.
     */
    interface PendingStudentsInterface {
        fun onApproveAll(list: List<String>)
        fun onRestoreAll(list: List<String>)
        fun onApprove(userId: String)
        fun onRestore(userId: String)
        fun onReject(userId: String)
    }



    override fun onResume() {
        super.onResume()
        // Fetching here, not in onCreate, refreshes the data each time the screen returns to the
        // foreground.
        callFetchStudentsAPI()

    }


    override fun onDestroy() {
        super.onDestroy()
        batchViewModel.disposeElements()
    }

}
