/*
 * Shows a student's name and initials under a statistics toolbar, taking both the name and an id
 * from the launching intent. onCreate must read the extras before setupUI, because setupUI fills
 * the views from studentName.
 */
package com.talnenia.connect.admin.views.batch.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds

class BatchStudentStatsActivity : AppCompatActivity() {
    private var studentID = ""
    private var studentName = ""
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_student_stats)
        // A missing extra leaves the empty default, so the name and initials views show nothing.
        intent.getStringExtra("student_id")?.let { studentID = it }
        intent.getStringExtra("student_name")?.let { studentName = it }
        setupUI()
    }
    
    private fun setupUI(){
        findViewById<View>(ViewIds.admin_toolbar).findViewById<TextView>(ViewIds.tvAdminToolbarHeading)
            .text = getString(R.string.statistics)
        findViewById<View>(ViewIds.admin_toolbar).setOnClickListener {
            super.onBackPressed()
        }
        
        findViewById<TextView>(ViewIds.tvStudentName).text = studentName
        findViewById<TextView>(ViewIds.tvStudentInitials).text = getInitials(studentName)
    }

    /**
     * Example: "ada  lovelace" splits to ["ada","","lovelace"], and filtering out blanks leaves
     * "AL"; "ada" gives "A". Only the first two words count.
     */
    private fun getInitials(name: String):String{
        return if (name.contains(" ")) {
            val nameList = name.split(" ").filter { it.isNotEmpty() }
            val firstInitial = nameList.getOrNull(0)?.firstOrNull()?.toString()?.uppercase().orEmpty()
            val secondInitial = nameList.getOrNull(1)?.firstOrNull()?.toString()?.uppercase().orEmpty()
            firstInitial + secondInitial
        } else (name.take(1).uppercase())
    }
}
