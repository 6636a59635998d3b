/*
 * Shows one product's sales summary: a five-tab pager built from the productid extra, and a
 * units-sold figure that follows the selected tab. Counts arrive as EventBus events on the main
 * thread while the activity is started. Each event is stored in countMap under its filter name,
 * and the page-change callback reads that map when the user switches tabs. shouldShow keeps the
 * figure untouched until the first event has arrived.
 */
package com.talnenia.connect.admin.views.main.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.talnenia.connect.admin.views.main.adapter.ProductInfoPagerAdapter
import com.talnenia.connect.admin.views.main.viewmodel.RevenueViewModel
import com.talnenia.connect.utils.events.RevenueProductInfoEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

class RevenueProductInfoActivity : AppCompatActivity() {
    private val revenueViewModel: RevenueViewModel by inject()
    private val tabTitles = listOf("Day", "Week", "Month", "Year", "Custom")
    /**
     * Stays empty when the intent has no productid extra, and the empty value is then passed to
     * the pager adapter.
     */
    private var productId: String = ""
    /**
     * Units sold keyed by tab title; seeded with 0 for all five titles so that a tab with no event
     * yet shows 0 instead of null.
     */
    private val countMap = mutableMapOf<String, Int>()
    private var shouldShow= false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_revenue_product_info)
        findViewById<View>(ViewIds.admin_toolbar)
            .findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = getString(R.string.product_summary)
        findViewById<View>(ViewIds.admin_toolbar).setOnClickListener { super.onBackPressed() }

        intent.getStringExtra("productid")?.let {
            productId = it
        }

        countMap[tabTitles[0]] = 0
        countMap[tabTitles[1]] = 0
        countMap[tabTitles[2]] = 0
        countMap[tabTitles[3]] = 0
        countMap[tabTitles[4]] = 0

        setupViewPager()
    }

    private fun setupViewPager() {
        findViewById<ViewPager2>(ViewIds.viewPagerProductInfo).adapter = ProductInfoPagerAdapter(this, productId)
        TabLayoutMediator(
            findViewById<TabLayout>(ViewIds.tabLayoutProductInfo),
            findViewById<ViewPager2>(ViewIds.viewPagerProductInfo)
        ) { tab, position ->
            tab.text = tabTitles[position]
        }.attach()
        // With five pages, a limit of 4 keeps every page created whichever tab is selected.
        findViewById<ViewPager2>(ViewIds.viewPagerProductInfo).offscreenPageLimit = 4
        findViewById<ViewPager2>(ViewIds.viewPagerProductInfo).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (shouldShow)
                    // For example, after an event for Week with 12 units, selecting the Week tab
                    // shows 12 here.
                    findViewById<TextView>(ViewIds.tvUnitsSold).text = countMap[tabTitles[position]].toString()
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(eventObj: RevenueProductInfoEvent) {
        findViewById<TextView>(ViewIds.tvProdName).text = eventObj.productName
        shouldShow=true
        // Stored even when the filter is not the selected tab, whose figure is refreshed only when
        // that tab is next selected; a filter outside tabTitles is kept but never shown.
        countMap[eventObj.filter] = eventObj.unitsSold
        // Only Day, and Custom when isChanged is set, update the figure immediately, whichever tab
        // is currently selected.
        if (eventObj.filter == tabTitles[0]) {
            findViewById<TextView>(ViewIds.tvUnitsSold).text = countMap[tabTitles[0]].toString()
        } else if (eventObj.filter == tabTitles[4] && eventObj.isChanged) {
            findViewById<TextView>(ViewIds.tvUnitsSold).text = countMap[tabTitles[4]].toString()
        }
    }

    override fun onStart() {
        super.onStart()
        // Events posted while the activity is stopped are not delivered, since it is registered
        // only between onStart and onStop.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        revenueViewModel.disposeElements()
    }
}
