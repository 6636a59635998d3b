/*
 * Shows the reference material for one subtopic as tabbed pages. onCreate sets the toolbar and
 * reads the subtopic id passed by PracticeSubTopicAdapter, then calls setTabsForAnalysis. That
 * method gives the id to ReferenceMaterialPager, links the TabLayout to the ViewPager and hides
 * the progress bar once everything is set up.
 */
package com.talnenia.connect.ui.parent.practice

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.tabs.TabLayout
import com.ogaclejapan.smarttablayout.utils.v4.Bundler
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.talnenia.connect.ui.parent.practice.referencefragment.ContentFragment
import com.talnenia.connect.ui.parent.practice.referencefragment.ContentVideosFragment
import com.talnenia.connect.views.practice.ReferenceMaterialPager

class ReferenceMaterialActivity : AppCompatActivity() {
    /**
     * The argument key under which the subtopic id is placed in each tab's Bundle.
     */
    private val ARG_CAUGHT= "subtopic"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_practice_parent)
        findViewById<TextView>(ViewIds.tvToolbarHeading).text="Reference Material"
        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener { super.onBackPressed() }

        // The key matches the one the adapter uses for its dataBundle; if the extra is missing,
        // the !! on the next call throws.
        val subtopic_id=intent.getStringExtra("subtopic")

        setTabsForAnalysis(subtopic_id!!)
    }

    private fun setTabsForAnalysis(subtopic_id:String) {


        // Describes a Videos tab and a Contents tab; each gets its own Bundle carrying the
        // subtopic id under ARG_CAUGHT.
        FragmentPagerItems.with(this)
            .add(
                R.string.videos, ContentVideosFragment::class.java,
                Bundler().putString(ARG_CAUGHT, subtopic_id).get()
            )
            .add(
                R.string.contents, ContentFragment::class.java,
                Bundler().putString(ARG_CAUGHT, subtopic_id).get()
            )


        val mViewPager = findViewById<ViewPager>(ViewIds.viewpager)
        // The pages actually shown come from ReferenceMaterialPager, which receives the subtopic
        // id directly.
        mViewPager.adapter=ReferenceMaterialPager(supportFragmentManager,subtopic_id)
        val viewPagerTab = findViewById<TabLayout>(ViewIds.vpRefTabs)
        // setupWithViewPager takes the tab titles from the pager adapter and keeps the selected
        // tab in step with the current page.
        viewPagerTab.setupWithViewPager(findViewById<ViewPager>(ViewIds.viewpager))

        // Nothing is loaded in this activity, so the progress bar is hidden as soon as the pager
        // is attached.
        findViewById<ProgressBar>(ViewIds.progress_view).visibility=View.GONE

    }
}
