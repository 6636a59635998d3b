/*
 * Goes one level down the content tree. A folder screen opened with folder-1 lists its single
 * subfolder, and tapping it starts the subfolder screen with that subfolder's id. That screen then
 * lists its single file. Each screen is built from the intent the previous step started, so ids
 * travel as the app passes them. Both lists are laid out by hand before their rows are read,
 * because the rows are read from attached child views.
 */
package com.talnenia.connect.views.content

import com.talnenia.connect.AppSession
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.views.content.mycontentfiles.activity.MyContentFilesActivityNew
import com.talnenia.connect.views.content.mycontentfiles.activity.MyContentSubfolderActivity
import com.talnenia.connect.views.content.mycontentfiles.fragment.MyContentFilesPageFragment
import com.talnenia.connect.AppSession.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend

/**
 * The student opens a content folder of the batch, sees its subfolder, opens it and sees its file.
 * Starts at the folder screen with the session a student login leaves.
 */
@RunWith(RobolectricTestRunner::class)
class MyContentFilesTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    /**
     * Reads the file-name text of every attached row in display order; only laid-out children
     * count, so call it after layout.
     */
    private fun rowTexts(list: RecyclerView) = (0 until list.childCount).map {
        list.getChildAt(it).findViewById<TextView>(ViewIds.tvContentFileName).text.toString()
    }

    @Test
    fun folderShowsItsSubfolderWhichShowsItsFiles() {
        // Built by hand with the folderid and folderName extras for the folder named Physics
        // notes.
        val intent = Intent(RuntimeEnvironment.getApplication(), MyContentFilesActivityNew::class.java)
            .putExtra("folderid", "folder-1").putExtra("folderName", "Physics notes")
        val folder = Robolectric.buildActivity(MyContentFilesActivityNew::class.java, intent).setup().visible().get()
        lateinit var page: RecyclerView
        // The page fragment attaches later; the lambda lays its list out on each poll and checks
        // rows only once a view exists, because page is lateinit and unset until then.
        waitUntil {
            val fragment = folder.supportFragmentManager.fragments.filterIsInstance<MyContentFilesPageFragment>().firstOrNull()
            fragment?.view?.let { page = it as RecyclerView; page.measure(0, 0); page.layout(0, 0, 1000, 1000) }
            fragment?.view != null && page.childCount > 0
        }
        assertEquals(listOf("Worked examples"), rowTexts(page))

        page.getChildAt(0).performClick()
        val next = shadowOf(folder).nextStartedActivity
        assertEquals(MyContentSubfolderActivity::class.java.name, next.component!!.className)
        // The subfolder's id goes under the same folderid key the parent folder used.
        assertEquals("subfolder-1", next.getStringExtra("folderid"))

        val subfolder = Robolectric.buildActivity(MyContentSubfolderActivity::class.java, next).setup().visible().get()
        val files = subfolder.findViewById<RecyclerView>(ViewIds.rvFiles)
        waitUntil { files.measure(0, 0); files.layout(0, 0, 1000, 1000); files.childCount > 0 }
        // The subfolder holds a single file.
        assertEquals(listOf("Projectiles.pdf"), rowTexts(files))
    }
}
