/*
 * Fetches the concept of the day for the course id saved in preferences, shows its examples,
 * theory and notes, and records the daily activity. onCreate starts the fetch before it wires the
 * toolbar and the info button. The response callback fills the course, subject, chapter and
 * subtopic names that the info button passes to InfoBottomSheet, so a tap before a successful
 * response sends empty strings. onStart posts the daily-activity record each time the screen
 * becomes visible. Both requests send today's date as yyyy-MM-dd and a Bearer token read from
 * preferences.
 */
package com.talnenia.connect.views.dailydoze

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.qod.ExamplesItem
import com.talnenia.connect.model.qod.ReqConceptOfDay
import com.talnenia.connect.model.qod.ReqStoreDailyActivity
import com.talnenia.connect.model.qod.RespConceptOfDay
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.views.quizoftheday.InfoBottomSheet
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Calendar

class ConceptOfDayActivity : AppCompatActivity() {
    private val toolbarHelper by inject<ToolbarHelper>()
    val userService: UserService = ApiUtils.getUserService()
    private var concept: Boolean = false
    private val utils by inject<Utils>()
    var courseName: String = ""
    var subjectName: String = ""
    var chapterName: String = ""
    var subtopicName: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_concept_of_day)

        // If no course has been saved, an empty id is sent as is.
        val id = Prefs.getString("qodcourse", "")
        callConceptOfDayApi(id)
        findViewById<TextView>(ViewIds.tvToolbarHeading).setText("Concept of Day")
        // Closes the screen the same way as the system back action.
        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener { super.onBackPressed() }
       
        concept = intent.getBooleanExtra("conceptofday", false)

         // Each tap builds a fresh sheet from the names held at that moment.
         findViewById<ImageView>(ViewIds.imgInfo).setOnClickListener {
            val modalBottomSheet = InfoBottomSheet()
            val bundle = Bundle()
            bundle.putSerializable("course", courseName)
            bundle.putSerializable("subject", subjectName)
            bundle.putSerializable("chapter", chapterName)
            bundle.putSerializable("subtopic", subtopicName)
            modalBottomSheet.arguments = bundle
            modalBottomSheet.show(supportFragmentManager, "Info")
        }


    }

    fun callConceptOfDayApi(cid: String) {
        val requestBody = ReqConceptOfDay()
        requestBody.courseId = cid

        val date = Calendar.getInstance().time
        // SimpleDateFormat uses the default time zone, so the date is the device's local calendar
        // day.
        val format = SimpleDateFormat("yyyy-MM-dd")
        val fdate = format.format(date)
        requestBody.date = fdate
        val token ="Bearer " + Prefs.getString("token", " ")
        userService.fetchConceptOfDay(token,requestBody).enqueue(object : Callback<RespConceptOfDay> {
            // This runs only when no HTTP response arrives. Error status codes go to onResponse.
            override fun onFailure(call: Call<RespConceptOfDay>, t: Throwable) {
                utils.showMessage("No Concept found")
            }

            override fun onResponse(
                call: Call<RespConceptOfDay>,
                response: Response<RespConceptOfDay>
            ) {

                // Only status 200 counts as success. Any other code, including other 2xx codes,
                // hides the content and shows the no-concept layout.
                if (response.code() == 200) {
                    findViewById<RelativeLayout>(ViewIds.rl_done).visibility = View.VISIBLE
                    findViewById<NestedScrollView>(ViewIds.sc_concept).visibility = View.VISIBLE
                    findViewById<LinearLayout>(ViewIds.ll_noConcept).visibility = View.GONE


                    // The body and all four nested ids with their names must be present, because
                    // any null throws inside this callback.
                    val body = response.body()!!
                    courseName = body.courseId!!.name!!
                    subjectName = body.subjectId!!.name!!

                    chapterName = body.chapterId!!.name!!

                    subtopicName = body.subtopicId!!.name!!


                    val recyclerView = findViewById<RecyclerView>(ViewIds.rv_concept)
                    recyclerView.layoutManager = LinearLayoutManager(this@ConceptOfDayActivity)
                    // The unchecked cast assumes examples holds only ExamplesItem values.
                    val adapter = ConceptAdapter(this@ConceptOfDayActivity, body.examples as List<ExamplesItem>)
                    findViewById<RecyclerView>(ViewIds.rv_concept).adapter = adapter




                    // Theory and notes replace the layout's text only when they are non-blank.
                    // Otherwise whatever the layout already shows stays.
                    if(!body.theory.isNullOrBlank()) {

                        findViewById<TextView>(ViewIds.tvTheory).text = body.theory
                    }
                    if(!body.notes.isNullOrBlank()) {
                        findViewById<TextView>(ViewIds.tvNote).text = body.notes
                    }

                } else {
                    findViewById<RelativeLayout>(ViewIds.rl_done).visibility = View.GONE
                    findViewById<NestedScrollView>(ViewIds.sc_concept).visibility = View.GONE
                    findViewById<LinearLayout>(ViewIds.ll_noConcept).visibility = View.VISIBLE

                }
            }

        })
    }

    /**
     * Sends the saved course id, dose type 3 and today's date. The result is ignored by the
     * callback below.
     */
    fun callStoreDailyActivityApi() {
        /*  Save last completed activity*/
        val requestBody = ReqStoreDailyActivity()
        requestBody.courseId = Prefs.getString("qodcourse", "")
        requestBody.dailyDoseType = 3
        val date = Calendar.getInstance().time
        val format = SimpleDateFormat("yyyy-MM-dd")
        val fdate = format.format(date)
        requestBody.date = fdate
        val token ="Bearer " + Prefs.getString("token", " ")
        userService.storeDailyActivity(token,requestBody).enqueue(storeDailyActivityCallback())
    }

    // The outcome of storing the daily activity is not shown to the user
    private fun <T> storeDailyActivityCallback(): Callback<T> = object : Callback<T> {
        override fun onFailure(call: Call<T>, t: Throwable) {
        }

        override fun onResponse(call: Call<T>, response: Response<T>) {
        }
    }

    override fun onStart() {
        super.onStart()
        // Because this runs on every start, returning to the screen from another activity posts
        // the record again.
        callStoreDailyActivityApi()
    }
}
