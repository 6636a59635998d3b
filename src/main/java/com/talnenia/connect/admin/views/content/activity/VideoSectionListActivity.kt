/*
 * Shows the video sections of one class, whose id and name arrive as intent extras. It fetches
 * them through ContentViewModel on every resume and renders them in a RecyclerView, switching
 * between a loader, the list and an empty-state view. A static VideoSectionInterface opens option,
 * edit and delete dialogs for a section. LectureEditEvent and FolderDeleteEvent from the EventBus
 * trigger rename and delete requests. Each update or delete response shows its message and fetches
 * again, so the list matches the server. Events are received only between onStart and onStop.
 */
package com.talnenia.connect.admin.views.content.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.google.android.material.card.MaterialCardView
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.content.ReqDeleteSection
import com.talnenia.connect.admin.model.content.ReqUpdateVideoSection
import com.talnenia.connect.admin.views.content.adapter.VideoContentSectionAdapter
import com.talnenia.connect.admin.views.content.fragment.ContentDeleteConfirmationFragment
import com.talnenia.connect.admin.views.content.fragment.ContentEditFragment
import com.talnenia.connect.admin.views.content.fragment.VideoActionFragment
import com.talnenia.connect.admin.views.content.viewmodel.ContentViewModel
import com.talnenia.connect.admin.views.zoom.ActionType
import com.talnenia.connect.model.liveclasses.ReqVideoDetails
import com.talnenia.connect.model.liveclasses.RespVideoDetails
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.FolderDeleteEvent
import com.talnenia.connect.utils.events.LectureEditEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import java.lang.ref.WeakReference

class VideoSectionListActivity : AppCompatActivity() {

    private val contentViewModel: ContentViewModel by inject()
    private val utils: Utils by inject()
    /**
     * Falls back to an empty string when the extra is missing, and is then sent as is in every
     * fetch request.
     */
    private var classID: String = ""
    private var className: String = ""

    companion object {
        /**
         * Reassigned by each instance's setupUI, so the most recently created activity wins;
         * reading it before any onCreate throws UninitializedPropertyAccessException.
         */
        lateinit var videoSectionInterface: VideoSectionInterface
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_section_list)
        classID = intent.getStringExtra("class_id") ?: ""
        className = intent.getStringExtra("class_name") ?: ""
        setupUI()
        contentViewModel.videoDetails().observe(
            this
        ) {
            // Null emissions are ignored; each non-null list replaces the adapter entirely.
            it?.let { sections ->
                setupRecyclerView(sections)
            }
        }
        contentViewModel.contentLoader().observe(
            this
        ) {
            // While loading is true the spinner is shown and the list hidden, and false reverses
            // both.
            findViewById<ProgressBar>(com.connect.talnenia.R.id.pbSectionLoader).isVisible = it
            findViewById<RecyclerView>(com.connect.talnenia.R.id.rvVideoContentSections).isGone = it
        }
        contentViewModel.contentListError().observe(
            this
        ) {
            // Any list error shows the empty-state view whatever its payload, and it stays visible
            // until setupRecyclerView recomputes it from a new list.
            findViewById<LinearLayout>(com.connect.talnenia.R.id.llNoItemError).isVisible = true
            findViewById<RecyclerView>(com.connect.talnenia.R.id.rvVideoContentSections).isGone = true
        }
        contentViewModel.updateVideoSectionResponse().observe(
            this
        ) {
            // The server's message, or an empty string when null, is shown before the list is
            // fetched again to reflect the change.
            utils.showError(it.message ?: "")
            callFetchSectionsAPI()
        }
        contentViewModel.contentError().observe(
            this
        ) {
            utils.showError(it)
        }
        contentViewModel.deleteSectionResponse().observe(
            this
        ) {
            utils.showError(it.message ?: "")
            callFetchSectionsAPI()
        }
    }

    private fun setupUI() {
        findViewById<View>(com.connect.talnenia.R.id.admin_toolbar)
            .findViewById<TextView>(com.connect.talnenia.R.id.tvAdminToolbarHeading)
            .text = className
        findViewById<View>(com.connect.talnenia.R.id.admin_toolbar).setOnClickListener {
            super.onBackPressed()
        }

        // No result is read back, because onResume fetches the list again when this screen
        // returns.
        findViewById<MaterialCardView>(com.connect.talnenia.R.id.mcvAddSection).setOnClickListener {
            val intent = Intent(this, AddVideoSectionActivity::class.java)
            intent.putExtra("class_id", classID)
            startActivity(intent)
        }

        // The static interface holds the activity only weakly; once it is collected, the `?:
        // return` turns each callback into a no-op instead of showing a dialog.
        val activityRef = WeakReference(this)
        videoSectionInterface = object : VideoSectionInterface {
            override fun onOption(section: RespVideoDetails) {
                // Requires the section to have a non-null _id, since `!!` throws otherwise.
                VideoActionFragment(
                    ActionType.SECTION,
                    section._id!!, ""
                ).show(activityRef.get()?.supportFragmentManager ?: return, "Action Content")
            }

            override fun onEdit(sectionID: String) {
                ContentEditFragment(
                    sectionID
                ).show(activityRef.get()?.supportFragmentManager ?: return, "Action Content")
            }

            override fun onDelete(sectionID: String) {
                ContentDeleteConfirmationFragment(
                    sectionID
                ).show(activityRef.get()?.supportFragmentManager ?: return, "Content Delete")
            }

        }
    }

    private fun callFetchSectionsAPI() {
        // Puts the screen into its loading state right away instead of waiting for contentLoader
        // to emit.
        findViewById<ProgressBar>(com.connect.talnenia.R.id.pbSectionLoader).isVisible = true
        findViewById<RecyclerView>(com.connect.talnenia.R.id.rvVideoContentSections).isGone = true
        val model = ReqVideoDetails(classID)
        contentViewModel.fetchVideoDetails(model)
    }

    interface VideoSectionInterface {
        fun onOption(section: RespVideoDetails)
        fun onEdit(sectionID: String)
        fun onDelete(sectionID: String)
    }

    private fun callEditSectionAPI(sectionID: String, newName: String) {
        val reqSectionModel = ReqUpdateVideoSection(
            name = newName,
            videoDetailsId = sectionID
        )
        contentViewModel.updateVideoSection(reqSectionModel)
    }

    private fun callDeleteSectionAPI(sectionId: String) {
        // The organization id comes from preferences under "my_organization" and is empty if that
        // key was never stored.
        val model = ReqDeleteSection(
            org_id = Prefs.getString("my_organization", ""),
            videoDetailsId = sectionId
        )
        contentViewModel.deleteVideoSection(model)
    }

    private fun setupRecyclerView(sectionsList: List<RespVideoDetails>) {
        // An empty list shows the empty-state view and hides the RecyclerView; a non-empty one
        // does the reverse.
        findViewById<LinearLayout>(com.connect.talnenia.R.id.llNoItemError).isVisible = sectionsList.isEmpty()
        findViewById<RecyclerView>(com.connect.talnenia.R.id.rvVideoContentSections).isGone = sectionsList.isEmpty()
        findViewById<RecyclerView>(com.connect.talnenia.R.id.rvVideoContentSections).adapter =
            VideoContentSectionAdapter(sectionsList, classID, this)
    }

    /**
     * Event bus subscriber
     * @param event: LectureEditEvent object
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LectureEditEvent) {
        // The event's lectureId is used as the section id for the rename request.
        callEditSectionAPI(
            sectionID = event.lectureId,
            newName = event.newName
        )
    }

    /**
     * Event bus subscriber
     * @param event: FolderDeleteEvent object
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(event: FolderDeleteEvent) {
        // The event's folderID is used as the section id to delete.
        callDeleteSectionAPI(
            sectionId = event.folderID
        )
    }
    override fun onStart() {
        super.onStart()
        // Registration is bound to the visible lifetime, so events posted while the activity is
        // stopped are not delivered to it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs after the first onCreate as well as on each return, for example after adding a
        // section.
        callFetchSectionsAPI()
    }

    override fun onDestroy() {
        super.onDestroy()
        contentViewModel.disposeElements()
    }
}
