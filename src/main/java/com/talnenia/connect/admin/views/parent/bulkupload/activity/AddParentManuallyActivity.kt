/*
 * Adds one parent to a student by sending the typed name and phone, a relationship code and a
 * student id through the batch view model. The student comes from intent extras, which show the
 * name as text and hide the picker, or from a spinner filled with the batch's active students
 * loaded by the bulk-upload view model. Live data from both view models drives the progress bars
 * and error messages, and closes the screen on success. Both view models are disposed when the
 * activity is destroyed.
 */
package com.talnenia.connect.admin.views.parent.bulkupload.activity

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.batch.RespStudentsInBatch
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.admin.views.parent.bulkupload.viewmodel.BulkUploadParentsViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class AddParentManuallyActivity : AppCompatActivity() {
    private val bulkUploadViewModel by viewModel<BulkUploadParentsViewModel>()
    private val batchViewModel by viewModel<BatchViewModel>()
    private val utils by inject<Utils>()

    private var batchId = ""
    /**
     * Starts empty and is sent as it is on add, so it stays empty unless the student_id extra or a
     * spinner selection sets it.
     */
    private var selectedStudentId = ""

    // 1-based index into the relationship spinner (Father, Mother, Guardian)
    private var selectedRelation: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_parent_manually)

        // Students are fetched only when batchID is present. Otherwise the student spinner never
        // gets an adapter.
        intent.getStringExtra("batchID")?.let {
            batchId = it
            bulkUploadViewModel.fetchActiveStudents(it)
        }
        // A given student replaces the picker, but the fetch above still runs if batchID is also
        // present.
        intent.getStringExtra("student_id")?.let {
            selectedStudentId = it
            ViewUtils.show(findViewById<LinearLayout>(ViewIds.llStudentNameContainer))
            ViewUtils.hide(findViewById<LinearLayout>(ViewIds.llStudentSpinnerContainer))
        }
        intent.getStringExtra("student_name")?.let {
            findViewById<TextView>(ViewIds.tvStudentName).text = it
        }

        setupUI()
        setupObservers()
    }

    private fun setupUI() {
        findViewById<View>(ViewIds.admin_parent_toolbar).findViewById<ImageButton>(ViewIds.ibBack)
            .setOnClickListener {
                super.onBackPressed()
            }
        findViewById<View>(ViewIds.admin_parent_toolbar).findViewById<TextView>(ViewIds.tvHeading).text = getString(R.string.add_parent)
        setupRelationshipSpinner()
        // Text is read when the button is tapped and passed on unchanged with whatever relation
        // and student id are current at that moment.
        findViewById<MaterialButton>(ViewIds.btnAdd).setOnClickListener {
            val parentName = findViewById<EditText>(ViewIds.etName).text.toString()
            val parentPhone = findViewById<EditText>(ViewIds.etPhone).text.toString()
            batchViewModel.addParentRelation(parentName, parentPhone, selectedRelation, selectedStudentId)
        }
    }

    private fun setupObservers() {
        // A null list becomes an empty adapter, so the spinner is cleared rather than keeping old
        // entries.
        bulkUploadViewModel.getStudentList().observe(this) { list ->
            setupSpinner(list ?: emptyList())
        }

        bulkUploadViewModel.getStudentListLoader().observe(this) {
            findViewById<ProgressBar>(ViewIds.pbStudents).visibility = if (it) View.VISIBLE else View.GONE
        }

        bulkUploadViewModel.getStudentListError().observe(this) { utils.showError(it) }

        // Only a success response closes the screen; errors from batchError just show a message
        // and leave the form open.
        batchViewModel.addParentRelationResponse().observe(this) {
            utils.showMessage(it.message.orEmpty())
            super.onBackPressed()
        }

        // While a request is running the add button is hidden, so it can't be tapped again until
        // the loader turns false.
        batchViewModel.batchLoader().observe(this) {
            findViewById<ProgressBar>(ViewIds.pbAdd).visibility = if (it) View.VISIBLE else View.GONE
            findViewById<MaterialButton>(ViewIds.btnAdd).visibility = if (it) View.GONE else View.VISIBLE
        }

        batchViewModel.batchError().observe(this) { utils.showError(it) }
    }

    /**
     * Names are mapped in list order, so a spinner position is also a list index.
     */
    private fun setupSpinner(list: List<RespStudentsInBatch.User.Users>) {
        val names = list.map { it.name }
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, names)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(ViewIds.spStudents).adapter = adapter

        findViewById<Spinner>(ViewIds.spStudents).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // For example, position 2 picks list[2]._id, and a null id is stored as an empty
                // string.
                selectedStudentId = list[position]._id.orEmpty()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
    }

    /**
     * Order fixes the codes: Father at position 0 becomes 1, Mother 2, Guardian 3. The default of
     * 1 matches the first item.
     */
    private fun setupRelationshipSpinner() {
        val list = listOf("Father", "Mother", "Guardian")
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, list)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(ViewIds.spRelation).adapter = adapter

        findViewById<Spinner>(ViewIds.spRelation).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedRelation = (position + 1)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Each view model is disposed on destroy.
        bulkUploadViewModel.disposeElements()
        batchViewModel.disposeElements()
    }
}
