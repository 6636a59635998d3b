/*
 * Shows parent join requests in two tabs, Pending and Rejected, through a ViewPager2 whose adapter
 * takes this activity. onCreate sets the layout, builds the toolbar, buttons and tabs, registers
 * the observers, then asks the view model for parent requests twice, once with true and once with
 * false. The observers turn approve, reject and restore replies into messages and their failures
 * into error displays. Both the toolbar back button and the student-requests button run the
 * default back behaviour and leave this screen.
 */
package com.talnenia.connect.admin.views.pendingrequest.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.chirm.connect.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayoutMediator
import com.talnenia.connect.admin.views.pendingrequest.adapter.ParentPendingViewPagerAdapter
import com.talnenia.connect.admin.views.pendingrequest.viewmodel.PendingRequestsViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class ParentPendingRequestsActivity: AppCompatActivity() {
    private val pendingViewModel: PendingRequestsViewModel by viewModel()
    private val utils: Utils by inject()
    /**
     * The index is the pager position given to the TabLayoutMediator callback: 0 shows "Pending"
     * and 1 shows "Rejected".
     */
    private val tabTitles = listOf("Pending","Rejected")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_pending_requests)
        setupUI()
        setupObservers()
        pendingViewModel.fetchParentPendingRequests(true)
        pendingViewModel.fetchParentPendingRequests(false)

    }
    private fun setupUI() {
        findViewById<View>(com.connect.talnenia.R.id.admin_parent_toolbar).findViewById<TextView>(com.connect.talnenia.R.id.tvHeading).text =
            getString(R.string.parent_requests)
        findViewById<View>(com.connect.talnenia.R.id.admin_parent_toolbar).findViewById<ImageButton>(com.connect.talnenia.R.id.ibBack)
            .setOnClickListener {
                // super refers to the activity here, so this runs the stock back handling from
                // inside the click lambda.
                super.onBackPressed()
            }
        findViewById<MaterialButton>(com.connect.talnenia.R.id.btnStudentRequests).setOnClickListener {
            super.onBackPressed()
        }
        // The adapter must be set before the TabLayoutMediator below calls attach, because attach
        // needs the pager to already have an adapter.
        findViewById<ViewPager2>(com.connect.talnenia.R.id.viewPagerPending).adapter =
            ParentPendingViewPagerAdapter(this)
        TabLayoutMediator(
            findViewById(com.connect.talnenia.R.id.tabLayoutPending),
            findViewById(com.connect.talnenia.R.id.viewPagerPending)
        ) { tab, position ->
            tab.text = tabTitles[position]
        }.attach()
    }

    private fun setupObservers() {
        // Observing with the activity as owner keeps these observers active only while it is
        // started and removes them when it is destroyed.
        pendingViewModel.parentPendingRequestsError.observe(this) { utils.showError(it) }
        pendingViewModel.approveParentPendingRequestResponse.observe(this) {
            utils.showMessage(it.message.orEmpty())
        }
        pendingViewModel.approvePendingRequestError.observe(this) { utils.showError(it) }

        pendingViewModel.rejectParentPendingRequestResponse.observe(this) {
            utils.showMessage(it.message.orEmpty())
        }
        pendingViewModel.rejectPendingRequestError.observe(this) { utils.showError(it) }
        pendingViewModel.restoreParentPendingRequestResponse.observe(this) {
            utils.showMessage(it.message.orEmpty())
        }
        pendingViewModel.restoreParentPendingRequestError.observe(this) { utils.showError(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Calls the view model's disposeElements after the activity is destroyed.
        pendingViewModel.disposeElements()
    }
}
