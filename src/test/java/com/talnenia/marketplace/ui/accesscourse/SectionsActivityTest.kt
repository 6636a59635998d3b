/*
 * Each test signs in to get a backend and opens SectionsActivity through open. It waits for the
 * asynchronous section load before reading views, and stop shuts the backend down afterwards. The
 * first test follows the section row and the share button to the intents they start; the second
 * covers an id that is not in the seed.
 */
package com.talnenia.marketplace.ui.accesscourse

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnenia.connect.utils.Constants
import com.talnenia.marketplace.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Backend

/** A course package's sections and its share link, as the seeded student signed in. */
@RunWith(RobolectricTestRunner::class)
class SectionsActivityTest {
    private lateinit var backend: Backend

    @Before
    fun signIn() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    /**
     * setup returns before the sections load, so callers must wait for the adapter.
     */
    private fun open(courseId: String) = Robolectric.buildActivity(SectionsActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), SectionsActivity::class.java).putExtra("course id", courseId)).setup().get()


    @Test
    fun sectionsAreListedAndOpenThePlayerAndTheLinkIsShared() {
        val a = open("prod-physics")
        val rv = a.findViewById<RecyclerView>(R.id.rvSections)
        // The seeded physics course has one section.
        waitUntil("sections") { (rv.adapter?.itemCount ?: 0) == 1 }
        assertEquals("Physics Crash Course", a.findViewById<TextView>(R.id.tvCourseDescription).text.toString())
        // Rows are created only by measure and layout, so getChildAt(0) can read the first section
        // after this.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, 2000)
        val row = rv.getChildAt(0)
        assertEquals("Mechanics", row.findViewById<TextView>(R.id.tvSectionName).text.toString())
        assertEquals("2 contents", row.findViewById<TextView>(R.id.tvSectionContents).text.toString())

        // A section click starts the player on that section's index, with the purchased flag
        // false.
        row.performClick()
        val player = shadowOf(a).nextStartedActivity
        assertEquals("com.talnenia.marketplace.ui.accesscourse.ViewCourseActivity", player.component?.className)
        assertEquals("prod-physics", player.getStringExtra("course id"))
        assertEquals(0, player.getIntExtra("section numbr", -1))
        assertEquals(false, player.getBooleanExtra(Constants.IS_COURSE_PURCHASED, true))

        a.findViewById<View>(R.id.imgToolbarShare).performClick()
        // Sharing starts a chooser, so the text is read from the send intent carried in its
        // EXTRA_INTENT.
        val shared = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://store.example.com/store-details/physics-crash-course"))
    }

    @Test
    fun anUnknownCourseShowsThatTheContentIsUnavailable() {
        // A course id that is not in the seed brings an error toast instead of sections.
        open("prod-missing")
        waitUntil("error") { ShadowToast.getTextOfLatestToast() == "Unable to get content!" }
    }
}
