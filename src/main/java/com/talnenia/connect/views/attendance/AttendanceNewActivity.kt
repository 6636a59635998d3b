/*
 * Displays the activity_attendance_new layout and has no other behaviour, loading no data.
 */
package com.talnenia.connect.views.attendance

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R

class AttendanceNewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance_new)
    }
}
