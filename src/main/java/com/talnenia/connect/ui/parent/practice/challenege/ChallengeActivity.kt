/*
 * Runs a challenge as a pager of ChallengeFragment pages and keeps a shared seconds counter going
 * while the screen exists. onCreate zeroes PracticeActivity's runningTym and sendingTym, builds
 * the pages from the list stored under "ChallengeQuestions", and starts the ticker. Between
 * onStart and onStop the screen listens on the default EventBus. Each ChallengeQuestionsEvents
 * advances one page, and FinishChallengeQuestionEvents swaps this screen for
 * ChallengeAnalysisActivity. The ticker is removed in onDestroy.
 */
package com.talnenia.connect.ui.parent.practice.challenege

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.ui.parent.practice.PracticeActivity
import com.talnenia.connect.utils.StoreList
import com.talnenia.connect.utils.events.ChallengeQuestionsEvents
import com.talnenia.connect.utils.events.FinishChallengeQuestionEvents
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Plays a challenge: the questions the creator or the challenge list saved under "ChallengeQuestions", one
 * ChallengeFragment a page. ChallengeQuestionsEvents moves to the next question; FinishChallengeQuestionEvents opens
 * the challenge's analysis. The answers' times are taken from PracticeActivity's running clock, which this screen
 * resets and advances once a second.
 */
class ChallengeActivity : AppCompatActivity() {
    /**
     * Re-posts itself on every run, so after N seconds runningTym has grown by about N; the chain
     * ends only when onDestroy removes this runnable.
     */
    private val ticker = object : Runnable {
        override fun run() {
            PracticeActivity.runningTym++
            window.decorView.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_challenge)
        findViewById<TextView>(ViewIds.tvToolbarHeading).text = "Challenge"
        findViewById<View>(ViewIds.btToolbarBack).setOnClickListener { onBackPressed() }
        // Both counters are shared statics, so they are zeroed before the first tick; otherwise
        // seconds from an earlier session would carry into this challenge's times.
        PracticeActivity.runningTym = 0
        PracticeActivity.sendingTym = 0
        val questions = StoreList.getArrayList("ChallengeQuestions", this)
        // Only the page on screen is resumed. Pages are numbered from 1, so position 0 shows
        // question 1 of questions.size.
        findViewById<ViewPager>(ViewIds.vpChallenge).adapter = object : FragmentStatePagerAdapter(
            supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getCount() = questions.size
            override fun getItem(position: Int): Fragment =
                ChallengeFragment.newInstance(questions[position], position + 1, questions.size)
        }
        window.decorView.postDelayed(ticker, 1000)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChallengeQuestionsEvents) {
        val pager = findViewById<ViewPager>(ViewIds.vpChallenge)
        // Advances only while a next page exists: with 5 questions on index 4, the check 5 < 5
        // fails and the pager stays put.
        if (pager.currentItem + 1 < (pager.adapter?.count ?: 0)) pager.currentItem = pager.currentItem + 1
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FinishChallengeQuestionEvents) {
        // finish() follows so that going back from the analysis does not return to the finished
        // challenge.
        startActivity(Intent(this, ChallengeAnalysisActivity::class.java))
        finish()
    }

    override fun onStart() {
        super.onStart()
        // Registration spans onStart to onStop, so events posted while the screen is stopped are
        // not delivered here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        // Ends the re-post chain; without this the runnable would keep incrementing runningTym
        // after the screen is gone.
        window.decorView.removeCallbacks(ticker)
        super.onDestroy()
    }
}
