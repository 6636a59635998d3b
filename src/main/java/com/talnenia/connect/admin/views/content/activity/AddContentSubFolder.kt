/*
 * Shows a one-field form that either creates a sub-folder or renames one, choosing the mode by
 * whether a folder_name extra was passed. onCreate reads the extras, prefills the title and
 * relabels the button in edit mode; after that, the button's label alone decides whether a click
 * calls addSubFolder or editSubFolder on the view model. Either success stream shows the returned
 * message and closes the screen, and the error stream shows a message picked by the same label.
 */
package com.talnenia.connect.admin.views.content.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.talnenia.connect.admin.views.content.viewmodel.ContentViewModel
import org.koin.android.ext.android.inject

@Suppress("DEPRECATION")
class AddContentSubFolder : AppCompatActivity() {

    private val contentViewModel by inject<ContentViewModel>()
    /**
     * Filled from intent extras in onCreate; a missing extra leaves the initial value, and a blank
     * folderName keeps the screen in create mode.
     */
    private var folderID: String = ""
    private var folderName: String = ""

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_content_sub_folder)

        findViewById<View>(ViewIds.admin_toolbar).findViewById<TextView>(ViewIds.tvAdminToolbarHeading)
            .text = "Add Folder"

        // Tapping anywhere on the toolbar view goes back, not only a navigation icon.
        findViewById<View>(ViewIds.admin_toolbar).setOnClickListener {
            super.onBackPressed()
        }

        intent.getStringExtra("folder_id")?.let { folderID = it }
        intent.getStringExtra("folder_name")?.let { folderName = it }

        // For example, folder_name = "Docs" prefills Docs and switches the label to Update Folder,
        // which the click handler and error observer later read.
        if (folderName.isNotBlank()) {
            findViewById<TextInputEditText>(ViewIds.etFolderTitle).setText(folderName)
            findViewById<MaterialButton>(ViewIds.btnCreateFolder).text = "Update Folder"
        }

        // The button label tells whether a folder is being created or edited
        findViewById<MaterialButton>(ViewIds.btnCreateFolder).setOnClickListener {
            // If the label matches neither string, a click does nothing.
            when (findViewById<MaterialButton>(ViewIds.btnCreateFolder).text) {
                "Create Folder" -> {
                    // Whitespace-only titles count as blank, so they show the toast instead of
                    // reaching the view model.
                    if (findViewById<TextInputEditText>(ViewIds.etFolderTitle)?.text?.isNotBlank()!!) {
                        contentViewModel.addSubFolder(
                            folderID,
                            findViewById<TextInputEditText>(ViewIds.etFolderTitle).text.toString()
                        )
                    } else {
                        Toast.makeText(this, "Folder name is mandatory", Toast.LENGTH_SHORT).show()
                    }
                }
                "Update Folder" -> {
                    if (findViewById<TextInputEditText>(ViewIds.etFolderTitle)?.text?.isNotBlank()!!) {
                        // The same folderID extra is passed in both branches; only the view model
                        // call differs.
                        contentViewModel.editSubFolder(
                            folderID,
                            findViewById<TextInputEditText>(ViewIds.etFolderTitle).text.toString()
                        )
                    } else {
                        Toast.makeText(this, "Folder name is mandatory", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        contentViewModel.editSubFolderSuccess().observe(this) {
            Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
            // The screen closes right after the toast, so a successful save returns to the
            // previous screen.
            finish()
        }

        contentViewModel.addSubFolderSuccess().observe(this) {
            Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
            finish()
        }

        contentViewModel.contentError().observe(this) {
            when (findViewById<MaterialButton>(ViewIds.btnCreateFolder).text) {
                "Create Folder" -> {
                    Toast.makeText(this, "Error adding folder", Toast.LENGTH_SHORT).show()
                }
                "Update Folder" -> {
                    Toast.makeText(this, "Error updating folder", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
