/*
 * Hosts the student request screen, a tab strip over a ViewPager2 whose pages come from
 * StudentPendingViewPagerAdapter and are labeled Pending and Rejected by position. onCreate builds
 * the UI, attaches observers to PendingRequestsViewModel's LiveData, then starts two fetches, one
 * per flag value. Each observer only surfaces a result, a fetch error or the outcome of an
 * approve, reject or restore, through Utils as a message or an error. onDestroy asks the view
 * model to dispose its elements.
 */
package com.talnenia.connect.admin.views.pendingrequest.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.talnenia.connect.admin.model.batch.RespApprovePendingStudents
import com.talnenia.connect.admin.views.pendingrequest.adapter.StudentPendingViewPagerAdapter
import com.talnenia.connect.admin.views.pendingrequest.viewmodel.PendingRequestsViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class StudentPendingRequestsActivity : AppCompatActivity() {
    private val pendingViewModel: PendingRequestsViewModel by viewModel()
    private val utils: Utils by inject()
    /**
     * Looked up by tab position in the mediator callback, so it needs an entry for every page the
     * pager adapter reports; a third page would throw IndexOutOfBoundsException.
     */
    private val tabTitles = listOf("Pending", "Rejected")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_pending_requests)
        setupUI()
        setupObservers()
        // Fetches run for true and then for false on every onCreate, which includes re-creation
        // after a configuration change.
        pendingViewModel.fetchStudentPendingRequest(true)
        pendingViewModel.fetchStudentPendingRequest(false)
    }

    private fun setupUI() {
        findViewById<View>(ViewIds.admin_parent_toolbar).findViewById<TextView>(ViewIds.tvHeading).text =
            getString(R.string.student_requests)
        // The back arrow sits inside the included toolbar, so it is found through that view rather
        // than from the activity root.
        findViewById<View>(ViewIds.admin_parent_toolbar).findViewById<ImageButton>(ViewIds.ibBack)
            .setOnClickListener {
                super.onBackPressed()
            }
        // Opens the parent request screen without finishing this activity.
        findViewById<MaterialButton>(ViewIds.btnParentRequests).setOnClickListener {
            startActivity(Intent(this, ParentPendingRequestsActivity::class.java))
        }

        // The adapter is set before the mediator attaches, because TabLayoutMediator.attach throws
        // when the pager has no adapter.
        findViewById<ViewPager2>(ViewIds.viewPagerPending).adapter = StudentPendingViewPagerAdapter(this)
        TabLayoutMediator(
            findViewById(ViewIds.tabLayoutPending),
            findViewById(ViewIds.viewPagerPending),
        ) { tab, pos ->
            tab.text = tabTitles[pos]
        }.attach()
    }

    private fun setupObservers() {
        pendingViewModel.studentPendingRequestsError.observe(this, {
            utils.showError(it)
        })

        pendingViewModel.approveStudentPendingRequestResponse.observe(this, {
            // A null message becomes an empty string, so showMessage is still called and always
            // receives a non-null value.
            utils.showMessage(it.message ?: "")
        })
        pendingViewModel.approveStudentPendingRequestError.observe(this, {
            utils.showError(it)
        })

        pendingViewModel.rejectStudentPendingRequestResponse.observe(this, {
            utils.showMessage(it.message ?: "")
        })
        pendingViewModel.rejectStudentPendingRequestError.observe(this, {
            utils.showError(it)
        })

        pendingViewModel.restoreStudentPendingRequestResponse.observe(this, {
            utils.showMessage(it.message ?: "")
        })
        pendingViewModel.restoreStudentPendingRequestError.observe(this, {
            utils.showError(it)
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        pendingViewModel.disposeElements()
    }
}
