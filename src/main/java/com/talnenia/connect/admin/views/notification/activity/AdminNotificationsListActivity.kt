/*
 * Hosts three notification pages, Scheduled, Sent and Templates, in a ViewPager2 tied to a
 * TabLayout. The screen gets its NotificationsListViewModel through Koin's viewModel() delegate.
 * Pull-to-refresh reloads only the list of the page in view, while onResume reloads all three.
 */
package com.talnenia.connect.admin.views.notification.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.talnenia.connect.admin.views.notification.MySwipeRefreshLayout
import com.talnenia.connect.admin.views.notification.adapter.NotificationListViewPager
import com.talnenia.connect.admin.views.notification.viewmodel.NotificationsListViewModel

import org.koin.android.viewmodel.ext.android.viewModel

class AdminNotificationsListActivity : AppCompatActivity() {
    /**
     * The Koin viewModel() delegate ties this instance to the activity's ViewModel store, so it
     * outlives configuration changes.
     */
    private val notificationViewModel: NotificationsListViewModel by viewModel()
    /**
     * Indexed by page position, as is the when in the refresh listener, so the two must list pages
     * in the same order.
     */
    private val tabTitles = listOf("Scheduled", "Sent", "Templates")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_notifications_list)
        setupUI()
    }

    private fun setupUI() {
        findViewById<View>(ViewIds.admin_toolbar)
            .findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text =
            getString(R.string.notifications)
        findViewById<View>(ViewIds.admin_toolbar).setOnClickListener {
            super.onBackPressed()
        }
        findViewById<ViewPager2>(ViewIds.vpNotificationList).adapter = NotificationListViewPager(this)
        // With three pages, a limit of 2 on each side keeps every page alive whichever one is
        // shown.
        findViewById<ViewPager2>(ViewIds.vpNotificationList).offscreenPageLimit = 2
        // The adapter is set above first, because attach() needs the ViewPager2 to have one
        // already.
        TabLayoutMediator(
            findViewById<TabLayout>(ViewIds.tlNotificationList),
            findViewById<ViewPager2>(ViewIds.vpNotificationList)
        ) { tab, position ->
            tab.text = tabTitles[position]
        }.attach()
        findViewById<MySwipeRefreshLayout>(ViewIds.srlNotificationsList).setOnRefreshListener {
            // Only positions 0 to 2 trigger a fetch, and any other value does nothing.
            when (findViewById<ViewPager2>(ViewIds.vpNotificationList).currentItem) {
                0 -> notificationViewModel.fetchScheduledNotifications()
                1 -> notificationViewModel.fetchSentNotifications()
                2 -> notificationViewModel.fetchTemplateNotifications()
            }
            // The spinner is cleared right after the fetch starts, so it does not wait for the
            // data to arrive.
            findViewById<MySwipeRefreshLayout>(ViewIds.srlNotificationsList).isRefreshing = false
        }
        findViewById<MySwipeRefreshLayout>(ViewIds.srlNotificationsList)
            .setColorSchemeColors(resources.getColor(R.color.mainblue))
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs after onCreate, so this performs the first load and reloads
        // everything on return from another screen.
        notificationViewModel.fetchScheduledNotifications()
        notificationViewModel.fetchSentNotifications()
        notificationViewModel.fetchTemplateNotifications()
    }
}
