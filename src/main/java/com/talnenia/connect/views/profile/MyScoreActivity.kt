/*
 * Shows the score screen: a tab strip bound to a ViewPager whose pages and titles come from
 * ScorePager. The toolbar title is fixed and its back button delegates to onBackPressed.
 */
package com.talnenia.connect.views.profile

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.tabs.TabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems

class MyScoreActivity : AppCompatActivity() {

    lateinit var viewPagerAdapter: ScorePager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_score)
        findViewById<TextView>(ViewIds.tvToolbarHeading).text = "My Score"

        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener{
            onBackPressed()
        }


        FragmentPagerItems.with(this)


        // The adapter must be set on the pager before setupWithViewPager, which builds one tab for
        // each adapter page, using its page titles.
        viewPagerAdapter = ScorePager(supportFragmentManager)
        findViewById<ViewPager>(ViewIds.scoreviewPager).adapter = viewPagerAdapter
        findViewById<TabLayout>(ViewIds.scoreTab).setupWithViewPager(findViewById<ViewPager>(ViewIds.scoreviewPager))
    }
}
