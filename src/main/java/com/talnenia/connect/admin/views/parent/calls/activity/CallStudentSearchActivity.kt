/*
 * Searches students by name through AdminReportsViewModel, and is opened from the call requests
 * screen to begin scheduling a call. Each text change is sent to setSearchText, and a hint label
 * is shown only while the box is blank. The view model's search-list and loader LiveData rebuild
 * the RecyclerView and toggle the progress bar. Nothing is fetched when the screen opens, so
 * results appear only after text is entered. A DismissEvent received between onStart and onStop
 * closes the screen, and onDestroy calls disposeElements.
 */
package com.talnenia.connect.admin.views.parent.calls.activity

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
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.parent.RespSearchStudentByName
import com.talnenia.connect.admin.views.parent.reports.adapter.StudentSearchAdapter
import com.talnenia.connect.admin.views.parent.reports.viewmodel.AdminReportsViewModel
import com.talnenia.connect.utils.events.DismissEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.viewmodel.ext.android.viewModel

class CallStudentSearchActivity : AppCompatActivity() {
    private val reportsViewModel by viewModel<AdminReportsViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_student_search)
        setupUI()
        setupObservers()
    }

    private fun setupUI() {
        findViewById<View>(ViewIds.admin_parent_toolbar).apply {
            findViewById<ImageButton>(ViewIds.ibBack).setOnClickListener { onBackPressed() }
        }
        findViewById<View>(ViewIds.admin_parent_toolbar).apply {
            findViewById<TextView>(ViewIds.tvHeading).text = getString(R.string.calls)
        }
        findViewById<EditText>(ViewIds.etSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The label tracks the raw text. Typing "a" hides it, and clearing back to "" or
                // to spaces only shows it again.
                reportsViewModel.setSearchText(s.toString())
                findViewById<TextView>(ViewIds.tvSearchLabel).visibility = if (s.toString().isBlank()) View.VISIBLE else View.GONE
            }
        })
    }

    private fun setupObservers() {
        reportsViewModel.apply {
            studentSearchList.observe(this@CallStudentSearchActivity) { students ->
                setupStudentsRV(students ?: emptyList())
            }
            // While loading, the list is hidden and the progress bar is shown; when loading ends,
            // the two swap back.
            studentSearchListLoader.observe(this@CallStudentSearchActivity) { loading ->
                findViewById<ProgressBar>(ViewIds.pbStudents).visibility = if (loading) View.VISIBLE else View.GONE
                findViewById<RecyclerView>(ViewIds.rvStudents).visibility = if (loading) View.GONE else View.VISIBLE
            }
        }
    }

    private fun setupStudentsRV(students: List<RespSearchStudentByName>) {
        findViewById<LinearLayout>(ViewIds.llNoItemError).apply {
            // The empty state is shown only when a non-blank search returned nothing
            val searchText = this@CallStudentSearchActivity.findViewById<EditText>(ViewIds.etSearch).text.toString()
            // An empty result with text "ab" shows the layout. An empty result while the box is ""
            // keeps it hidden, so a cleared search shows no error.
            visibility = if (students.isEmpty() && searchText.isNotBlank()) View.VISIBLE else View.GONE
        }
        findViewById<RecyclerView>(ViewIds.rvStudents).apply {
            // A fresh adapter is built for each result list, and that list is shared with
            // CallStudentSearchEventListeners.
            adapter = StudentSearchAdapter(students, CallStudentSearchEventListeners(students, this@CallStudentSearchActivity))
        }
    }

    /**
     * Any DismissEvent closes this screen whatever its flag. When it was opened from
     * CallRequestsActivity, returning there runs that screen's onResume, which fetches the
     * requested meetings again.
     */
    @Subscribe
    fun onDismissEvent(event: DismissEvent) {
        super.onBackPressed()
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        reportsViewModel.disposeElements()
    }
}
