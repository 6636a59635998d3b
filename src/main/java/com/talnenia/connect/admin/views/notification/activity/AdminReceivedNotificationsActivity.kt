/*
 * Lists the notifications the admin has received and offers a card that opens
 * AdminNotificationsListActivity, shown only for user role 2. onCreate builds the views and
 * registers observers on the view model's list, loader and error LiveData. Then each onResume asks
 * the view model to fetch, and the observers update the screen. The view model comes from Koin's
 * inject, and disposeElements is called in onDestroy.
 */
package com.talnenia.connect.admin.views.notification.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.card.MaterialCardView
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.notification.RespReceivedNotification
import com.talnenia.connect.admin.views.notification.viewmodel.AdminReceivedNotificationsViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.views.notification.adapter.ReceivedNotificationsAdapter

import org.koin.android.ext.android.inject

class AdminReceivedNotificationsActivity : AppCompatActivity() {
    private val notificationViewModel by inject<AdminReceivedNotificationsViewModel>()
    private val utils by inject<Utils>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_received_notifications)
        setupUI()
        setupObservers()
    }

    private fun setupUI() {
        findViewById<View>(ViewIds.admin_toolbar)
            .findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text =
            getString(R.string.notifications)
        findViewById<View>(ViewIds.admin_toolbar).setOnClickListener {
            super.onBackPressed()
        }
        findViewById<MaterialCardView>(ViewIds.mcvSendNotification).setOnClickListener {
            startActivity(Intent(this, AdminNotificationsListActivity::class.java))
        }
        // Prefs falls back to 1 when no role is stored, so the card stays hidden unless the stored
        // role is exactly 2.
        findViewById<MaterialCardView>(ViewIds.mcvSendNotification).visibility =
            if (Prefs.getInt("user_role", 1) == 2) View.VISIBLE else View.GONE

    }

    /**
     * The observers are bound to this activity's lifecycle and registered before onResume starts
     * the first fetch.
     */
    private fun setupObservers() {
        notificationViewModel.receivedNotificationsList.observe(this, Observer {
            // A null list is treated as empty and shows the no-notifications view.
            setupRV(it ?: emptyList())
        })
        notificationViewModel.receivedNotificationLoader.observe(this, Observer {
            // The progress bar and the list have opposite visibility: true shows the bar and hides
            // the list.
            findViewById<ProgressBar>(ViewIds.pbReceived).visibility = if(it) View.VISIBLE else View.GONE
            findViewById<RecyclerView>(ViewIds.rvReceivedNotifications).visibility = if(it) View.GONE else View.VISIBLE
        })
        notificationViewModel.receivedNotificationError.observe(this, Observer {
            // Each error value is handed to Utils.showError.
            utils.showError(it)
        })
    }

    private fun setupRV(list: List<RespReceivedNotification>) {
        // Clearing the adapter keeps old rows from showing behind the empty-state view.
        if (list.isEmpty()) {
            ViewUtils.show(findViewById<LinearLayout>(ViewIds.llNoNotifications))
            findViewById<RecyclerView>(ViewIds.rvReceivedNotifications).adapter = null
        } else {
          ViewUtils.hide(findViewById<LinearLayout>(ViewIds.llNoNotifications))
            // A new adapter is built for each emitted list rather than updating the old one.
            val receivedNotificationsRVAdapter = ReceivedNotificationsAdapter(list, this)
            findViewById<RecyclerView>(ViewIds.rvReceivedNotifications).adapter = receivedNotificationsRVAdapter
        }
    }

    override fun onResume() {
        super.onResume()
        // The list reloads on every resume, for example after coming back from
        // AdminNotificationsListActivity.
        notificationViewModel.fetchReceivedNotifications()
    }

    override fun onDestroy() {
        super.onDestroy()
        notificationViewModel.disposeElements()
    }
}
