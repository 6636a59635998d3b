/*
 * Drives the admin's video-library screens under Robolectric against an in-process Backend,
 * clicking through the real activities and checking either the intent they start or what ends up
 * in backend.store. Before each test, start() signs in as admin and seeds one class in batch-1,
 * one section, one lecture and one view record, all linked by id. Each screen is built directly
 * with the extras its parent list would pass. Two helpers do the shared work: row binds the first
 * list item off-screen so its click handlers can be fired, and sheet lets pending work settle
 * before finding a bottom sheet by its fragment tag.
 */
package com.talnenia.connect.admin.views.content

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.content.activity.AddVideoClassActivity
import com.talnenia.connect.admin.views.content.activity.AddVideoSectionActivity
import com.talnenia.connect.admin.views.content.activity.AdminVideoContentActivity
import com.talnenia.connect.admin.views.content.activity.VideoContentAddLectureActivity
import com.talnenia.connect.admin.views.content.activity.VideoLectureListActivity
import com.talnenia.connect.admin.views.content.activity.VideoSectionListActivity
import com.talnenia.connect.admin.views.content.activity.ViewLectureStatsActivity
import com.talnenia.connect.views.content.FullScreenVideoActivity
import com.talnenia.connect.admin.views.batch.pickFirstOnceOffered
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend

/** The admin's video library: classes per batch, their sections and lectures, adding a lecture from a video link, watch counts. */
@RunWith(RobolectricTestRunner::class)
class VideoLibraryJobsTest {
    /**
     * Replaced in each test: start() signs in and seeds it, and stop() shuts it down, so no store
     * contents carry across tests.
     */
    private lateinit var backend: Backend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        // Signing in comes first because the records below go into the store of the Backend this
        // call returns.
        backend = AppSession.signIn(AppSession.ADMIN)
        // batchIds is an array holding batch-1, and the class list test expects this class as its
        // first row.
        backend.store.insert("videoClasses", JsonObject().apply {
            addProperty("_id", "class-1"); addProperty("name", "Mechanics"); addProperty("description", "Motion and forces")
            add("batchIds", JsonArray().apply { add("batch-1") }); addProperty("org", "org-1")
        })
        // The ids link up: section-1 names class-1, and lecture-1 names both, matching the
        // class_id and section_id extras the tests pass.
        backend.store.insert("videoSections", JsonObject().apply {
            addProperty("_id", "section-1"); addProperty("classId", "class-1"); addProperty("name", "Kinematics")
        })
        backend.store.insert("lectures", JsonObject().apply {
            addProperty("_id", "lecture-1"); addProperty("sectionId", "section-1"); addProperty("classId", "class-1")
            addProperty("name", "Speed and velocity"); addProperty("duration", 12)
            addProperty("created_at", "2026-11-02T10:00:00.000Z"); addProperty("videoUrl", "https://youtu.be/Sp33dVid001")
        })
        // One view record with count 3, which the stats test expects shown as "Visited: 3 times".
        backend.store.insert("lectureViews", JsonObject().apply {
            addProperty("lectureId", "lecture-1"); addProperty("userId", "user-student"); addProperty("count", 3)
        })
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun batchClassesAreListedAndARowOpensItsSections() {
        // setup() takes the activity through create, start and resume, so its first load has begun
        // before row waits on the list.
        val activity = Robolectric.buildActivity(AdminVideoContentActivity::class.java).setup().get()
        val row = row(activity.findViewById(ViewIds.rvVideoContentClasses))
        assertEquals("Mechanics", row.findViewById<TextView>(ViewIds.tvContentName).text.toString())
        // The click fires the listener the adapter set on this off-screen row; the shadow records
        // the started activity instead of launching it.
        row.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(VideoSectionListActivity::class.java.name, next.component!!.className)
        assertEquals("class-1", next.getStringExtra("class_id"))
    }

    @Test
    fun createdClassIsStoredForTheChosenBatch() {
        val intent = Intent(app, AddVideoClassActivity::class.java).putExtra("mode", "add")
        val activity = Robolectric.buildActivity(AddVideoClassActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(ViewIds.etClassTitle).setText("Optics")
        activity.findViewById<EditText>(ViewIds.etClassDesc).setText("Light and lenses")
        // The assertion below expects batch-1 first in batchIds, so the batch picked here has to
        // be batch-1.
        pickFirstOnceOffered(activity.findViewById(ViewIds.clSelectBatch))
        activity.findViewById<View>(ViewIds.btnCreateClass).performClick()

        // Finishing marks the create as done; only then is the store read.
        waitUntil("the class") { activity.isFinishing }
        // Looked up by name, because the test never learns the new class's id.
        val stored = backend.store.first("videoClasses", "name", "Optics")
        assertEquals("batch-1", stored.getAsJsonArray("batchIds")[0].asString)
        assertEquals("Light and lenses", stored.get("description").asString)
    }

    @Test
    fun classIsDeletedAfterConfirming() {
        val activity = Robolectric.buildActivity(AdminVideoContentActivity::class.java).setup().get()
        // The options icon opens the "Video Class" sheet, whose delete action opens a second
        // "Video Class Delete" sheet; only the confirm button there is expected to remove the
        // class.
        row(activity.findViewById(ViewIds.rvVideoContentClasses)).findViewById<View>(ViewIds.ivOptions).performClick()
        sheet(activity, "Video Class").findViewById<View>(ViewIds.tvDeleteAction).performClick()
        sheet(activity, "Video Class Delete").findViewById<View>(ViewIds.btnConfirmContentDelete).performClick()
        waitUntil("the delete") { backend.store.first("videoClasses", "_id", "class-1") == null }
    }

    @Test
    fun sectionIsAddedAndABlankNameIsNotSent() {
        val intent = Intent(app, AddVideoSectionActivity::class.java).putExtra("class_id", "class-1")
        val activity = Robolectric.buildActivity(AddVideoSectionActivity::class.java, intent).setup().get()
        // Only the description is filled, so the title is blank.
        activity.findViewById<EditText>(ViewIds.etSectionDesc).setText("Vectors first")
        activity.findViewById<View>(ViewIds.btnCreateSection).performClick()
        // The condition is already true, so this is a single pass through waitUntil before the log
        // is checked.
        waitUntil { true }
        // No request path ending in /section/create was logged, so the blank title was stopped
        // before any call.
        assertTrue(backend.log.none { it.endsWith("/section/create") })

        activity.findViewById<EditText>(ViewIds.etSectionTitle).setText("Dynamics")
        activity.findViewById<View>(ViewIds.btnCreateSection).performClick()
        waitUntil("the section") { activity.isFinishing }
        // The stored section takes its classId from the class_id extra the screen was opened with.
        assertEquals("class-1", backend.store.first("videoSections", "name", "Dynamics").get("classId").asString)
    }

    @Test
    fun sectionIsRenamedThenDeleted() {
        val intent = Intent(app, VideoSectionListActivity::class.java).putExtra("class_id", "class-1").putExtra("class_name", "Mechanics")
        val activity = Robolectric.buildActivity(VideoSectionListActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(ViewIds.rvVideoContentSections)
        row(list).findViewById<View>(ViewIds.ivOptions).performClick()
        sheet(activity, "Action Content").findViewById<View>(ViewIds.tvEditAction).performClick()
        // The edit sheet uses the same "Action Content" tag as the options sheet, so this second
        // lookup must return the edit sheet for etNewName to be found.
        val edit = sheet(activity, "Action Content")
        edit.findViewById<EditText>(ViewIds.etNewName).setText("Motion in a line")
        edit.findViewById<View>(ViewIds.btnSaveChanges).performClick()
        waitUntil("the rename") { backend.store.first("videoSections", "name", "Motion in a line") != null }

        // row(list) binds a fresh view from the adapter's current data, so the options sheet is
        // opened anew for each step.
        row(list).findViewById<View>(ViewIds.ivOptions).performClick()
        sheet(activity, "Action Content").findViewById<View>(ViewIds.tvDeleteAction).performClick()
        // Sections also need the "Content Delete" confirmation before section-1 leaves the store.
        sheet(activity, "Content Delete").findViewById<View>(ViewIds.btnConfirmContentDelete).performClick()
        waitUntil("the delete") { backend.store.first("videoSections", "_id", "section-1") == null }
    }

    @Test
    fun lectureIsPlayedRenamedAndDeleted() {
        val intent = Intent(app, VideoLectureListActivity::class.java)
            .putExtra("class_id", "class-1").putExtra("section_id", "section-1").putExtra("section_name", "Kinematics")
        val activity = Robolectric.buildActivity(VideoLectureListActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(ViewIds.rvVideoContentLectures)
        val first = row(list)
        assertEquals("Speed and velocity", first.findViewById<TextView>(ViewIds.tvLectureTitle).text.toString())
        first.findViewById<View>(ViewIds.ivOptions).performClick()
        sheet(activity, "Action Content").findViewById<View>(ViewIds.tvPlayAction).performClick()
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(FullScreenVideoActivity::class.java.name, play.component!!.className)
        // The lecture's videoUrl is passed whole under the videoId key.
        assertEquals("https://youtu.be/Sp33dVid001", play.getStringExtra("videoId"))

        row(list).findViewById<View>(ViewIds.ivOptions).performClick()
        sheet(activity, "Action Content").findViewById<View>(ViewIds.tvEditAction).performClick()
        val edit = sheet(activity, "Action Content")
        edit.findViewById<EditText>(ViewIds.etNewName).setText("Speed, velocity and acceleration")
        edit.findViewById<View>(ViewIds.btnSaveChanges).performClick()
        waitUntil("the rename") { backend.store.first("lectures", "name", "Speed, velocity and acceleration") != null }

        row(list).findViewById<View>(ViewIds.ivOptions).performClick()
        // A lecture's delete needs no confirmation sheet: the wait starts right after the action.
        sheet(activity, "Action Content").findViewById<View>(ViewIds.tvDeleteAction).performClick()
        waitUntil("the delete") { backend.store.first("lectures", "_id", "lecture-1") == null }
    }

    @Test
    fun lectureIsAddedWithTheDetailsOfItsVideo() {
        val intent = Intent(app, VideoContentAddLectureActivity::class.java).putExtra("class_id", "class-1").putExtra("section_id", "section-1")
        val activity = Robolectric.buildActivity(VideoContentAddLectureActivity::class.java, intent).setup().get()
        val link = activity.findViewById<EditText>(ViewIds.etYoutubeLink)
        // With the link empty, the fetch only sets an error on the field, checked at once without
        // waiting.
        activity.findViewById<View>(ViewIds.btnFetchVideoDetails).performClick()
        assertNotNull(link.error)

        link.setText("https://www.youtube.com/watch?v=M0tionVid01")
        activity.findViewById<View>(ViewIds.btnFetchVideoDetails).performClick()
        // Title and duration come from the backend's answer to the fetch, since start() seeds
        // nothing for this link; the title appearing marks the fetch as done.
        waitUntil("the video details") { activity.findViewById<EditText>(ViewIds.etVideoTitle).text.toString() == "Equations of motion" }
        assertEquals("65 mins", activity.findViewById<TextView>(ViewIds.tvVideoDuration).text.toString())
        activity.findViewById<CheckBox>(ViewIds.cbUnlimited).isChecked = true
        activity.findViewById<View>(ViewIds.btnAddLecture).performClick()

        waitUntil("the lecture") { activity.isFinishing }
        val stored = backend.store.first("lectures", "name", "Equations of motion")
        assertEquals("section-1", stored.get("sectionId").asString)
        // The "65 mins" shown above is stored as the plain number 65.
        assertEquals(65, stored.get("duration").asInt)
    }

    @Test
    fun lectureStatsShowEachStudentsWatchCount() {
        // The key here is lectureid in lower case, unlike the class_id and section_id keys used
        // elsewhere.
        val intent = Intent(app, ViewLectureStatsActivity::class.java).putExtra("lectureid", "lecture-1")
        val activity = Robolectric.buildActivity(ViewLectureStatsActivity::class.java, intent).setup().get()
        val row = row(activity.findViewById(ViewIds.rvLectureLog))
        assertEquals("Sara Student", row.findViewById<TextView>(ViewIds.tvStudentTitle).text.toString())
        assertEquals("Visited: 3 times", row.findViewById<TextView>(ViewIds.tvViewCount).text.toString())
    }

    /**
     * Waits for at least one item, then creates and binds a holder for position 0 outside the
     * list's own layout, so the view carries the adapter's click listeners without being on
     * screen.
     */
    private fun row(list: RecyclerView): View {
        waitUntil("the list") { (list.adapter?.itemCount ?: 0) > 0 }
        // The cast lets createViewHolder and bindViewHolder take a plain ViewHolder whatever the
        // adapter's own holder type is.
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return adapter.createViewHolder(list, adapter.getItemViewType(0)).also { adapter.bindViewHolder(it, 0) }.itemView
    }

    /**
     * Idling the main looper runs pending fragment transactions, so a sheet that was just shown is
     * added; the !! fails the test if no fragment has the tag.
     */
    private fun sheet(activity: AppCompatActivity, tag: String): View {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }
}
