/*
 * Shows the quiz admin screen and sets its toolbar heading to "Quizzes".
 */
package com.talnenia.connect.admin.views.quiz.activity

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds

class AdminQuizActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_quiz)
        // The heading view is looked up in this activity's layout, so that layout must contain
        // tvAdminToolbarHeading.
        findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = "Quizzes"
    }
}
