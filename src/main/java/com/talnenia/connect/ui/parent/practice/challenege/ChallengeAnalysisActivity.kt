/*
 * Fetches the results of the challenge whose id is stored under "CHALLENGEID" and lists them as
 * plain text rows. The request is passed to deliver along with calls. On success the spinner is
 * hidden and one row per participant is added in ranked order. On failure the message itself
 * becomes the only row. onDestroy hands calls to cancelAll.
 */
package com.talnenia.connect.ui.parent.practice.challenege

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.repository.bearer
import com.talnenia.connect.data.repository.cancelAll
import com.talnenia.connect.data.repository.deliver
import com.talnenia.connect.retrofit.ApiUtils
import retrofit2.Call

/** The result of the challenge stored under "CHALLENGEID": one row per participant, best score first. */
class ChallengeAnalysisActivity : AppCompatActivity() {
    /**
     * Requests started by this screen, collected for cancelAll in onDestroy.
     */
    private val calls = mutableListOf<Call<*>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_challenge_analysis)
        findViewById<TextView>(ViewIds.tvToolbarHeading).text = "Challenge Analysis"
        findViewById<View>(ViewIds.btToolbarBack).setOnClickListener { onBackPressed() }
        val rows = findViewById<LinearLayout>(ViewIds.llChallengeResults)
        ApiUtils.getUserService().getChallengeAnalysis(bearer(), mapOf("challengeId" to Prefs.getString("CHALLENGEID", "")))
            .deliver(calls, { results ->
                findViewById<ProgressBar>(ViewIds.progress_view).visibility = View.GONE
                // Most correct answers first, and ties go to the lower time. So 8 right in 40 s
                // ranks above 8 right in 55 s, and both rank above 7 right in 20 s.
                results.sortedWith(compareByDescending<ChallengeResult> { it.correct }.thenBy { it.time }).forEach {
                    rows.addView(TextView(this).apply {
                        // Unfinished participants keep their sorted place but show no score.
                        text = if (it.finished) "${it.name}: ${it.correct} right, ${it.incorrect} wrong, ${it.time} sec"
                        else "${it.name}: not finished yet"
                        setPadding(24, 16, 24, 16)
                    })
                }
            }, { message ->
                findViewById<ProgressBar>(ViewIds.progress_view).visibility = View.GONE
                // On failure the message is shown where the result rows would have gone.
                rows.addView(TextView(this).apply { text = message })
            })
    }

    override fun onDestroy() {
        calls.cancelAll()
        super.onDestroy()
    }
}
