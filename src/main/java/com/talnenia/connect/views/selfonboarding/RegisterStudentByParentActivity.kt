/*
 * Shows the parent and student phone numbers passed in the launching intent and hands each one to
 * the view model. The two extras are handled on their own, so either one can be present without
 * the other. The view model's elements are disposed when the activity is destroyed.
 */
package com.talnenia.connect.views.selfonboarding

import androidx.appcompat.app.AppCompatActivity
import android.os.Bundle
import com.chirm.connect.R
import com.google.android.material.textview.MaterialTextView
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.views.selfonboarding.viewmodel.RegisterStudentByParentViewModel
import com.connect.talnenia.R.id as ViewIds
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.android.ext.android.inject

class RegisterStudentByParentActivity : AppCompatActivity() {

    private val registerViewModel by viewModel<RegisterStudentByParentViewModel>()
    private val utils by inject<Utils>()

    /**
     * Stays empty unless onCreate finds a "parent_phone" extra. A missing extra leaves the text
     * view and the view model setter untouched.
     */
    private var parentPhone: String = ""
    private var studentPhone: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_student_by_parent)
        val parentPhoneTemp = intent.getStringExtra("parent_phone")
        if(parentPhoneTemp != null) {
            parentPhone = parentPhoneTemp
            findViewById<MaterialTextView>(ViewIds.tvParentPhone).text = parentPhone
            registerViewModel.setParentPhone(parentPhone)
        }
        val studentPhoneTemp = intent.getStringExtra("student_phone")
        if(studentPhoneTemp != null) {
            studentPhone = studentPhoneTemp
            findViewById<MaterialTextView>(ViewIds.tvStudentPhone).text = studentPhone
            registerViewModel.setStudentPhone(studentPhone)
        }
    }


    /**
     * Lets the view model release what it holds once this screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        registerViewModel.disposeElements()
    }
}
