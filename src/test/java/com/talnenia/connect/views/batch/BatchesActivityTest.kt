/*
 * Checks that the batches screen lists only the batches whose students array holds the logged-in
 * student. Of the two inserted batches one names that student and one names another, so the
 * expected list is the seeded batch plus the first insert. Each test gets its own backend from the
 * student sign-in and stops it afterwards.
 */
package com.talnenia.connect.views.batch

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.Backend

/** "Batches" (profile hub) lists the batches the student is in, and only those. */
@RunWith(RobolectricTestRunner::class)
class BatchesActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    /**
     * Builds a minimal batch document in org-1 whose students array holds just the given id.
     */
    private fun batch(name: String, student: String) = JsonObject().apply {
        addProperty("name", name)
        addProperty("organisation", "org-1")
        add("students", JsonArray().apply { add(student) })
    }

    @Test
    fun listsTheStudentsBatches() {
        backend.store.insert("batches", batch("Crash course", "user-student"))
        backend.store.insert("batches", batch("Class 11 B", "user-student-2"))

        val activity = Robolectric.buildActivity(BatchesActivity::class.java).setup().visible().get()
        val list = activity.findViewById<RecyclerView>(ViewIds.rvBatchList)
        // The views are not laid out on their own here, so the list is measured and laid out on
        // every poll; without that childCount stays zero.
        waitUntil("the batches") { list.measure(0, 0); list.layout(0, 0, 1000, 2000); list.childCount > 0 }
        // The seeded Class 12 A comes first and the inserted Crash course second; Class 11 B is
        // absent because only user-student-2 belongs to it.
        assertEquals(listOf("Class 12 A", "Crash course"),
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(ViewIds.batchName).text.toString() })
    }
}
