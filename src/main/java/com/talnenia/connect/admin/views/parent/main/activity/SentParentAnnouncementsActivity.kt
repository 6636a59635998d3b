/*
 * Shows the announcements already sent to parents, fetched through the shared
 * ParentDashboardViewModel. onCreate registers the list, loader and error observers, then sets up
 * the toolbar, and only after that calls fetchAllParentAnnouncements. The results reach the screen
 * through those observers. Each list emission rebuilds the RecyclerView adapter from scratch.
 */
package com.talnenia.connect.admin.views.parent.main.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.talnenia.parentmodule.model.announcement.RespFetchAllAnnouncements
import com.talnenia.connect.admin.views.parent.main.adapter.SentParentAnnouncementsAdapter
import com.talnenia.connect.admin.views.parent.main.viewmodel.ParentDashboardViewModel
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.activity_sent_parent_announcements.*
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class SentParentAnnouncementsActivity : AppCompatActivity() {

    private val dashboardViewModel: ParentDashboardViewModel by viewModel()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sent_parent_announcements)
        setupObservers()
        // The toolbar IDs come from com.connect.talnenia.R, not from the com.chirm.connect.R used
        // for the layout.
        admin_parent_toolbar.findViewById<TextView>(com.connect.talnenia.R.id.tvHeading).text = getString(R.string.announcements)
        admin_parent_toolbar.findViewById<ImageButton>(com.connect.talnenia.R.id.ibBack).setOnClickListener { super.onBackPressed() }

        dashboardViewModel.fetchAllParentAnnouncements()
    }

    private fun setupObservers() {
        dashboardViewModel.allAnnouncementsList.observe(this, {
            // A null list is treated as empty, so the screen shows the no-items view instead of
            // failing.
            setupRV(it ?: listOf())
        })
        dashboardViewModel.fetchAnnouncementsLoader.observe(this, {
            // The progress bar and the list swap places, so the two are never visible at the same
            // time.
            pbAnnouncements.visibility = if (it) View.VISIBLE else View.GONE
            rvAnnouncements.visibility = if (it) View.GONE else View.VISIBLE
        })
        dashboardViewModel.fetchAnnouncementsError.observe(this, {
            utils.showError(it)
        })
    }

    private fun setupRV(announcementList: List<RespFetchAllAnnouncements.Announcement>) {
        // The empty-state view is set on every emission, so a later non-empty list hides it again.
        llNoItemError.visibility = if (announcementList.isEmpty()) View.VISIBLE else View.GONE
        // Each emission creates a new adapter with a mutable copy of the list, rather than
        // updating the old adapter.
        rvAnnouncements.adapter = SentParentAnnouncementsAdapter(announcementList.toMutableList())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposal runs on every destroy, including destroys caused by rotation.
        dashboardViewModel.disposeElements()
    }
}
