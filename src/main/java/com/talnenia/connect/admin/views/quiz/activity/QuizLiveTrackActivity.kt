/*
 * Shows how far the students of one quiz have got, live, by listening to value changes on
 * FirebaseHelper.ref from onCreate until onDestroy. Each change reads the quizLiveStats entry for
 * quizId and turns its children into a StudentLive list. setPager then rebuilds the Web and Mobile
 * tab pager from that list, and setProgressPercent writes the share of finished students into two
 * labels and a progress bar. If the quiz has no entry, the spinner is hidden and the empty-state
 * layout is shown instead.
 */
package com.talnenia.connect.admin.views.quiz.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar
import com.talnenia.connect.admin.model.quiz.StudentLive
import com.talnenia.connect.admin.views.quiz.adapter.LiveTrackPager
import com.talnenia.connect.utils.FirebaseHelper
import java.math.RoundingMode
import java.text.DecimalFormat

class QuizLiveTrackActivity : AppCompatActivity() {


    var liveTrackPager: LiveTrackPager? = null
    private var tabMediator: TabLayoutMediator? = null

    var quizId = ""
    /**
     * Holds the listener registered in onCreate, so onDestroy can unregister that same object.
     */
    var postListner: ValueEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_live_track)
        findViewById<TextView>(ViewIds.tvAdminToolbarHeading).setText("Live Track")
        this.findViewById<LinearLayout>(ViewIds.btAdminToolbarBack).setOnClickListener {
            super.onBackPressed()
        }
        // The caller must pass a "quizId" extra; the !! throws if it is missing.
        quizId = intent.getStringExtra("quizId")!!

        // Reloads the live stats of this quiz whenever the database changes
        val postListener: ValueEventListener = object : ValueEventListener {

            // Runs once with the current data and again on every later change, so the pager and
            // progress views are rebuilt each time.
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                findViewById<ProgressBar>(ViewIds.pbLiveTrack).visibility = View.VISIBLE

                findViewById<LinearLayout>(ViewIds.llnoLiveTrack).visibility = View.GONE
                Log.i("sugch", "jdbc")
                if (dataSnapshot.child("quizLiveStats").child(quizId).exists()) {

                    val studentLive: List<StudentLive> =
                        dataSnapshot.child("quizLiveStats").child(quizId).getChildren()
                        .map {

                            var sl = StudentLive().apply {
                                // Only the "0" child of each student node is read, and the hard
                                // casts throw if a field is missing or has another type.
                                finished = it.child("0").child("finished").value as Boolean
                                name = it.child("0").child("name").value as String
                                type = it.child("0").child("type").value as String
                            }



                            sl

                        }
                    setPager(studentLive)
                    setProgressPercent(studentLive)
                } else {
                    findViewById<ProgressBar>(ViewIds.pbLiveTrack).visibility = View.GONE
                    findViewById<LinearLayout>(ViewIds.llnoLiveTrack).visibility = View.VISIBLE
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {

                Log.i("failed", "failed to fetch from db")
            }
        }
        // The listener is kept in postListner so it can be removed in onDestroy; otherwise it
        // would go on updating views of a destroyed activity.
        FirebaseHelper.ref.addValueEventListener(postListener)
        postListner = postListener
    }

    override fun onDestroy() {
        postListner?.let { FirebaseHelper.ref.removeEventListener(it) }
        postListner = null
        super.onDestroy()
    }

    fun setPager(studentLive: List<StudentLive>) {

        findViewById<ProgressBar>(ViewIds.pbLiveTrack).visibility = View.GONE

        // An empty list still gets a fresh adapter below, so stale pages from an earlier update
        // are cleared.
        if (studentLive.isEmpty()) {
            findViewById<LinearLayout>(ViewIds.llnoLiveTrack).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(ViewIds.llnoLiveTrack).visibility = View.GONE
        }

        liveTrackPager = LiveTrackPager(this, studentLive)
        findViewById<ViewPager2>(ViewIds.liveTrackViewPager).adapter = liveTrackPager

        // setPager runs on every data change, so the previous mediator is detached first and only
        // the newest one drives the tab titles.
        tabMediator?.detach()
        tabMediator = TabLayoutMediator(
            findViewById(ViewIds.liveTrackTab),
            findViewById(ViewIds.liveTrackViewPager)
        ) { tab, position ->
            when (position) {
                0 -> {
                    tab.text = "Web"
                }
                1 -> tab.text = "Mobile"
            }
        }.also { it.attach() }

    }

    fun setProgressPercent(stlv: List<StudentLive>) {


        var finished = 0
        // A null finished flag makes the !! throw.
        for (student in stlv) if (student.finished!!) {
            finished++
        }

        // Converts the count to a percentage, for example 3 of 4 finished gives 0.75 * 100 = 75.0,
        // shown as "75.0%". An empty list gives 0.0 / 0.0, which is NaN.
        val perStudentFinishedPercent =
            fDiv(finished, stlv.size) * 100

        findViewById<TextView>(ViewIds.tvProgressPercent).text =
            perStudentFinishedPercent.toString() + "%"

        findViewById<TextView>(ViewIds.tvProgressDetail).text =
            perStudentFinishedPercent.toString() + " % students have completed the quiz"


        val progressBar =
            findViewById<RoundedHorizontalProgressBar>(ViewIds.progress_bar_1)

        // toInt truncates, so 66.66 becomes 66, and NaN becomes 0.
        progressBar.progress = perStudentFinishedPercent.toInt()
    }


    private fun roundOffDecimal(number: Double): Double? {
        val df = DecimalFormat("#.##")
        df.roundingMode = RoundingMode.CEILING
        return df.format(number).toDouble()
    }

    /**
     * Both operands are converted to Double so that 1 / 3 gives 0.333… rather than the integer
     * result 0.
     */
    private fun fDiv(dividend: Int, divisor: Int): Double =
        dividend.toDouble() / divisor.toDouble()

}
