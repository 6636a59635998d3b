/*
 * Checks that WhatsNewActivity, opened directly for a signed-in student, lists two features with
 * the higher version in the first row.
 */
package com.talnenia.connect.views.whatsnew

import com.talnenia.connect.AppSession
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.views.whatsnew.activity.WhatsNewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.Backend

/** "What's new" from the home drawer lists the app's features, newest version first. */
@RunWith(RobolectricTestRunner::class)
class WhatsNewActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun featuresAreListedNewestFirst() {
        val activity = Robolectric.buildActivity(WhatsNewActivity::class.java).setup().visible().get()
        val list = activity.findViewById<RecyclerView>(ViewIds.rvWhatsNew)
        // Measuring and laying out the list on each poll makes the RecyclerView create its rows. A
        // 1000-pixel height leaves room for both rows, so childCount can reach 2.
        waitUntil { list.measure(0, 0); list.layout(0, 0, 1000, 1000); list.childCount == 2 }
        // Each title joins the feature name with its version in brackets. Row order is checked by
        // position.
        assertEquals("Live classes (2.1)", list.getChildAt(0).findViewById<TextView>(ViewIds.tvWhatsNewTitle).text.toString())
        assertEquals("My content (2.0)", list.getChildAt(1).findViewById<TextView>(ViewIds.tvWhatsNewTitle).text.toString())
    }
}
