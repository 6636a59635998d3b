/*
 * Shows the parent's announcements as a list. onCreate inflates the layout, wires the toolbar,
 * registers observers on the dashboard view model and only then asks it to fetch. The list
 * observer rebuilds the RecyclerView and its empty state, the loader observer swaps the spinner
 * and the list, and the error observer passes errors to Utils. onDestroy hands cleanup to the view
 * model through disposeElements.
 */
package com.talnenia.parentmodule.ui.announcement.activity

import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnenia.connect.utils.Utils
import com.talnenia.parentmodule.ParentModuleBaseActivity
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.model.announcement.RespFetchAllAnnouncements
import com.talnenia.parentmodule.ui.announcement.adapter.ParentAnnouncementListAdapter
import com.talnenia.parentmodule.ui.dashboard.viewmodel.ParentDashboardViewModel
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class ParentAnnouncementListActivity : ParentModuleBaseActivity() {

    private val dashboardViewModel : ParentDashboardViewModel by viewModel()
    private val utils : Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_announcement_list)
        setupUI()
        setupObservers()
        // The fetch is started last, after setupObservers, so the loader, list and error updates
        // it produces already have observers to reach.
        dashboardViewModel.fetchAllParentAnnouncements()
    }

    private fun setupUI() {
        findViewById<View>(R.id.parent_toolbar).apply {
            findViewById<TextView>(R.id.tvHeading).apply {
                text = getString(R.string.announcements)
            }
            findViewById<ImageButton>(R.id.ibBack).apply {
                // Here super is ParentModuleBaseActivity, so the button goes straight to the base
                // class's back handling.
                setOnClickListener { super.onBackPressed() }
            }
        }
    }

    private fun setupObservers() {
        //Observers
        dashboardViewModel.allAnnouncementsList.observe(this@ParentAnnouncementListActivity){list ->
            setupRV(list)
        }
        // The loader flag drives two views in opposite ways: true shows the progress bar and hides
        // the list, and false does the reverse.
        dashboardViewModel.fetchAnnouncementsLoader.observe(this@ParentAnnouncementListActivity){
            findViewById<ProgressBar>(R.id.pbAnnouncements).visibility = if(it) VISIBLE else GONE
            findViewById<RecyclerView>(R.id.rvAnnouncements).visibility = if(it) GONE else VISIBLE
        }
        dashboardViewModel.fetchAnnouncementsError.observe(this@ParentAnnouncementListActivity){
            utils.showError(it)
        }
    }

    /**
     * Each emission replaces the adapter with a new one. An empty list shows the no-item layout,
     * while the RecyclerView itself keeps whatever visibility the loader last gave it.
     */
    private fun setupRV(filteredAnnouncements: List<RespFetchAllAnnouncements.Announcement>) {
        //RV
        findViewById<LinearLayout>(R.id.llNoItemError).visibility = if(filteredAnnouncements.isEmpty()) VISIBLE else GONE
        findViewById<RecyclerView>(R.id.rvAnnouncements).apply {
            adapter = ParentAnnouncementListAdapter(filteredAnnouncements)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // View-model cleanup is tied to the activity being destroyed.
        dashboardViewModel.disposeElements()
    }
}
