/*
 * Turns a tapped position into a QuizAnalysisActivity start that carries that attempt's id along
 * with the activity's quizName and quizId.
 */
package com.talnenia.connect.ui.parent.quiz

import android.content.Intent
import com.talnenia.connect.quizrevamp.analysis.activity.QuizAnalysisActivity
import com.talnenia.connect.quizrevamp.model.analysis.RespListOfAttempts
import com.talnenia.connect.utils.ChapterSelectListner

/** Opens the analysis of the tapped attempt. */
class ShowAttemptsActivityListener(
    private val activity: ShowAttemptsActivity,
    private val attempts: RespListOfAttempts
) : ChapterSelectListner {
    override fun click(pos: Int) {
        // data is asserted non-null with !!, so this throws when the attempts carry no data, and
        // pos must lie within its range.
        activity.startActivity(Intent(activity, QuizAnalysisActivity::class.java)
            .putExtra("attemptId", attempts.data!![pos].id)
            .putExtra("quizName", activity.quizName)
            .putExtra("quizId", activity.quizId))
    }
}
