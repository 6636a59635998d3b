/*
 * Shows chapter analysis for the subject passed in the "subject" intent extra. It titles the
 * toolbar with that subject, asks the view model for chapter analysis and observes the result.
 * Each non-null emission is saved with Hawk under "current_user_chapter" and then shown in a new
 * IndividualChapterAnalysisFragment, which reads that same key when its view is created.
 */
package com.talnenia.connect.ui.parent.analysis.depthanalysis

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.chirm.connect.R
import com.orhanobut.hawk.Hawk
import com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel
import com.talnenia.connect.utils.ToolbarHelper

import org.koin.android.ext.android.inject

class ChapterAnalysisActivity : AppCompatActivity() {

    private val toolbarHelper: ToolbarHelper by inject()
    private val quizFetchViewModel by inject<QuizFetchViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_depth_analysis)

        val subject = intent.getStringExtra("subject")
        if (subject != null) {
            toolbarHelper.setToolbarBackButton(this, subject, false)
        }

        quizFetchViewModel.getChapterAnalysis()
        quizFetchViewModel.chapterAnalysisData().observe(this, androidx.lifecycle.Observer {
            if (it != null) {
                // Without a subject extra no fragment is created, but the data is still stored
                // below.
                val firstFragment = if (subject != null) {
                    IndividualChapterAnalysisFragment.newInstance(subject)
                } else null
                // The data must be stored before the fragment's view is created, because that
                // fragment reads it from Hawk rather than from its arguments.
                Hawk.put("current_user_chapter", it)

                if (firstFragment != null) {
                    // Runs on every non-null emission, so each new emission replaces the shown
                    // fragment with a fresh one.
                    replaceFragment(firstFragment)
                }
            }
        })

        quizFetchViewModel.subjectAnalysisError().observe(this){}
    }


    private fun replaceFragment(someFragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()

        transaction.replace(R.id.fragment_container, someFragment)
        transaction.commit()
    }

}
