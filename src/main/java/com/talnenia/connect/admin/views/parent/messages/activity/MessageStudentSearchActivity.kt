/*
 * Lets the user pick a student by typing a name. Each edit sends the text to
 * AdminReportsViewModel. Each result list it emits is shown in a StudentSearchAdapter, whose row
 * listener gets the same list and this activity. Nothing is fetched when the screen opens, so rows
 * appear only after the view model emits.
 */
package com.talnenia.connect.admin.views.parent.messages.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.talnenia.connect.admin.model.parent.RespSearchStudentByName
import com.talnenia.connect.admin.views.parent.reports.adapter.StudentSearchAdapter
import com.talnenia.connect.admin.views.parent.reports.viewmodel.AdminReportsViewModel

import org.koin.android.viewmodel.ext.android.viewModel

class MessageStudentSearchActivity : AppCompatActivity() {

    private val reportsViewModel by viewModel<AdminReportsViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_student_search)
        setupUI()
        setupObservers()
    }

    private fun setupUI() {
        findViewById<View>(com.connect.talnenia.R.id.admin_parent_toolbar)
            .findViewById<ImageButton>(com.connect.talnenia.R.id.ibBack)
            .setOnClickListener { super.onBackPressed() }
        findViewById<View>(com.connect.talnenia.R.id.admin_parent_toolbar)
            .findViewById<TextView>(com.connect.talnenia.R.id.tvHeading)
            .text = "Select Student"

        findViewById<EditText>(com.connect.talnenia.R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Fires on every change and passes the full field text, so deleting characters
                // sends a new, shorter query.
                reportsViewModel.setSearchText(s.toString())
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun setupObservers() {
        reportsViewModel.studentSearchList.observe(this, Observer { list ->
            setupRV(list ?: emptyList())
        })
        reportsViewModel.studentSearchListLoader.observe(this, Observer {
            // Loading hides the results list and shows the spinner. When loading ends, the list
            // comes back and the spinner goes away.
            findViewById<ProgressBar>(com.connect.talnenia.R.id.pbSearch).visibility =
                if (it) View.VISIBLE else View.GONE
            findViewById<RecyclerView>(com.connect.talnenia.R.id.rvStudents).visibility =
                if (it) View.GONE else View.VISIBLE
        })
    }

    private fun setupRV(list: List<RespSearchStudentByName>) {
        // The panel is shown only for an empty list. A new adapter is built for each result set,
        // with the listener sharing that same list so positions line up.
        findViewById<LinearLayout>(com.connect.talnenia.R.id.llNoItemError).visibility =
            if (list.isEmpty()) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(com.connect.talnenia.R.id.rvStudents).adapter =
            StudentSearchAdapter(list, MessageStudentSearchRvListener(list, this))
    }

    override fun onDestroy() {
        super.onDestroy()
        reportsViewModel.disposeElements()
    }
}
