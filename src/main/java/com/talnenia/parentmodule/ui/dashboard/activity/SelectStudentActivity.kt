/*
 * Loads the parent's students through ParentDashboardViewModel and lists them. Tapping a student
 * marks that one alone as selected and stores the whole list in Hawk. It also sets the login flag
 * in Prefs and replaces this screen with the dashboard. The loader drives the progress bar, and
 * errors are shown through Utils.
 */
package com.talnenia.parentmodule.ui.dashboard.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.utils.Utils
import com.talnenia.parentmodule.ParentModuleBaseActivity
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.ui.dashboard.adapter.SelectStudentAdapter
import com.talnenia.parentmodule.ui.dashboard.viewmodel.ParentDashboardViewModel
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * After a parent logs in: lists the parent's children; the chosen one is stored as selected in Hawk "students_list",
 * which the dashboard and every parent request read, the parent's session is saved and the dashboard opens.
 */
class SelectStudentActivity : ParentModuleBaseActivity() {

    private val dashboardViewModel: ParentDashboardViewModel by viewModel()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_student)

        // Each new list replaces the adapter, and the click handler changes that same list.
        dashboardViewModel.studentsList.observe(this) { list ->
            findViewById<RecyclerView>(R.id.rvStudents).adapter = SelectStudentAdapter(list, object : EventListeners {
                override fun click(pos: Int) {
                    // Exactly one entry ends up selected. For example, tapping index 1 of three
                    // students sets false, true, false.
                    list.forEachIndexed { index, student -> student.isSelected = index == pos }
                    // The whole list is stored, not only the chosen student, so the flags identify
                    // the selection.
                    Hawk.put("students_list", list)
                    Prefs.putBoolean("parent_logged_in", true)
                    startActivity(Intent(this@SelectStudentActivity, ParentDashboardActivity::class.java))
                    // Because this screen finishes, Back from the dashboard does not return to it.
                    finish()
                }
            })
        }
        dashboardViewModel.studentsListLoader.observe(this) {
            findViewById<ProgressBar>(R.id.pb).visibility = if (it) View.VISIBLE else View.GONE
        }
        dashboardViewModel.studentsListError.observe(this) { utils.showError(it) }

        dashboardViewModel.getStudentsForParent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the students request if it is still running when the screen closes.
        dashboardViewModel.disposeElements()
    }
}
