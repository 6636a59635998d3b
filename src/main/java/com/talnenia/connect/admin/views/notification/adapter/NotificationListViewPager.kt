/*
 * Supplies the three notification list tabs to a ViewPager2; the order of pages fixes the
 * positions, so scheduled is 0, sent 1 and templates 2.
 */
package com.talnenia.connect.admin.views.notification.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talnenia.connect.admin.views.notification.fragment.ScheduledNotificationsFragment
import com.talnenia.connect.admin.views.notification.fragment.SentNotificationsFragment
import com.talnenia.connect.admin.views.notification.fragment.TemplateNotificationsFragment

/** Push notifications: scheduled, sent, templates. */
class NotificationListViewPager(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    private val pages: List<() -> Fragment> = listOf(::ScheduledNotificationsFragment, ::SentNotificationsFragment, ::TemplateNotificationsFragment)

    override fun getItemCount(): Int = pages.size

    /**
     * Each call builds a new fragment through the constructor reference, as FragmentStateAdapter
     * expects.
     */
    override fun createFragment(position: Int): Fragment = pages[position]()
}
