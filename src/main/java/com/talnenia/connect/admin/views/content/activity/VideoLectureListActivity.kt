/*
 * Lists the video lectures of one section and lets the user add, play, rename, delete or inspect
 * stats for them. Each resume asks ContentViewModel for the list, and LiveData observers then draw
 * the rows, the loader or the empty state. After an update or delete response the observers fetch
 * the list again. Rename, delete and play requests arrive as EventBus events, which reach the
 * activity only between onStart and onStop. Row actions go through a static LectureListInterface
 * that each non-empty render replaces, and onDestroy resets it to a no-op if this instance still
 * owns it.
 */
package com.talnenia.connect.admin.views.content.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.google.android.material.card.MaterialCardView
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.content.ReqLectureDelete
import com.talnenia.connect.admin.model.content.ReqLecturesList
import com.talnenia.connect.admin.model.content.ReqUpdateLecture
import com.talnenia.connect.admin.model.content.RespLecturesList
import com.talnenia.connect.admin.views.content.adapter.VideoContentLectureAdapter
import com.talnenia.connect.admin.views.content.fragment.ContentEditFragment
import com.talnenia.connect.admin.views.content.fragment.VideoActionFragment
import com.talnenia.connect.admin.views.content.viewmodel.ContentViewModel
import com.talnenia.connect.admin.views.zoom.ActionType
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.LectureDeleteEvent
import com.talnenia.connect.utils.events.LectureEditEvent
import com.talnenia.connect.utils.events.LecturePlayEvent
import com.talnenia.connect.views.content.FullScreenVideoActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

class VideoLectureListActivity : AppCompatActivity() {

    companion object {
        /**
         * Reassigned on every non-empty list, so it refers to the most recently rendered
         * instance until that instance is destroyed. Reading it before the first non-empty list
         * arrives throws UninitializedPropertyAccessException.
         */
        lateinit var lectureListInterface: LectureListInterface

        /**
         * No-op callbacks installed by onDestroy, so the shared reference stops reaching a
         * destroyed activity's fragment manager and later calls on it do nothing.
         */
        private val emptyListInterface = object : LectureListInterface {
            override fun onOptions(lecture: RespLecturesList) {}
            override fun onEdit(lectureID: String) {}
            override fun onVisitStats(lectureID: String) {}
        }
    }

    /**
     * Holds the callbacks this instance installed, so onDestroy can tell whether a newer instance
     * has already replaced the shared reference.
     */
    private var ownListInterface: LectureListInterface? = null

    private val contentViewModel: ContentViewModel by inject()
    private val utils: Utils by inject()

    /**
     * Each stays an empty string when the launching intent lacks its extra; sectionID is sent with
     * every list fetch.
     */
    private var classID = ""
    private var sectionID = ""
    private var sectionName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_lecture_list)

        if(intent.getStringExtra("class_id") != null) classID = intent.getStringExtra("class_id")!!
        if(intent.getStringExtra("section_id") != null) sectionID = intent.getStringExtra("section_id")!!
        if(intent.getStringExtra("section_name") != null) sectionName = intent.getStringExtra("section_name")!!

        setupUI()

        // Observers follow this activity's lifecycle; a null list is ignored rather than shown as
        // empty.
        contentViewModel.videoLecturesList().observe(this){
            if (it != null) setupRecyclerView(it)
        }

        // The server's message is shown, then the whole list is fetched again, so a renamed
        // lecture appears with the name the server returns.
        contentViewModel.updateLectureResponse().observe(this){
            if (it != null) {
                utils.showMessage(it.message ?: "")
                callFetchLecturesAPI()
            }
        }

        contentViewModel.deleteLectureResponse().observe(this){
            if (it != null) {
                utils.showMessage(it.message ?: "")
                callFetchLecturesAPI()
            }
        }

        // A true value shows the progress bar and hides the list, and false does the reverse; the
        // empty-state panel is left as it is.
        contentViewModel.contentLoader().observe(this){
            findViewById<ProgressBar>(com.connect.talnenia.R.id.pbLectureLoader).visibility = if (it) View.VISIBLE else View.GONE
            findViewById<RecyclerView>(com.connect.talnenia.R.id.rvVideoContentLectures).visibility = if (it) View.GONE else View.VISIBLE
        }

        // Any error emission, whatever its value, shows the empty-state panel, which stays visible
        // until a later non-empty list hides it.
        contentViewModel.contentError().observe(this){
            findViewById<LinearLayout>(com.connect.talnenia.R.id.llNoItemError).visibility = View.VISIBLE
            findViewById<RecyclerView>(com.connect.talnenia.R.id.rvVideoContentLectures).visibility = View.GONE
        }

    }

    private fun setupUI(){
        findViewById<View>(com.connect.talnenia.R.id.admin_toolbar)
            .findViewById<TextView>(com.connect.talnenia.R.id.tvAdminToolbarHeading).text = sectionName
        // A tap anywhere on the toolbar, not only on a back icon, closes the screen.
        findViewById<View>(com.connect.talnenia.R.id.admin_toolbar).setOnClickListener {
            super.onBackPressed()
        }

        // No result is awaited; returning from the add screen triggers onResume, which fetches the
        // list again.
        findViewById<MaterialCardView>(com.connect.talnenia.R.id.mcvAddLecture).setOnClickListener {
            val intent = Intent(this, VideoContentAddLectureActivity::class.java)
            intent.putExtra("class_id", classID)
            intent.putExtra("section_id", sectionID)
            startActivity(intent)
        }
    }

    /**
     * The loader appears at once, before the view model reports loading, so the old rows never
     * show while the request is running.
     */
    private fun callFetchLecturesAPI() {
        findViewById<ProgressBar>(com.connect.talnenia.R.id.pbLectureLoader).visibility = View.VISIBLE
        findViewById<RecyclerView>(com.connect.talnenia.R.id.rvVideoContentLectures).visibility = View.GONE

        val lecturesList = ReqLecturesList(sectionID)
        contentViewModel.fetchVideoLecturesList(lecturesList)
    }

    /**
     * A non-empty list builds a new layout manager and adapter on every call instead of updating
     * the existing adapter.
     */
    private fun setupRecyclerView(lecturesList: List<RespLecturesList>) {
        if(lecturesList.isEmpty()) {
            findViewById<RecyclerView>(com.connect.talnenia.R.id.rvVideoContentLectures).visibility = View.GONE
            findViewById<LinearLayout>(com.connect.talnenia.R.id.llNoItemError).visibility = View.VISIBLE
        } else {
            val rvVideoContentLectures = findViewById<RecyclerView>(com.connect.talnenia.R.id.rvVideoContentLectures)
            rvVideoContentLectures.visibility = View.VISIBLE
            rvVideoContentLectures.layoutManager = LinearLayoutManager(this)
            rvVideoContentLectures.adapter = VideoContentLectureAdapter(lecturesList, this)
            findViewById<LinearLayout>(com.connect.talnenia.R.id.llNoItemError).visibility = View.GONE

            // The callbacks capture this activity. onOptions requires both the lecture id and the
            // video URL to be non-null because of the !! assertions.
            lectureListInterface = object: LectureListInterface {
                override fun onOptions(lecture: RespLecturesList) {
                    val videoActionFragment = VideoActionFragment(
                        ActionType.LECTURE, lecture.id!!, lecture.videoUrl!!
                    )
                    videoActionFragment.show(supportFragmentManager, "Action Content")
                }

                override fun onEdit(lectureID: String) {
                    val editFragment = ContentEditFragment(lectureID)
                    editFragment.show(supportFragmentManager, "Action Content")
                }

                override fun onVisitStats(lectureID: String) {
                    callFetchLectureLogAPI(lectureID)
                }
            }
            // Recorded so onDestroy only clears the shared reference if it still points at this
            // instance's callbacks.
            ownListInterface = lectureListInterface
        }
    }

    private fun callUpdateLectureAPI(lectureID: String, newName: String) {
        val updateLecture = ReqUpdateLecture(lectureID, newName)
        contentViewModel.updateVideoLecture(updateLecture)
    }

    private fun callDeleteLectureAPI(lectureID: String) {
        // The organization comes from the stored "my_organization" preference together with the
        // lecture id.
        val deleteLecture = ReqLectureDelete(lectureID, Prefs.getString("my_organization", ""))
        contentViewModel.deleteVideoLecture(deleteLecture)
    }

    /**
     * Only opens the stats screen with the id under the "lectureid" extra; the stats are loaded by
     * that screen.
     */
    private fun callFetchLectureLogAPI(lectureID: String) {
        val intent = Intent(this, ViewLectureStatsActivity::class.java)
        intent.putExtra("lectureid", lectureID)
        startActivity(intent)
    }

    /**
     * Runs on the main thread. Because subscribers register in onStart and unregister in onStop,
     * events posted while this screen is stopped do not reach it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LecturePlayEvent) {
        val intent = Intent(this, FullScreenVideoActivity::class.java)
        // The lecture URL is passed under the "videoId" extra.
        intent.putExtra("videoId", event.lectureUrl)
        startActivity(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LectureEditEvent) {
        callUpdateLectureAPI(event.lectureId, event.newName)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LectureDeleteEvent) {
        callDeleteLectureAPI(event.lectureId)
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the first start and after every return from another screen, so additions and edits
     * made elsewhere show up.
     */
    override fun onResume() {
        super.onResume()
        callFetchLecturesAPI()
    }

    /**
     * For example, if instance A installs its callbacks and a second instance B then renders its
     * own, destroying A leaves B's callbacks in place because the shared reference no longer
     * matches A's.
     */
    override fun onDestroy() {
        super.onDestroy()
        contentViewModel.disposeElements()
        if (ownListInterface != null && lectureListInterface === ownListInterface) {
            lectureListInterface = emptyListInterface
        }
        ownListInterface = null
    }

    /**
     * Row actions for one lecture, implemented by the anonymous object in setupRecyclerView and
     * exposed through the companion's shared reference.
     */
    interface LectureListInterface {
        fun onOptions(lecture: RespLecturesList)
        fun onEdit(lectureID: String)
        fun onVisitStats(lectureID: String)
    }
}
