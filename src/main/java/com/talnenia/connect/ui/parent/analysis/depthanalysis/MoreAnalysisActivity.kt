/*
 * Shows the concept analysis for one chapter. onCreate reads the chapter name from the launching
 * intent, wraps it in a ConceptAnalysisFragment and places that fragment in the fragment
 * container. If the extra is absent, no fragment is added and the container stays empty.
 * setTabsForAnalysis instead builds a two-page pager, conceptual and recommendations, where both
 * pages get the same chapter name under the analysis_data key; it then hides the progress view.
 */
package com.talnenia.connect.ui.parent.analysis.depthanalysis

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.chirm.connect.R
import com.ogaclejapan.smarttablayout.utils.v4.Bundler
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.talnenia.connect.utils.ToolbarHelper
import org.koin.android.ext.android.inject

class MoreAnalysisActivity : AppCompatActivity() {
    private val toolbarHelper by inject<ToolbarHelper>()
    /**
     * Argument key the pager fragments read their chapter from. RecommendationsFragment reads the
     * same literal, so the two must stay equal.
     */
    private val ARG_CAUGHT = "analysis_data"
    /**
     * This is the intent extra key, not a chapter name. The launching intent must store the
     * chapter under exactly this key.
     */
    private val chapterName = "chapter_name"

    private fun replaceFragment(someFragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        // replace drops whatever fragment is already in the container, so only the last fragment
        // passed in stays shown.
        transaction.replace(R.id.fragment_container, someFragment)
        transaction.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_analysis)
        toolbarHelper.setToolbarBackButton(this, "More Analysis", false)
        val concept = intent.getStringExtra(chapterName)?.let { ConceptAnalysisFragment.newInstance(it) }
        if (concept != null) replaceFragment(concept)
    }

    private fun setTabsForAnalysis() {
        val keysPagerItemAdapter = FragmentPagerItemAdapter(
            supportFragmentManager, FragmentPagerItems.with(this).add(
                R.string.conceptual,
                ConceptAnalysisFragment::class.java,
                Bundler().putString(ARG_CAUGHT, intent.getStringExtra(chapterName)).get()
            ).add(
                R.string.recommendations,
                RecommendationsFragment::class.java,
                Bundler().putString(ARG_CAUGHT, intent.getStringExtra(chapterName)).get()
            ).create()
        )
        findViewById<ViewPager>(com.connect.talnenia.R.id.viewpager).adapter = keysPagerItemAdapter
        findViewById<ProgressBar>(com.connect.talnenia.R.id.progress_view).visibility = View.GONE
    }
}
