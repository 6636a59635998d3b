/*
 * Creates a bookmark through DoubtsViewModel and DoubtsRepository, then reads it back through
 * BookmarksActivity. Built without extras, the activity lists counts per category. Built with the
 * intent a category row starts, it lists that category's items. The second test starts on an empty
 * category.
 */
package com.talnenia.connect.ui.parent.profile

import com.talnenia.connect.AppSession
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.data.repository.DoubtsRepository
import com.talnenia.connect.row
import com.talnenia.connect.ui.parent.doubts.DoubtsViewModel
import com.talnenia.connect.ui.parent.profile.bookmarks.BookmarksActivity
import com.talnenia.connect.AppSession.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Backend

/**
 * A bookmarked doubt is counted under its category, and the category lists it;
 * an empty category is reported and closed.
 */
@RunWith(RobolectricTestRunner::class)
class BookmarksActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun bookmarkedDoubtIsCountedAndListedByCategory() {
        // Goes through the app's view model and repository rather than writing to the store, so
        // the stored bookmark is whatever that path sends; only then is "bookmarks" waited on.
        DoubtsViewModel(DoubtsRepository()).storeBookMarkOnServer(hashMapOf("bookmarkId" to "doubt-2", "category" to "doubt", "comments" to "Friction"))
        waitUntil { backend.store.all("bookmarks").size == 1 }

        val counts = Robolectric.buildActivity(BookmarksActivity::class.java).setup().get()
        val list = counts.findViewById<RecyclerView>(ViewIds.bookmarks_count)
        waitUntil { list.adapter?.itemCount == 1 }
        list.row(0).performClick()
        val open = shadowOf(counts).nextStartedActivity
        // The category row's intent carries the category name, "doubt", under "id".
        assertEquals("doubt", open.getStringExtra("id"))

        val titles = Robolectric.buildActivity(BookmarksActivity::class.java, open).setup().get()
        // The same recycler id serves both the category counts and one category's items.
        val items = titles.findViewById<RecyclerView>(ViewIds.bookmarks_count)
        waitUntil { items.adapter?.itemCount == 1 }
    }

    @Test
    fun anEmptyCategoryIsReportedAndClosed() {
        val intent = Intent().putExtra("loadCat", true).putExtra("id", "announcement")
        val activity = Robolectric.buildActivity(BookmarksActivity::class.java, intent).setup().get()
        // An "announcement" category with nothing bookmarked is expected to end with the activity
        // finishing.
        waitUntil { activity.isFinishing }
    }
}
