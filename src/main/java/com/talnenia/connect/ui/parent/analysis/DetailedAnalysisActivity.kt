/*
 * Loads a user's detailed analysis through the shared quiz view model and shows it in a tabbed
 * pager. onCreate sets up the toolbar, asks the view model to fetch, and then observes the result.
 * Each result is stored in Hawk under "current_user_response" before the tabs are built. Errors go
 * to Utils.showError. The pager holds one IndividualAnalysisFragment page, and the progress view
 * is hidden once the tabs are in place.
 */
package com.talnenia.connect.ui.parent.analysis

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.Bundler
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.orhanobut.hawk.Hawk
import com.talnenia.connect.ui.parent.analysis.fullanalysis.fragments.IndividualAnalysisFragment
import com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class DetailedAnalysisActivity : AppCompatActivity() {
    private val quizFetchViewModel: QuizFetchViewModel by inject()
    private val utils: Utils by inject()
    /**
     * Bundle key under which the single tab page receives its string argument.
     */
    private val ARG_CAUGHT = "analysis_data"
    /**
     * Hawk key under which QuizAnalysisActivity writes its subject analysis list.
     */
    private val analysisData = "subject_analysis_data"
    private val toolbarHelper: ToolbarHelper by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detailed_analysis)

        findViewById<TextView>(ViewIds.tvToolbarHeading).setText("Detailed Analysis")


        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener {
            onBackPressed()
        }

        // Starts the request before observing; no value is lost, since LiveData hands its latest
        // value to a new observer as soon as the observer is added.
        quizFetchViewModel.getDetailedAnalysis()
        val detailedData = quizFetchViewModel.getDetailedData()
        // Runs on every emission, so a repeated result stores again and rebuilds the adapter and
        // tabs from scratch.
        detailedData.observe(this, Observer {
            if (!it.message.isBlank()) Toast.makeText(
                this,
                it.message,
                Toast.LENGTH_SHORT
            ).show()
            Hawk.put("current_user_response", it)
            setTabsForAnalysis()
        })

        quizFetchViewModel.subjectAnalysisError().observe(this, Observer {
            utils.showError(it)
        })
    }

    private fun setTabsForAnalysis() {
        val pages = FragmentPagerItems.with(this)
        pages.add(
            R.string.all_question_view, IndividualAnalysisFragment::class.java,
            Bundler().putString(ARG_CAUGHT, "humans").get()
        )

        val list = Hawk.get<List<*>>(analysisData)

        val adapter = FragmentPagerItemAdapter(supportFragmentManager, pages.create())

        findViewById<ViewPager>(ViewIds.viewpager).adapter = adapter

        // The tab strip builds its tabs from the pager's adapter, so the adapter must be assigned
        // to the pager first.
        findViewById<SmartTabLayout>(ViewIds.viewpagerTab)
            .setViewPager(findViewById<ViewPager>(ViewIds.viewpager))

        // The progress view is hidden only here, after a result has produced tabs; the error
        // observer only shows the error.
        findViewById<ProgressBar>(ViewIds.progress_view).visibility = View.GONE
    }


}
