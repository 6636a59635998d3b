/*
 * Shows the list of offered courses with a toolbar titled "Daily Dose" and a back button. onCreate
 * asks the injected view model to fetch courses, then observes the course result and, once a
 * non-empty list arrives, binds the RecyclerView to a DailyDozeCourseAdapter. Row taps go to a
 * DailyDozeChapterSelectListner built from the same course data. Errors from the view model's
 * subject error stream are shown through utils.
 */
package com.talnenia.connect.views.dailydoze

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.data.model.user.Batche
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.ui.parent.practice.viewmodel.DashBoardViewModel
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class DailyDozeCourseActivity : AppCompatActivity() {

    private val toolbarHelper: ToolbarHelper by inject()
    val userService: UserService = ApiUtils.getUserService()
    private val utils : Utils by inject()
    private var batchList : List<Batche> = arrayListOf()
    private val myViewModel: DashBoardViewModel by inject()
    private val dashBoardViewModel: DashBoardViewModel by inject()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_doze_course)
        findViewById<TextView>(ViewIds.tvToolbarHeading).text = "Daily Dose"
        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener {
            super.onBackPressed()
        }

        // The fetch is started before the observer is registered; the observer registered just
        // below receives the course result.
        myViewModel.getCoursesFromServer()
        val data = myViewModel.courseResultData()
        data.observe(this){
                courseData->
            if (courseData != null && courseData.courseOffered.isNotEmpty()) {
                findViewById<RecyclerView>(ViewIds.rvDailyDozeCourse).layoutManager = LinearLayoutManager(this)
                // The listener gets the whole courseData, so the row index the adapter reports can
                // be matched to an entry in the same courseOffered list the adapter displays.
                val courseAdapter = DailyDozeCourseAdapter(this,courseData.courseOffered,DailyDozeChapterSelectListner(courseData,this))
                findViewById<RecyclerView>(ViewIds.rvDailyDozeCourse).adapter = courseAdapter
            }

        }

        myViewModel.subjectError().observe(this){err-> utils.showError(err)}

    }
}
