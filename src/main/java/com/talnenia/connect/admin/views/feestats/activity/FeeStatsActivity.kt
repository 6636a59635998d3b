/*
 * A screen for fee statistics with a toolbar, a card that opens InstallmentBatchActivity, and a
 * ViewPager2 whose pages are tabbed as "Collected" and "Pending". onCreate sets the toolbar title
 * and click handlers, then calls setupAdapter. That method wires a FeeStatPagerAdapter into the
 * pager and links it to the TabLayout.
 */
package com.talnenia.connect.admin.views.feestats.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.talnenia.connect.admin.views.fees.activity.InstallmentBatchActivity
import com.talnenia.connect.admin.views.feestats.adapter.FeeStatPagerAdapter

/**
 * Activity class used to display collected and pending fee statistics
 */
class FeeStatsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fee_stats)

        //setting up the header
        findViewById<View>(ViewIds.tb_feesStats).findViewById<TextView>(ViewIds.tvAdminToolbarHeading)
            .text = "Fees Statistics"
        findViewById<View>(ViewIds.tb_feesStats).findViewById<LinearLayout>(ViewIds.btAdminToolbarBack)
            .setOnClickListener {
                // Calls the superclass back handling directly, so the toolbar button behaves like
                // the system back action.
                super.onBackPressed()
            }

        //open the collect fee activity
        findViewById<MaterialCardView>(ViewIds.cdCollectFee)
            .setOnClickListener {
                // Collecting fees happens in a separate activity; this screen stays on the back
                // stack beneath it.
                startActivity(
                    Intent(
                        this,
                        InstallmentBatchActivity::class.java
                    )
                )
            }

        //setting up the adapter
        setupAdapter()
    }

    /**
     * Function used to setup the adapter
     */
    fun setupAdapter() {
        val adapter = FeeStatPagerAdapter(this)

        //setting up the new adapter
        findViewById<ViewPager2>(ViewIds.viewpager_admin_fees).adapter = adapter
        // Keeps up to two pages on each side of the visible one alive, so switching between the
        // two tabs does not recreate their pages.
        findViewById<ViewPager2>(ViewIds.viewpager_admin_fees).offscreenPageLimit = 2
        // The adapter is set on the pager before attach is called, as TabLayoutMediator requires.
        // Positions other than 0 and 1 would get tabs with no text.
        TabLayoutMediator(
            findViewById<TabLayout>(ViewIds.tab_admin_fees),
            findViewById<ViewPager2>(ViewIds.viewpager_admin_fees)
        ) { tab, position ->

            when (position) {
                0 -> tab.text = "Collected"
                1 -> tab.text = "Pending"
            }
        }.attach()
    }

}
