/*
 * Entry screen for quiz creation, titled "Quizzes". Each of its three buttons opens
 * QuizCreateInfoActivity through RouteManager with a Bundle whose "incoming" string names the
 * chosen mode: MANUAL, BULKUPLOAD or AUTOGENERATE. Only that string differs between the buttons,
 * so it is the only thing the next screen receives to tell the modes apart.
 */
package com.talnenia.connect.quizrevamp.create.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.textview.MaterialTextView
import com.talnenia.connect.quiz.route.RouteManager

class QuizCreationTypeSelectionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_creation_type_selection)

        this@QuizCreationTypeSelectionActivity.findViewById<TextView>(ViewIds.tvHeading).text = "Quizzes"

        findViewById<MaterialTextView>(ViewIds.btCreateQuiz).setOnClickListener {
            // A new Bundle is built on every click, so no value carries over from an earlier tap.
            val bundle = Bundle()
            bundle.putString("incoming", "MANUAL")
            RouteManager.startNewActivity(this, bundle, QuizCreateInfoActivity::class.java)
        }

        findViewById<MaterialTextView>(ViewIds.btQuizUpload).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("incoming", "BULKUPLOAD")
            RouteManager.startNewActivity(this, bundle, QuizCreateInfoActivity::class.java)
        }

        findViewById<MaterialTextView>(ViewIds.btAutoGenerate).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("incoming", "AUTOGENERATE")
            RouteManager.startNewActivity(this, bundle, QuizCreateInfoActivity::class.java)
        }

    }
}
