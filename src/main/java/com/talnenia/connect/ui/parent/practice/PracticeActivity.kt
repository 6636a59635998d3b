/*
 * Coordinates one practice session through shared and static state. The timer counts and
 * Constants.RIGHT_COUNT and INCORRECT_COUNT live outside the instance, so onCreate resets them
 * before the practice set is requested. The ticker is posted only once questions are shown and is
 * removed in onDestroy. EventBus subscription lasts from onStart to onStop, so NextQueEvent and
 * PauseTimer act only while the activity is started.
 */
package com.talnenia.connect.ui.parent.practice

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.quiz.PracticeQuestions
import com.talnenia.connect.data.repository.bearer
import com.talnenia.connect.data.repository.deliver
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.ui.parent.practice.fragments.PracticeQuestionMCQFragment
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.events.NextQueEvent
import com.talnenia.connect.utils.events.PauseTimer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call

/**
 * Practice of a chapter or sub-topic (extras practice_topic_id, practice_type "Chapter"/"Subtopic"): starts a
 * practice attempt (its id becomes the current attempt id the question pages send with each answer), shows one
 * PracticeQuestionMCQFragment a page, moves on at NextQueEvent and, after the last question, shows the analytics
 * sheet with the right and wrong counts. runningTym counts the seconds on screen; PauseTimer stops it until the next
 * page.
 */
class PracticeActivity : AppCompatActivity() {

    companion object {
        /**
         * Held in the companion, so the value outlives the activity and is shared by every
         * instance; onCreate resets it to zero.
         */
        var runningTym: Int = 0
        /**
         * Reset alongside runningTym, but never changed anywhere else in this class.
         */
        var sendingTym: Int = 0
    }

    private val calls = mutableListOf<Call<*>>()
    private val handler = Handler(Looper.getMainLooper())
    private var paused = false
    /**
     * Reposts itself every 1000 ms. While paused it keeps running but skips the count, so resuming
     * needs no new post. For example, 5 ticks, 3 paused ticks and 2 more ticks leave runningTym at
     * 7.
     */
    private val ticker = object : Runnable {
        override fun run() {
            if (!paused) runningTym++
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_practice)
        runningTym = 0
        sendingTym = 0
        Constants.RIGHT_COUNT = 0
        Constants.INCORRECT_COUNT = 0
        findViewById<TextView>(ViewIds.tvToolbarHeading).text = intent.getStringExtra("practice_type") + " practice"
        findViewById<View>(ViewIds.btToolbarBack).setOnClickListener { onBackPressed() }
        // A missing extra is sent as an empty string, because of orEmpty.
        ApiUtils.getUserService().getPracticeSet(bearer(), mapOf(
            "practicableId" to intent.getStringExtra("practice_topic_id").orEmpty(),
            "practicableType" to intent.getStringExtra("practice_type").orEmpty(),
            "orgId" to Prefs.getString("my_organization", "")
        )).deliver(calls, ::show) { message ->
            findViewById<ProgressBar>(ViewIds.progress_view).visibility = View.GONE
            findViewById<TextView>(ViewIds.tvNoQuestions).apply { text = message; visibility = View.VISIBLE }
        }
    }

    private fun show(set: PracticeQuestions) {
        findViewById<ProgressBar>(ViewIds.progress_view).visibility = View.GONE
        // For an empty set, no attempt id is stored, no pager is set and the ticker never starts.
        if (set.questions.isEmpty()) {
            findViewById<TextView>(ViewIds.tvNoQuestions).visibility = View.VISIBLE
            return
        }
        // Stored before the pager's adapter is set, so the pages created after this find this
        // attempt's id under attempt_id.
        Prefs.putString("attempt_id", set.practiceAttemptId)
        findViewById<ViewPager>(ViewIds.vpPractice).adapter = object : FragmentStatePagerAdapter(
            supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getCount() = set.questions.size
            // Pages are numbered from 1, so position 0 shows question 1.
            override fun getItem(position: Int): Fragment =
                PracticeQuestionMCQFragment.newInstance(set.questions[position], position + 1)
        }
        // post runs the first tick at once, so runningTym is already 1 before a full second has
        // passed.
        handler.post(ticker)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NextQueEvent) {
        val pager = findViewById<ViewPager>(ViewIds.vpPractice)
        val count = pager.adapter?.count ?: 0
        // Moving on always ends a pause, so each page starts counting again.
        paused = false
        // With 10 questions, an event on index 8 moves to index 9, and an event on index 9 shows
        // the analytics sheet.
        if (pager.currentItem + 1 < count) {
            pager.currentItem = pager.currentItem + 1
        } else if (supportFragmentManager.findFragmentByTag("analytics") == null) {
            PracticeAnalyticsBottomSheetFragment().show(supportFragmentManager, "analytics")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PauseTimer) {
        paused = true
    }

    override fun onStart() {
        super.onStart()
        // Events posted while the activity is stopped are not delivered to it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        // Without this, the ticker would keep reposting itself after the activity is gone.
        handler.removeCallbacks(ticker)
        calls.forEach { it.cancel() }
        super.onDestroy()
    }
}
