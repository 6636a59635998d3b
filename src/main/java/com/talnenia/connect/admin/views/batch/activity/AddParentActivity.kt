/*
 * Collects a parent's name, number and relation for one student and sends them to the batch view
 * model. A button click reads the form and calls addParentRelation, and the observers then react
 * to what comes back. While loading, the progress bar and the button swap places. An error is
 * shown, and success shows a message and closes the screen. View model resources are released in
 * onDestroy.
 */
package com.talnenia.connect.admin.views.batch.activity

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class AddParentActivity : AppCompatActivity() {

    private val batchViewModel: BatchViewModel by viewModel()
    private val utils: Utils by inject()
    private var studentID: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_parent)

        // If the extra is missing, studentID stays an empty string and is sent as it is.
        intent.getStringExtra("student_id")?.let { studentID = it }

        setupUI()
        setupObservers()
    }

    private fun setupUI() {
        findViewById<MaterialButton>(ViewIds.btnAddParent).setOnClickListener {
            val name = findViewById<TextInputEditText>(ViewIds.etName).text.toString()
            val number = findViewById<TextInputEditText>(ViewIds.etNumber).text.toString()
            // Mother maps to 2 and guardian to 3. Any other choice, including no selection (-1),
            // maps to 1.
            val relationType = when (findViewById<RadioGroup>(ViewIds.rgRelation).checkedRadioButtonId) {
                R.id.rbMother -> 2
                R.id.rbGuardian -> 3
                else -> 1
            }
            batchViewModel.addParentRelation(name, number, relationType, studentID)
        }
    }

    private fun setupObservers() {
        batchViewModel.addParentRelationResponse().observe(this) {
            utils.showMessage("Parent added successfully")
            onBackPressed()
        }
        batchViewModel.batchLoader().observe(this) {
            // While loading, the button is hidden so it cannot be tapped again, and it comes back
            // when loading ends.
            findViewById<ProgressBar>(ViewIds.pb).visibility = if (it) View.VISIBLE else View.GONE
            findViewById<MaterialButton>(ViewIds.btnAddParent).visibility =
                if (it) View.GONE else View.VISIBLE
        }
        batchViewModel.batchError().observe(this) {
            utils.showError(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        batchViewModel.disposeElements()
    }
}
