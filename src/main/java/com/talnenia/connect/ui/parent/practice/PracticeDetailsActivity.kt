/*
 * Lists the chapters of one subject and sends a chosen chapter on to its subtopics. onCreate reads
 * the subject id from the intent, shows the spinner and requests the chapters. A 200 response
 * stores respChapter and builds the RecyclerView with PracticeDetailsAdapter, whose listener saves
 * the chapter to Prefs and opens PracticeSubTopicActivity. While the activity is started it
 * listens on EventBus for LoadingPracticeEvent, which swaps the list for the spinner before
 * another screen opens, and onResume swaps them back once chapters are loaded.
 */
package com.talnenia.connect.ui.parent.practice

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.practice.chapter.ReqChapter
import com.talnenia.connect.model.practice.chapter.RespChapter
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.utils.ChapterSelectListner
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.LoadingPracticeEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PracticeDetailsActivity : AppCompatActivity() {
    val userService = ApiUtils.getUserService()
    private val utils: Utils by inject()
    private val toolbarHelper: ToolbarHelper by inject()
    /**
     * Assigned only in the 200 branch of callChapterApi; setUpRv and the row listener read it, so
     * neither may run before that.
     */
    lateinit var respChapter: RespChapter
    lateinit var subjectid: String
    var isFromDash: String = "false"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_practice_details)

        //set up toolbar
        findViewById<TextView>(ViewIds.tvToolbarHeading).text = "Topics"
        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener { super.onBackPressed() }


        // accept values
        subjectid = intent.getStringExtra("subjectid")!!
        // Unlike subjectid, whose extra must be present, this extra is optional and replaces the
        // "false" default only when it is supplied.
        if(intent.getStringExtra("isFromDashboard") != null){
            isFromDash = intent.getStringExtra("isFromDashboard")!!
        }


        // The spinner is shown first and is hidden again by either callback of the chapter
        // request.
        findViewById<ProgressBar>(ViewIds.practiceTopicProgress).visibility = View.VISIBLE
        callChapterApi()

    }



    /**
     * method to handle eventbus
     */
    override fun onStart() {
        super.onStart()
        // Registration lasts only from onStart to onStop, so events posted while the activity is
        // stopped are not received.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoadingPracticeEvent) {

        // Posted by the adapter's row buttons just before another screen opens, so the list is
        // hidden behind the spinner during the switch.
        findViewById<ProgressBar>(ViewIds.practiceTopicProgress).visibility = View.VISIBLE
        findViewById<RelativeLayout>(ViewIds.ll_praticeTopic).visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()

        // Before the first result the spinner stays up.
        if (::respChapter.isInitialized) findViewById<ProgressBar>(ViewIds.practiceTopicProgress).visibility = View.GONE
        // The list is shown unconditionally, undoing the GONE set by onMessageEvent when the user
        // comes back.
        findViewById<RelativeLayout>(ViewIds.ll_praticeTopic).visibility = View.VISIBLE
    }


    /**
     * recycler view
     */
    private fun setUpRv() {
        findViewById<RecyclerView>(ViewIds.rvPracticeDetails).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        findViewById<RecyclerView>(ViewIds.rvPracticeDetails).adapter = PracticeDetailsAdapter(
            this,
            respChapter,
            utils,
                object :
                ChapterSelectListner {
                override fun click(pos: Int) {
                    // Stores the chosen chapter's name and id in Prefs and passes the id as the
                    // chapterid extra to the subtopic screen.
                    val b = Bundle()
                    Prefs.putString(
                        "topic_studied",
                        respChapter.getSubjectData()!!.getChapters()!![pos]!!.getName()
                    )
                    Prefs.putString(
                        "topic_id",
                        respChapter.getSubjectData()!!.getChapters()!![pos]!!.get_id()
                    )
                    b.putString(
                        "chapterid",
                        respChapter.getSubjectData()!!.getChapters()!![pos]!!.get_id()
                    )
                    utils.startNewActivity(
                        this@PracticeDetailsActivity,
                        b,
                        PracticeSubTopicActivity::class.java
                    )

                }

            })
    }

    fun callChapterApi() {

        // The request is built with a single-space argument and then given the subject id taken
        // from the intent.
        val reqChapter = ReqChapter(" ")
        reqChapter.setSubjectId(subjectid)


        // The token is read from Prefs, falling back to a single space, and sent as a bearer
        // header.
        userService.getChapter("Bearer " + Prefs.getString("token", " "), reqChapter)
            .enqueue(object : Callback<RespChapter> {
                override fun onResponse(
                    call: Call<RespChapter>,
                    response: Response<RespChapter>
                ) {
                    // The spinner is hidden for every response, but only a 200 fills respChapter
                    // and builds the list; any other code leaves the screen empty without a
                    // message.
                    findViewById<ProgressBar>(ViewIds.practiceTopicProgress).visibility = View.GONE
                    if (response.code() == 200) {
                        respChapter = response.body()!!
                        setUpRv()
                    }
                }

                override fun onFailure(call: Call<RespChapter>, t: Throwable) {
                    findViewById<ProgressBar>(ViewIds.practiceTopicProgress).visibility = View.GONE
                    // Only failures that produce no response reach here; they show a toast and the
                    // list stays unbuilt.
                    Toast.makeText(
                        this@PracticeDetailsActivity,
                        "Unable to load topics. Please check your connection and try again.",
                        Toast.LENGTH_LONG
                    ).show()
                }

            })


    }


}
