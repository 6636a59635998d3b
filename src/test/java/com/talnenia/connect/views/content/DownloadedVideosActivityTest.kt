/*
 * Seeds the downloads database with one offline video backed by a real file, then checks that the
 * downloaded videos screen lists it and that its delete button removes both the file and the
 * database row. No backend is started; the dao comes from the Koin context the app sets up.
 */
package com.talnenia.connect.views.content

import android.Manifest
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.persistance.dao.OfflineVideoDao
import com.talnenia.connect.persistance.model.OfflineVideo
import com.talnenia.connect.views.content.videolib.activity.DownloadedVideosActivity
import com.talnenia.connect.AppSession.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The student's downloaded video is listed and deleting it removes the file and the entry. */
@RunWith(RobolectricTestRunner::class)
class DownloadedVideosActivityTest {
    @Test
    fun downloadedVideoIsListedAndDeleted() {
        val app = RuntimeEnvironment.getApplication()
        // Storage permissions are granted before the screen starts, so its file access runs with
        // them already in place.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val dao = StandAloneContext.koin.get(OfflineVideoDao::class)
        val file = File(app.filesDir, "7.wnl").apply { writeText("video") }
        // The entry's path is the file just written, so the delete must reach this exact file.
        dao.insert(OfflineVideo(7, "Motion lecture", null, file.path, 5L, 12, 100))

        val activity = Robolectric.buildActivity(DownloadedVideosActivity::class.java).setup().visible().get()
        val list = activity.findViewById<RecyclerView>(ViewIds.rvDownloadedVideos)
        waitUntil { list.measure(0, 0); list.layout(0, 0, 1000, 1000); list.childCount > 0 }
        assertEquals("Motion lecture", list.getChildAt(0).findViewById<TextView>(ViewIds.tvLectureName).text.toString())

        list.getChildAt(0).findViewById<ImageButton>(ViewIds.ibDelete).performClick()
        // The empty-state view shows once the list has emptied, which marks the delete as
        // finished.
        waitUntil { activity.findViewById<View>(ViewIds.llNoItemError).visibility == View.VISIBLE }
        assertFalse(file.exists())
        // The completed-videos query returns nothing, so the database row is gone as well as the
        // file.
        assertEquals(0, dao.getCompletedVideos().size)
    }
}
