/*
 * Opens the content screen as the logged-in student and checks that it takes batch-1 as the
 * current batch, both saved in prefs and subscribed as a push topic, before it lists folders. The
 * folder list is the view of a ContentPageFragment inside the pager; the test finds the one whose
 * videos argument is false and checks that tapping its first row starts the folder activity with
 * the folder's id. Each test runs on its own student backend.
 */
package com.talnenia.connect.views.content

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.connect.talnenia.R.id as ViewIds
import com.google.firebase.messaging.FirebaseMessaging
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.views.content.mycontentfiles.activity.MyContentFilesActivityNew
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Backend

/**
 * "My Content" (home drawer) takes the student's first batch as the
 * current one, subscribes to its push topic, lists its folders and opens the one tapped.
 */
@RunWith(RobolectricTestRunner::class)
class ContentActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun batchFoldersAreListedAndOneOpens() {
        // Unsubscribes first, so the topic check below proves the screen itself subscribed.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("batch-1")
        val activity = Robolectric.buildActivity(ContentActivity::class.java).setup().visible().get()
        val pager = activity.findViewById<ViewPager>(ViewIds.contentviewPager)
        // The pager adapter is set once the batch is known, so a non-null adapter marks that
        // point.
        waitUntil("the batch") { pager.adapter != null }
        assertEquals("batch-1", Prefs.getString("current_batch_id", ""))
        assertTrue(FirebaseMessaging.getInstance().topics.contains("batch-1"))

        lateinit var folders: RecyclerView
        // The fragment and its view appear asynchronously; the lambda lays the list out on each
        // poll and is true only when rows exist, while the == true turns a missing fragment or
        // view into false.
        waitUntil("the folders") {
            activity.supportFragmentManager.fragments.filterIsInstance<ContentPageFragment>()
                .firstOrNull { it.arguments?.getBoolean("videos") == false }?.view?.let { v ->
                    folders = v as RecyclerView; folders.measure(0, 0); folders.layout(0, 0, 1000, 2000); folders.childCount > 0
                } == true
        }
        assertEquals("Physics notes", folders.getChildAt(0).findViewById<TextView>(ViewIds.componentName).text.toString())
        folders.getChildAt(0).findViewById<android.view.View>(ViewIds.cdMainLay).performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(MyContentFilesActivityNew::class.java.name, open.component!!.className)
        // The id of the folder shown as Physics notes, passed under the folderid extra.
        assertEquals("folder-1", open.getStringExtra("folderid"))
    }
}
