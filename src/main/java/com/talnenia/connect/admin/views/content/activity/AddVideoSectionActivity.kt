/*
 * Collects a name and description for a new video section of the class passed as class_id and
 * submits them through ContentViewModel. setupView wires the toolbar and button, and each tap runs
 * callAddSectionAPI, which validates both fields, sends the request and, on the first valid
 * submit, starts observing the result streams. A non-null response shows its message and leaves
 * the screen, an error is handed to Utils, and the view model's elements are disposed when the
 * activity is destroyed.
 */
package com.talnenia.connect.admin.views.content.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.talnenia.connect.admin.model.content.ReqCreateVideoSection
import com.talnenia.connect.admin.views.content.viewmodel.ContentViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

@Suppress("DEPRECATION")
class AddVideoSectionActivity : AppCompatActivity() {

    private val contentViewModel by inject<ContentViewModel>()
    private val utils by inject<Utils>()
    private var classID = ""
    /**
     * Guards against registering another pair of observers on later submits, which would show each
     * response more than once.
     */
    private var observersAttached = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_video_section)

        intent.getStringExtra("class_id")?.let { classID = it }

        setupView()
    }

    private fun setupView() {
        findViewById<View>(ViewIds.admin_toolbar).findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text =
            getString(R.string.add_section)

        findViewById<View>(ViewIds.admin_toolbar).setOnClickListener {
            super.onBackPressed()
        }

        findViewById<MaterialButton>(ViewIds.btnCreateSection).setOnClickListener {
            callAddSectionAPI()
        }
    }

    private fun callAddSectionAPI() {
        val sectionName = findViewById<TextInputEditText>(ViewIds.etSectionTitle).text.toString()
        val sectionDesc = findViewById<TextInputEditText>(ViewIds.etSectionDesc).text.toString()

        if (sectionName.isNotBlank() && sectionDesc.isNotBlank()) {
            // Arguments go in the order class ID, description, name.
            val section = ReqCreateVideoSection(classID, sectionDesc, sectionName)
            contentViewModel.addVideoSection(section)

            // Observers are attached once, on the first valid submit, so earlier emissions are not
            // shown before the first request.
            if (!observersAttached) {
                observersAttached = true
                contentViewModel.createSectionResponse().observe(this) {
                    // Null emissions are ignored, so only a real response closes the screen.
                    if (it != null) {
                        Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
                        super.onBackPressed()
                    }
                }
                contentViewModel.contentError().observe(this) {
                    utils.showError(it)
                }
            }
        } else {
            // Both checks run independently, so an empty title and an empty description are
            // flagged together.
            if (sectionName.isBlank()) {
                findViewById<TextInputEditText>(ViewIds.etSectionTitle).error = "Enter name"
            }
            if (sectionDesc.isBlank()) {
                findViewById<TextInputEditText>(ViewIds.etSectionDesc).error = "Enter description"
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, including one caused by a configuration change, since isFinishing
        // is not checked.
        contentViewModel.disposeElements()
    }
}
