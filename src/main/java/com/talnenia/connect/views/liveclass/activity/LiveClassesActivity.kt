/*
 * Shows a "Scheduled Classes" screen with a toolbar and a tabbed pager. onCreate sets the layout
 * first, because both setup methods look up views inside it. setupToolbar sets the heading and the
 * back button, and setupPager then builds the adapter and links the tabs to it. On every resume
 * the activity calls checkPaymentStatus, which it inherits from BaseActivity.
 */
package com.talnenia.connect.views.liveclass.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.talnenia.connect.views.homepage.BaseActivity
import com.talnenia.connect.views.liveclass.adapter.ScheduledClassPagerAdapter

class LiveClassesActivity : BaseActivity() {

    private lateinit var pagerAdapter: ScheduledClassPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_classes3)
        setupToolbar()
        setupPager()
    }

    private fun setupToolbar() {
        // Inside apply the receiver is the toolbar view, so the heading and back button are
        // searched only among the toolbar's descendants.
        findViewById<View>(ViewIds.tb_scheduled_classes).apply {
            findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text= "Scheduled Classes"
            findViewById<ImageView>(ViewIds.button_back_toolbar).setOnClickListener {
                onBackPressed()
            }
        }
    }

    fun setupPager() {
        pagerAdapter = ScheduledClassPagerAdapter(this@LiveClassesActivity)
        findViewById<ViewPager2>(ViewIds.viewpager_liveclasses).apply { adapter= pagerAdapter }
        // Pages up to two positions away from the current one stay attached, so they are not
        // recreated when the user swipes.
        findViewById<ViewPager2>(ViewIds.viewpager_liveclasses).offscreenPageLimit=2

        // The mediator creates one tab per adapter page and must be attached after the adapter is
        // set. Only positions 0 and 1 get a label; any other position gets a tab with no text.
        TabLayoutMediator(findViewById<TabLayout>(ViewIds.tab_liveClasses), findViewById<ViewPager2>(ViewIds.viewpager_liveclasses)) { tab, position->
            when (position) {
                0 -> tab.setText("Coaching")
                1 -> tab.setText("Courses")
            }
        }.attach()
    }

    override fun onResume() {
        super.onResume()
        checkPaymentStatus()
    }
}
