/*
 * Shows the received notifications as a list with a loading indicator and an empty-state panel.
 * onCreate sets up the toolbar back button and heading, asks the view model to fetch the
 * notifications, then observes three view-model streams: the list, a loading flag and errors. The
 * loading flag swaps the progress bar and the list, each list emission rebuilds the adapter, and
 * errors go to utils.showError. The view model's disposeElements is called when the activity is
 * destroyed.
 */
package com.talnenia.parentmodule.ui.dashboard.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talnenia.connect.admin.model.notification.RespReceivedNotification
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.views.notification.adapter.ReceivedNotificationsAdapter
import com.talnenia.parentmodule.ParentModuleBaseActivity
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.ui.dashboard.viewmodel.ParentDashboardViewModel

import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class ParentNotificationsListActivity: ParentModuleBaseActivity() {

    private val dashboardViewModel: ParentDashboardViewModel by viewModel()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_notifications_list)

        findViewById<View>(R.id.parent_toolbar).findViewById<ImageButton>(R.id.ibBack).setOnClickListener {
            // This calls the base class's back handling directly rather than this activity's
            // onBackPressed.
            super.onBackPressed()
        }
        findViewById<View>(R.id.parent_toolbar).findViewById<TextView>(R.id.tvHeading).text = getString(
            com.chirm.connect.R.string.received_notifications
        )
        // The fetch is started before the observers below are registered, so the results reach the
        // screen through those observers.
        dashboardViewModel.fetchReceivedNotifications()

        dashboardViewModel.receivedNotificationsList.observe(this){
            // A null list is treated as empty, so the no-notifications panel is shown instead of
            // leaving the previous state.
            setupRV(it ?: emptyList())
        }
        dashboardViewModel.receivedNotificationLoader.observe(this){
            // When true, the progress bar is shown and the list is hidden; when false, the
            // reverse. The empty-state panel is not changed here.
            findViewById<ProgressBar>(R.id.pbReceived).visibility = if(it) View.VISIBLE else View.GONE
            findViewById<RecyclerView>(R.id.rvReceivedNotifications).visibility = if(it) View.GONE else View.VISIBLE
        }
        dashboardViewModel.receivedNotificationError.observe(this){
            utils.showError(it);
        }
    }

    private fun setupRV(list: List<RespReceivedNotification>) {
        findViewById<LinearLayout>(R.id.llNoNotifications).visibility = if( list.isEmpty() ) View.VISIBLE else View.GONE
        // Each emission installs a new adapter over the whole list instead of updating the
        // existing one.
        findViewById<RecyclerView>(R.id.rvReceivedNotifications).adapter = ReceivedNotificationsAdapter(list, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        dashboardViewModel.disposeElements()
    }
}
