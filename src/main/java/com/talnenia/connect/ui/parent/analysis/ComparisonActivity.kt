/*
 * Builds a single comparison screen. On creation it requests the comparison for the attempt and
 * quiz ids held in Prefs and writes the three figures into their text views. On failure, the error
 * message goes into the your-marks view instead. The request is handed to deliver together with
 * calls, and onDestroy cancels what that list holds.
 */
package com.talnenia.connect.ui.parent.analysis

import android.os.Bundle
import android.view.View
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

/** Compares the current attempt (Prefs attempt_id, current_quiz_id) with the others at the same quiz. */
class ComparisonActivity : AppCompatActivity() {
    private val calls = mutableListOf<Call<*>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comparison)
        findViewById<TextView>(ViewIds.tvToolbarHeading).text = "Comparison"
        findViewById<View>(ViewIds.btToolbarBack).setOnClickListener { onBackPressed() }
        // Both ids are read from Prefs when the screen is created, so the comparison is for
        // whichever attempt was stored last.
        ApiUtils.getUserService().getLegacyComparison(bearer(), mapOf(
            "attemptId" to Prefs.getString("attempt_id", ""), "quizId" to Prefs.getString("current_quiz_id", "")
        )).deliver(calls, {
            findViewById<TextView>(ViewIds.tvYourMarks).text = "Your marks: ${it.yourMarks}"
            findViewById<TextView>(ViewIds.tvAverageMarks).text = "Average: ${it.averageMarks}"
            // For example, topMarks 18.5 and attempts 42 show as "Top: 18.5 (42 attempts)".
            findViewById<TextView>(ViewIds.tvTopMarks).text = "Top: ${it.topMarks} (${it.attempts} attempts)"
        }, { findViewById<TextView>(ViewIds.tvYourMarks).text = it })
    }

    override fun onDestroy() {
        // Cancels the requests still held in calls before the activity is torn down.
        calls.cancelAll()
        super.onDestroy()
    }
}
