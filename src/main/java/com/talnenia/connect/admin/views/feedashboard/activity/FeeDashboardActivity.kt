/*
 * Hosts the fee dashboard. onCreate sets the layout and only then calls setupUI, because setupUI
 * looks up every view by id. setupUI titles the toolbar and gives the ViewPager2 its pages from
 * FeeDashboardPagerAdapter. It then links a TabLayout to the pager, and the mediator names each
 * tab from tabTitles by page position.
 */
package com.talnenia.connect.admin.views.feedashboard.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.chirm.connect.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.talnenia.connect.admin.views.feedashboard.adapter.FeeDashboardPagerAdapter

class FeeDashboardActivity : AppCompatActivity() {
    /**
     * The mediator indexes this list by page position, so the adapter must report at most four
     * pages, in this same order.
     */
    private val tabTitles = listOf("Month", "Week", "Day", "Year")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fee_dashboard)
        setupUI()
    }

    private fun setupUI() {
        //Toolbar
        findViewById<View>(com.connect.talnenia.R.id.admin_toolbar).findViewById<TextView>(com.connect.talnenia.R.id.tvAdminToolbarHeading).text = getString(R.string.fee_dashboard)
        // The listener sits on the whole toolbar view, so a tap anywhere on the toolbar goes back.
        findViewById<View>(com.connect.talnenia.R.id.admin_toolbar).setOnClickListener { super.onBackPressed() }

        //Tab Layout
        findViewById<ViewPager2>(com.connect.talnenia.R.id.viewPagerFee).adapter = FeeDashboardPagerAdapter(this)
        // With four pages, a limit of 3 keeps every page alive. For example, from page 0, pages 1
        // to 3 all fall within the limit, so switching tabs never rebuilds a page.
        findViewById<ViewPager2>(com.connect.talnenia.R.id.viewPagerFee).offscreenPageLimit = 3
        // The adapter is set first because TabLayoutMediator.attach throws IllegalStateException
        // when the ViewPager2 has no adapter.
        TabLayoutMediator(findViewById<TabLayout>(com.connect.talnenia.R.id.tabLayoutFee), findViewById<ViewPager2>(com.connect.talnenia.R.id.viewPagerFee)) { tab, position ->
            tab.text = tabTitles[position]
        }.attach()
    }
}
