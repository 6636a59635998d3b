/*
 * Shows one course's daily activities: three cards for the quiz, question and concept of the day,
 * a progress bar and a horizontal strip of dates. On create and on every resume it fetches the
 * user's daily activity list. It rebuilds dateList in reverse response order, turns it into
 * DateModel labels for DateAdapter, then marks today's finished items with check icons and sums
 * their points into the progress bar. The quiz, question and concept flags set by that fetch are
 * read later by the card click handlers, so a tap before the first response arrives sees them all
 * false.
 */
package com.talnenia.connect.views.quizoftheday

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar
import com.talnenia.connect.data.model.user.Batche
import com.talnenia.connect.model.qod.DateModel
import com.talnenia.connect.model.qod.ReqQod
import com.talnenia.connect.model.qod.RespDailyActivity
import com.talnenia.connect.model.qod.RespQod
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.ui.parent.instructions.InstructionsActivity
import com.talnenia.connect.ui.parent.practice.viewmodel.DashBoardViewModel
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.views.dailydoze.ConceptOfDayActivity
import com.talnenia.connect.views.dailydoze.QuestionOfDayActivity
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Calendar

class QuizOfTheDayActivity : AppCompatActivity() {
    lateinit var endDate : Calendar
    lateinit var startDate : Calendar
    private val toolbarHelper: ToolbarHelper by inject()
    val userService = ApiUtils.getUserService()
    /**
     * Reset to 0 on each non-empty successful fetch, then raised by 15 for each quiz entry today
     * and 10 for each question or concept entry; quiz plus concept gives 25, all three once gives
     * 35.
     */
    var progress_count = 0
    private val utils: Utils by inject()
    private var batchList: List<Batche> = ArrayList()
    private val myViewModel: DashBoardViewModel by inject()
    private val dashBoardViewModel: DashBoardViewModel by inject()
    var course_Id = ""
    var quiz = false
    var question = false
    var concept = false

    val defaultSelectedDate = Calendar.getInstance()
    var currentdate = ""
    var dateList: ArrayList<String> = arrayListOf()
    /**
     * Position of today inside dateList, which is in reversed response order; passed to
     * DateAdapter and starts at -1.
     */
    var lastDateIntex = -1

    @SuppressLint("SimpleDateFormat")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_of_the_day)
        // The course id extra is required here, since !! throws if it is absent, and it is copied
        // into Prefs under the same key.
        course_Id = intent.getStringExtra("qodcourse")!!
        Prefs.putString("qodcourse",course_Id)
        // Holds a range from six days before now up to now, as endDate adds zero days.
        startDate = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -6) }
        endDate = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 0) }
        findViewById<ImageView>(com.connect.talnenia.R.id.btBack).setOnClickListener {
            super.onBackPressed()
        }
        callFetchDailyActivityApi()

        // Only fetches today's quiz while no quiz entry has been recorded for today, so after
        // completion the card does nothing.
        findViewById<CardView>(com.connect.talnenia.R.id.rl_qod).setOnClickListener {
            if (!quiz){
                callQodApi(course_Id)
            }
        }

        findViewById<CardView>(com.connect.talnenia.R.id.card_two).setOnClickListener {
            var bundle = Bundle().apply {
                // Passes whether today's question entry was found by the last fetch.
                putBoolean("questionofday",question)
            }
            utils.startNewActivity(this,bundle,QuestionOfDayActivity::class.java)
        }
        findViewById<CardView>(com.connect.talnenia.R.id.card_three).setOnClickListener {
             var bundle=Bundle().apply {
                 // Passes whether today's concept entry was found by the last fetch.
                 putBoolean("conceptofday",concept)
             }
            utils.startNewActivity(this,bundle,ConceptOfDayActivity::class.java)
        }

        val calendar = Calendar.getInstance()
        val current =SimpleDateFormat("dd-MM-yyyy").format(calendar.time)
        // Set after the fetch in onCreate is enqueued, but the Retrofit callback is delivered
        // later on the main thread, after onCreate returns, so the value is in place when
        // responses are compared with it.
        currentdate = current

    }

    override fun onResume() {
        super.onResume()
        callFetchDailyActivityApi()
    }

    /**
     * Asks for today's quiz for the given course and, on a quiz id, opens InstructionsActivity;
     * every other outcome shows the same message.
     */
    fun callQodApi(cid:String){
        var reqQod = ReqQod()
        reqQod.courseId = cid
        // Uses the first ten characters of the device time string as the request date.
        reqQod.date = TimeUtility.getCurrentDeviceTime().take(10)
        // With no saved token the default single space makes the header a bare "Bearer" prefix.
        var token ="Bearer ${Prefs.getString("token", " ")}"
        userService.fetchQod(
            token, reqQod
        ).enqueue(
            object :
                Callback<RespQod> {
                override fun onFailure(call: Call<RespQod>, t: Throwable) {
                    utils.showMessage("No Question found")
                }

                override fun onResponse(
                    call: Call<RespQod>,
                    response: Response<RespQod>
                ) {
                    // Only status 200 counts; other success codes also fall through to the
                    // message.
                    if (response.code() == 200){
                        var respQod = response.body()!!
                        if(!respQod.quizId.isNullOrBlank()){
                            var bundle = Bundle().apply {
                                putString("startedby","qod")
                                putString("quiz_id",respQod.quizId)
                                // The duration is passed as a Long of 10 together with the quiz id
                                // and the start source.
                                putLong("duration",10)
                            }
                            utils.startNewActivity(this@QuizOfTheDayActivity,bundle, InstructionsActivity::class.java)
                        } else{
                            utils.showMessage("No Question found")
                        }
                    }else{
                        utils.showMessage("No Question found")
                    }
                }
            })
    }

    /**
     * Loads the daily activity list, rebuilds the date strip, and refreshes the card icons and
     * progress bar for today's entry.
     */
    fun callFetchDailyActivityApi() {
        var token ="Bearer ${Prefs.getString("token", " ")}"
        userService.fetchDailyActivity(
            token
        ).enqueue(
            object :
                Callback<List<RespDailyActivity>> {
                // On failure only a toast is shown; flags, icons and the date strip keep their
                // previous state.
                override fun onFailure(call: Call<List<RespDailyActivity>>, t: Throwable) {Toast.makeText(this@QuizOfTheDayActivity,"failed",Toast.LENGTH_SHORT).show()}

                override fun onResponse(
                    call: Call<List<RespDailyActivity>>,
                    response: Response<List<RespDailyActivity>>
                ) {
                    if (response.code() == 200){
                        var resp = response.body()
                        // An empty or null body leaves everything from the previous fetch
                        // untouched.
                        if(!resp.isNullOrEmpty()){
                            dateList.clear()
                            progress_count = 0
                            // Local index into resp, unlike lastDateIntex, which indexes the
                            // reversed dateList; with seven entries and today at j = 6,
                            // lastdateIndex is 6 and lastDateIntex is 0.
                            var lastdateIndex = -1
                            // Dates are added newest-last, so walk the response backwards
                            for (j in resp.lastIndex downTo 0) {
                                dateList.add(resp[j]._id!!)
                                // Matching needs _id in the same dd-MM-yyyy form as currentdate.
                                if (resp[j]._id == currentdate) {
                                    lastDateIntex = dateList.lastIndex
                                    lastdateIndex = j
                                }
                            }
                            getListOfDates(dateList,resp)
                            // Only the entry for today drives the cards; if today is absent,
                            // progress stays 0.
                            if (lastdateIndex > -1 && !resp[lastdateIndex].response.isNullOrEmpty()) {
                                for ((index, _) in resp[lastdateIndex].response!!.withIndex()) {
                                    // Type 1 is the quiz, 2 the question and 3 the concept; other
                                    // types are ignored, and these flags are only ever set to true
                                    // here.
                                    if (resp[lastdateIndex].response!![index]!!.dailyDoseType == 1) {
                                        quiz = true
                                        findViewById<ImageView>(com.connect.talnenia.R.id.imgQuiz).setImageDrawable(
                                            ContextCompat.getDrawable(
                                                this@QuizOfTheDayActivity,
                                                R.drawable.ic_check_circle_24_px
                                            )
                                        )
                                        progress_count += 15
                                    }
                                    if (resp[lastdateIndex].response!![index]!!.dailyDoseType == 2) {
                                        question=true
                                        findViewById<ImageView>(com.connect.talnenia.R.id.imgQuestion).setImageDrawable(
                                            ContextCompat.getDrawable(
                                                this@QuizOfTheDayActivity,
                                                R.drawable.ic_check_circle_24_px
                                            )
                                        )
                                        progress_count += 10
                                    }
                                    if (resp[lastdateIndex].response!![index]!!.dailyDoseType == 3) {
                                        findViewById<ImageView>(com.connect.talnenia.R.id.imgConcept).setImageDrawable(
                                            ContextCompat.getDrawable(
                                                this@QuizOfTheDayActivity,
                                                R.drawable.ic_check_circle_24_px
                                            )
                                        )
                                        concept = true
                                        progress_count += 10
                                    }
                                }
                            }
                            // Applied on every non-empty response, so a day with no entries resets
                            // the bar to 0.
                            findViewById<RoundedHorizontalProgressBar>(com.connect.talnenia.R.id.progress_bar_1).setProgress(progress_count)

                        }
                    }
                }
            })
    }

    /**
     * Builds one DateModel per date string in the given order, with day of month, weekday and
     * month labels.
     */
    fun getListOfDates(list :ArrayList<String>,resp:List<RespDailyActivity>){
        val listofDateModel:MutableList<DateModel> = mutableListOf()
        val sdf = SimpleDateFormat("dd-MM-yyyy")
        val calender = Calendar.getInstance()
        list.forEach {
            var dateModel = DateModel()
            // Each string must be in dd-MM-yyyy form, otherwise parse throws.
            calender.timeInMillis = sdf.parse(it).time
            // Taken as a number, so a day written as 07 becomes "7".
            dateModel.date = calender.get(Calendar.DAY_OF_MONTH).toString()
            // Calendar counts weekdays from 1 for Sunday; Thursday is given four letters.
            when (calender.get(Calendar.DAY_OF_WEEK)) {
                1 -> dateModel.day = "SUN"
                2 -> dateModel.day = "MON"
                3 -> dateModel.day = "TUE"
                4 -> dateModel.day = "WED"
                5 -> dateModel.day = "THUR"
                6 -> dateModel.day = "FRI"
                7 -> dateModel.day = "SAT"
            }
            // Calendar months are zero-based, so 0 is January and 11 December.
            when (calender.get(Calendar.MONTH)) {
                0 -> dateModel.month = "JAN"
                1 -> dateModel.month = "FEB"
                2 -> dateModel.month = "MAR"
                3 -> dateModel.month = "APR"
                4 -> dateModel.month = "MAY"
                5 -> dateModel.month = "JUN"
                6 -> dateModel.month = "JUL"
                7 -> dateModel.month = "AUG"
                8 -> dateModel.month = "SEP"
                9 -> dateModel.month = "OCT"
                10 -> dateModel.month = "NOV"
                11 -> dateModel.month = "DEC"
            }
            listofDateModel.add(dateModel)
        }

        // The cast holds because Kotlin's mutableListOf creates an ArrayList on the JVM.
        setRvAdapter(listofDateModel as ArrayList<DateModel>,resp)
    }

    /**
     * Attaches a new DateAdapter to the date strip on each fetch, pairing each date label with its
     * response entry.
     */
    fun setRvAdapter(list: ArrayList<DateModel>,resp:List<RespDailyActivity>){
        val dateadapter: DateAdapter
        val llm = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false).apply {
            // Lays the strip out from its end, so the last dates in the list are the ones in view.
            stackFromEnd = true
        }
        var irespm = mutableListOf<RespDailyActivity>()
        // Reverses resp the same way dateList was built, so the date models and responses line up
        // index for index.
        for (i in resp.lastIndex downTo 0){
            irespm.add(resp[i])
        }
        // lastDateIntex tells the adapter which position is today, or -1 if it has not been found.
        dateadapter = DateAdapter(this, list,irespm as ArrayList<RespDailyActivity>, lastDateIntex)
        findViewById<RecyclerView>(com.connect.talnenia.R.id.rvDate).layoutManager =llm
        findViewById<RecyclerView>(com.connect.talnenia.R.id.rvDate).adapter = dateadapter
    }



}
