package com.talnenia.marketplace.ui.mycourses

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.talnenia.marketplace.R

const val EXTRA_CONTENT_ID = "content id"
const val EXTRA_COURSE_NAME = "course name"
const val EXTRA_COURSE_DOCUMENT = "course document"
const val EXTRA_COURSE_PRICE = "course price"
const val EXTRA_CURRENCY_SYMBOL = "currency symbol"
const val EXTRA_COURSE_DESC = "course description"
const val EXTRA_COURSE_CATEGORY = "course category"
const val EXTRA_COURSE_INFORMATION = "course information"
const val EXTRA_COURSE_ENROLLED = "course enrolled"
const val EXTRA_COURSE_ENROLLMENT_STATUS = "course enrollment status"

/** Where a course screen was opened from. */
object Constants {
    const val NAVIGATED_FROM = "navigated from"
    const val MY_COURSES = "my courses"
}

/**
 * A purchased course's landing: its name, category, description and status from the list's extras; "Start learning"
 * opens the course player (by class name, as the app starts the marketplace screens) for the purchased course.
 */
class StaffCourseLandingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_staff_course_landing)
        findViewById<TextView>(R.id.tvLandingCourseName).text = intent.getStringExtra(EXTRA_COURSE_NAME)
        findViewById<TextView>(R.id.tvLandingCourseCategory).text = intent.getStringExtra(EXTRA_COURSE_CATEGORY)
        findViewById<TextView>(R.id.tvLandingCourseDescription).text = intent.getStringExtra(EXTRA_COURSE_DESC)
        findViewById<TextView>(R.id.tvLandingCourseStatus).text = intent.getStringExtra(EXTRA_COURSE_ENROLLMENT_STATUS)
        findViewById<TextView>(R.id.btStartLearning).setOnClickListener {
            startActivity(
                Intent().setClassName(this, "com.talnenia.marketplace.ui.accesscourse.ViewCourseActivity")
                    .putExtra("course id", intent.getStringExtra(EXTRA_CONTENT_ID))
                    .putExtra(com.talnenia.connect.utils.Constants.IS_COURSE_PURCHASED, true)
            )
        }
    }
}
