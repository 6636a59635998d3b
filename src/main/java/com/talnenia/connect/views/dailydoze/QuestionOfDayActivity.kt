/*
 * Shows the question of the day for the course id saved under the qodcourse preference, and
 * records a daily-dose activity whenever the screen starts. onCreate wires the toolbar and info
 * button, starts the asynchronous fetch, then sets up the five WebViews. The fetch callback loads
 * the question, options and solution into them and fills the course, subject, chapter and subtopic
 * names that the info sheet reads later. onStart sends a separate store request whose reply is
 * ignored. Both requests send a Bearer token header and today's device-local date.
 */
package com.talnenia.connect.views.dailydoze

import android.os.Bundle
import android.view.View
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.qod.ReqQuestionOfDay
import com.talnenia.connect.model.qod.ReqStoreDailyActivity
import com.talnenia.connect.model.qod.RespQuestionOfDay
import com.talnenia.connect.model.qod.RespStoreDailyActivity
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.views.quizoftheday.InfoBottomSheet
import kotlinx.android.synthetic.main.activity_question_of_day.*
import okhttp3.ResponseBody
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Calendar

class QuestionOfDayActivity : AppCompatActivity() {
    /**
     * Set from the questionofday intent extra in onCreate, and false when the extra is absent.
     */
    private var question: Boolean = false
    /**
     * Obtained directly from ApiUtils when the activity is constructed, unlike the three
     * Koin-injected helpers below.
     */
    val userService: UserService = ApiUtils.getUserService()
    private val detectHtml: DetectHtml by inject()
    private val utils: Utils by inject()
    private val toolbarHelper: ToolbarHelper by inject()

    /**
     * These four names stay empty until a successful fetch fills them, so the info sheet opened
     * before then shows empty values. subtopicName is built with +=, so a second successful
     * response would append to the earlier text.
     */
    var courseName: String = ""
    var subjectName: String = ""
    var chapterName: String = ""
    var subtopicName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_of_day)
        findViewById<TextView>(ViewIds.tvToolbarHeading).let {
            it.text = "Question Of The Day"
        }
        // Calls the superclass back handling directly, so any onBackPressed override in this class
        // would be skipped.
        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener { super.onBackPressed() }
        // The names are read when the button is clicked, not when the listener is set, so the
        // sheet gets whatever the fetch has filled in by then.
        findViewById<ImageView>(ViewIds.imgInfo).setOnClickListener {
            val dialog = InfoBottomSheet()
            val bundle = Bundle()
            bundle.putSerializable("course", courseName)
            bundle.putSerializable("subject", subjectName)
            bundle.putSerializable("chapter", chapterName)
            bundle.putSerializable("subtopic", subtopicName)
            dialog.arguments = bundle
            dialog.show(supportFragmentManager, "Info")
        }
        question = intent.getBooleanExtra("questionofday", false)
        // An empty string is sent as the course id when the preference is unset. The same key is
        // read again in callStoreDailyActivityApi.
        val courseId: String = Prefs.getString("qodcourse", "")
        callQuestionOfDayAPi(courseId)
        // Only the question view gets font size 17, and the option views keep the WebView default.
        // Setting a plain WebViewClient makes each WebView load navigated links itself instead of
        // passing them to another app.
        question_html.settings.defaultFontSize = 17
        question_html.settings.javaScriptEnabled = true
        question_html.webViewClient = object : WebViewClient() {}

        option1_html.settings.javaScriptEnabled = true
        option1_html.webViewClient = object : WebViewClient() {}

        option2_html.settings.javaScriptEnabled = true;
        option2_html.webViewClient = object : WebViewClient() {}

        option3_html.settings.javaScriptEnabled = true
        option3_html.webViewClient = object : WebViewClient() {}

        option4_html.settings.javaScriptEnabled = true
        option4_html.webViewClient = object : WebViewClient() {}
    }

    fun callQuestionOfDayAPi(cid:String){

        var reqQuestionOfDay: ReqQuestionOfDay = ReqQuestionOfDay()
        reqQuestionOfDay.courseId = cid

        var calendar: Calendar = Calendar.getInstance()
        // The pattern uses the default locale and time zone, so the date sent is the device's
        // local calendar day.
        var dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        reqQuestionOfDay.date=dateFormat.format(calendar.getTime())

        // With no stored token, the header becomes "Bearer " followed by a single space.
        var token: String = "Bearer " + Prefs.getString("token", " ")
        userService.fetchQuestionOfDay(token, reqQuestionOfDay).enqueue(object : Callback<RespQuestionOfDay> {
            // A transport failure hides the question and done panels and shows the no-question
            // panel.
            override fun onFailure(call: Call<RespQuestionOfDay>, t: Throwable) {
                sc_questionOfDay.visibility = View.GONE
                ll_noQuestionOfTheDay.visibility = View.VISIBLE
                rl_done.visibility = View.GONE

            }

            override fun onResponse(call: Call<RespQuestionOfDay>, response: Response<RespQuestionOfDay>) {
                // Only status 200 counts as success, and every other code falls to the else branch
                // below. response.body()!! throws if a 200 reply has no body.
                if (response.code() == 200) {
                    var respQuestionOfDay: RespQuestionOfDay = response.body()!!
                    // A null or blank question body shows a message and leaves every panel's
                    // visibility as it was.
                    if(!respQuestionOfDay.body.isNullOrBlank()){
                        // Each of these !! calls throws if the course, subject or chapter object
                        // or its name is missing.
                        this@QuestionOfDayActivity.courseName = respQuestionOfDay.courseId!!.name!!
                        this@QuestionOfDayActivity.subjectName = respQuestionOfDay.subjectId!!.name!!
                        this@QuestionOfDayActivity.chapterName = respQuestionOfDay.chapterId!!.name!!
                        // Names are joined with ", ", and the last one is followed by a space. For
                        // example, A, B and C give "A, B, C ". An empty list leaves subtopicName
                        // unchanged.
                        for(i in 0 until respQuestionOfDay.subtopic!!.size){
                            if(i==(respQuestionOfDay.subtopic!!.size-1)){
                                this@QuestionOfDayActivity.subtopicName += respQuestionOfDay.subtopic!![i]!!.name+" "
                            }
                            else{
                                this@QuestionOfDayActivity.subtopicName += respQuestionOfDay.subtopic!![i]!!.name+", "
                            }
                        }
                        sc_questionOfDay.visibility = View.VISIBLE
                        ll_noQuestionOfTheDay.visibility = View.GONE
                        rl_done.visibility = View.VISIBLE

                        // Text that detectHtml recognises as HTML is loaded as is. Anything else
                        // is first wrapped by utils.getHtmlString. A null base URL is used
                        // throughout.
                        if (detectHtml.isHtml(respQuestionOfDay.body)){
                            question_html.loadDataWithBaseURL(null, respQuestionOfDay.body!!, "text/html", "UTF-8", null)
                        }
                        else{
                            var htmlStr = utils.getHtmlString(respQuestionOfDay.body!!)
                            question_html.loadDataWithBaseURL(null, htmlStr, "text/html", "UTF-8", null)
                        }

                        // Only the first option flagged correct gets the green icon, and the break
                        // stops the scan there. A correct option at index 4 or beyond gets no
                        // icon, and a null correct flag throws.
                        for ((i, option) in respQuestionOfDay.options!!.withIndex()) {
                            if (option!!.correct!!) {
                                when (i) {
                                    0 -> {
                                        correct_or_not1.setImageResource(R.drawable.correct_green)
                                    }
                                    1 -> {
                                        correct_or_not2.setImageResource(R.drawable.correct_green)
                                    }
                                    2 -> {
                                        correct_or_not3.setImageResource(R.drawable.correct_green)
                                    }
                                    3 -> {
                                        correct_or_not4.setImageResource(R.drawable.correct_green)
                                    }
                                }
                                break
                            }
                        }

                        // Options are read at fixed indexes 0 to 3, so the list needs at least
                        // four non-null entries with non-null values or get() and !! throw.
                        if (detectHtml.isHtml(respQuestionOfDay.options!!.get(0)!!.value)){
                            option1_html.loadDataWithBaseURL(null, respQuestionOfDay.options!!.get(0)!!.value!!, "text/html", "UTF-8", null)
                        }
                        else{
                            var htmlStr = utils.getHtmlString(respQuestionOfDay.options!!.get(0)!!.value!!)
                            option1_html.loadDataWithBaseURL(null, htmlStr, "text/html", "UTF-8", null)
                        }

                        if (detectHtml.isHtml(respQuestionOfDay.options!!.get(1)!!.value)){
                            option2_html.loadDataWithBaseURL(null, respQuestionOfDay.options!!.get(1)!!.value!!, "text/html", "UTF-8", null)
                        }
                        else{
                            var htmlStr = utils.getHtmlString(respQuestionOfDay.options!!.get(1)!!.value!!)
                            option2_html.loadDataWithBaseURL(null, htmlStr, "text/html", "UTF-8", null)
                        }

                        if (detectHtml.isHtml(respQuestionOfDay.options!!.get(2)!!.value)){
                            option3_html.loadDataWithBaseURL(null, respQuestionOfDay.options!!.get(2)!!.value!!, "text/html", "UTF-8", null)
                        }
                        else{
                            var htmlStr = utils.getHtmlString(respQuestionOfDay.options!!.get(2)!!.value!!)
                            option3_html.loadDataWithBaseURL(null, htmlStr, "text/html", "UTF-8", null)
                        }

                        if (detectHtml.isHtml(respQuestionOfDay.options!!.get(3)!!.value)){
                            option4_html.loadDataWithBaseURL(null, respQuestionOfDay.options!!.get(3)!!.value!!, "text/html", "UTF-8", null)
                        }
                        else{
                            var htmlStr = utils.getHtmlString(respQuestionOfDay.options!!.get(3)!!.value!!)
                            option4_html.loadDataWithBaseURL(null, htmlStr, "text/html", "UTF-8", null)
                        }

                        // The solution skips the isHtml check and is always loaded as HTML text.
                        load_answer.loadDataWithBaseURL(null, respQuestionOfDay.solution!!, "text/html", "UTF-8", null)

                    }
                    else{
                        // Reached when a 200 reply carries no question body.
                        utils.showMessage("No Question Found")
                    }
                }
                else{
                    // Any non-200 status shows the no-question panel, the same as a network
                    // failure.
                    sc_questionOfDay.visibility = View.GONE
                    ll_noQuestionOfTheDay.visibility = View.VISIBLE
                    rl_done.visibility = View.GONE
                }
            }
        })

    }

    /**
     * Records that today's daily dose of type 2 was viewed for the stored course. It uses the same
     * date format and token header as the fetch.
     */
    fun callStoreDailyActivityApi(){
        var reqStoreDailyActivity: ReqStoreDailyActivity = ReqStoreDailyActivity()
        reqStoreDailyActivity.courseId = Prefs.getString("qodcourse", "")
        reqStoreDailyActivity.dailyDoseType = 2

        var calendar: Calendar = Calendar.getInstance()
        var dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        reqStoreDailyActivity.date=dateFormat.format(calendar.getTime())
        var token: String = "Bearer " + Prefs.getString("token", " ")
        // Both callbacks are empty, so neither the server's reply nor a failure changes the
        // screen.
        userService.storeDailyActivity("$token", reqStoreDailyActivity).enqueue(object : Callback<RespStoreDailyActivity> {
            override fun onResponse(call: Call<RespStoreDailyActivity>, response: Response<RespStoreDailyActivity>) {
            }

            override fun onFailure(call: Call<RespStoreDailyActivity>, t: Throwable) {
            }
        })
    }

    /**
     * onStart runs each time the activity becomes visible, including on return from the
     * background, so the store request can go out several times in one day.
     */
    override fun onStart() {
        super.onStart()
        callStoreDailyActivityApi()
    }
}
