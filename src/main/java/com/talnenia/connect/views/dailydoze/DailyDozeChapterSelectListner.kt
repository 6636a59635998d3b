package com.talnenia.connect.views.dailydoze

import android.app.Activity
import android.content.Intent
import com.talnenia.connect.data.model.courses.UserCourses
import com.talnenia.connect.utils.ChapterSelectListner
import com.talnenia.connect.views.quizoftheday.QuizOfTheDayActivity

/** A tapped course opens that course's daily dose (QuizOfTheDayActivity, which keeps the course as "qodcourse"). */
class DailyDozeChapterSelectListner(private val courses: UserCourses, private val activity: Activity) : ChapterSelectListner {
    override fun click(pos: Int) {
        activity.startActivity(
            Intent(activity, QuizOfTheDayActivity::class.java).putExtra("qodcourse", courses.courseOffered[pos].id)
        )
    }
}
