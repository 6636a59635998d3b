/*
 * Shows the subtopics of one chapter and lets the user open practice, reference material or a
 * challenge for each one. onCreate reads the chapter id, shows the spinner and calls
 * callSubtopicApi. A 200 response is stored in respSubtopic and passed to setUpRv, which fills the
 * list through PracticeSubTopicAdapter. Before navigating, the adapter posts
 * LoadingSubTopicPraticeEvent, and onMessageEvent answers by showing the spinner and hiding the
 * list. onResume reverses that when the user comes back. Events arrive only between onStart and
 * onStop, because that is when the activity is registered on EventBus.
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
import com.talnenia.connect.model.practice.subtopic.ReqSubtopic
import com.talnenia.connect.model.practice.subtopic.RespSubTopic
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.utils.ChapterSelectListner
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.LoadingSubTopicPraticeEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PracticeSubTopicActivity : AppCompatActivity() {

    /**
     * Fetched once for each activity instance, when the instance is constructed.
     */
    val userService = ApiUtils.getUserService()
    lateinit var chapterid: String
    /**
     * Set only by a 200 response in callSubtopicApi; onResume checks isInitialized before treating
     * the data as loaded.
     */
    lateinit var respSubtopic: RespSubTopic

    private val utils : Utils by inject()
    private val toolbarHelper: ToolbarHelper by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_practice_subtopic)

        // The spinner is visible from here until a callback hides it, or until onResume runs after
        // a result has been stored.
        findViewById<ProgressBar>(ViewIds.progress_subtopic).visibility = View.VISIBLE

        findViewById<TextView>(ViewIds.tvToolbarHeading).text = "SubTopics"
        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener { super.onBackPressed() }

        // The caller must pass "chapterid" as a string extra; if it is missing, the !! throws here
        // and the activity fails to start.
        chapterid = intent.getStringExtra("chapterid")!!

        callSubtopicApi()

        // Practises the whole chapter: PracticeActivity receives chapterid as the topic id and
        // "Chapter" as the type.
        findViewById<LinearLayout>(ViewIds.btpracticechapter).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("practice_topic_id", chapterid)
            bundle.putString("practice_type", "Chapter")
            utils.startNewActivity(this, bundle, PracticeActivity::class.java)
        }
    }

    /**
     * Posted by the adapter just before it starts another screen, so the list is swapped for the
     * spinner during the transition; MAIN delivers the event on the UI thread, where views can be
     * touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoadingSubTopicPraticeEvent) {
        findViewById<ProgressBar>(ViewIds.progress_subtopic).visibility = View.VISIBLE
        findViewById<RelativeLayout>(ViewIds.rl_subtopic).visibility = View.GONE
    }

    /**
     * After returning from a screen opened from the list, this undoes what onMessageEvent did.
     */
    override fun onResume() {
        super.onResume()

        // Before the first result the spinner stays up; the list area is shown either way.
        if (::respSubtopic.isInitialized) findViewById<ProgressBar>(ViewIds.progress_subtopic).visibility = View.GONE
        findViewById<RelativeLayout>(ViewIds.rl_subtopic).visibility = View.VISIBLE
    }

    /**
     * Registering here and unregistering in onStop keeps the two calls paired across every start
     * and stop cycle.
     */
    public override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    public override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Requires respSubtopic to be set and its subTopics to be non-null, or the !! throws. An empty
     * list shows the ll_noSubTopic placeholder instead of the RecyclerView, but the adapter is
     * still attached.
     */
    private fun setUpRv() {
        if(respSubtopic.subTopics!!.isEmpty())
        {
            findViewById<LinearLayout>(ViewIds.ll_noSubTopic).visibility= View.VISIBLE
            findViewById<RecyclerView>(ViewIds.rvSubTopicName).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(ViewIds.ll_noSubTopic).visibility= View.GONE
            findViewById<RecyclerView>(ViewIds.rvSubTopicName).visibility = View.VISIBLE
        }

        findViewById<TextView>(ViewIds.tvTestHeading).text = respSubtopic.chapter

        findViewById<RecyclerView>(ViewIds.rvSubTopicName).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.rvSubTopicName).adapter = PracticeSubTopicAdapter(this, respSubtopic, utils, object :
            ChapterSelectListner {
            // pos is the tapped row's adapter position, used to look up the subtopic; for example,
            // pos 2 sends the third subtopic's _id with type "Subtopic".
            override fun click(pos: Int) {
                val bundle = Bundle()
                bundle.putString("practice_topic_id", respSubtopic.subTopics!![pos]!!._id)
                bundle.putString("practice_type", "Subtopic")
                utils.startNewActivity(this@PracticeSubTopicActivity,bundle,PracticeActivity::class.java)
            }

        })
    }

    /**
     * Runs asynchronously through enqueue; with Retrofit on Android, the callbacks run on the main
     * thread, so they can update views directly.
     */
    fun callSubtopicApi() {
        // The token is read from Prefs under the key "token" and sent as a Bearer authorization
        // header.
        val auth = "Bearer " + Prefs.getString("token", " ")
        val req = ReqSubtopic("")
        req.chapterId = chapterid
        userService.getSubtopic(auth, req).enqueue(object : Callback<RespSubTopic> {
            override fun onResponse(call: Call<RespSubTopic>, response: Response<RespSubTopic>) {
                // Only exactly 200 counts as success; any other code, such as 201 or 404, hides
                // the spinner and shows the toast. A 200 with a null body throws at the !!.
                if (response.code() == 200) {
                    findViewById<ProgressBar>(ViewIds.progress_subtopic).visibility = View.GONE
                    respSubtopic = response.body()!!
                    setUpRv()
                } else {
                    findViewById<ProgressBar>(ViewIds.progress_subtopic).visibility = View.GONE
                    Toast.makeText(this@PracticeSubTopicActivity, "Could not load subtopics", Toast.LENGTH_SHORT).show()
                }

            }

            // Covers transport or conversion errors. respSubtopic stays uninitialized, so the list
            // is never built.
            override fun onFailure(call: Call<RespSubTopic>, t: Throwable) {
                findViewById<ProgressBar>(ViewIds.progress_subtopic).visibility = View.GONE
                Toast.makeText(this@PracticeSubTopicActivity, "Could not load subtopics", Toast.LENGTH_SHORT).show()
            }

        })
    }
}
