/*
 * Checks the help playlist cards: each card click must start a view intent for a YouTube playlist
 * URL, and the Hindi and English cards must lead to different playlists.
 */
package com.talnenia.connect.admin.views.faq

import android.content.Intent
import android.view.View
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession
import com.talnenia.connect.admin.views.faq.activity.FaqActivity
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
import server.Backend

/** The admin opens the help playlists, one card per language. */
@RunWith(RobolectricTestRunner::class)
class FaqActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun eachCardOpensItsPlaylist() {
        val activity = Robolectric.buildActivity(FaqActivity::class.java).setup().get()
        // The application shadow records every activity started, so each card's intent can be read
        // after its click.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        activity.findViewById<View>(ViewIds.cdHindi).performClick()
        // `nextStartedActivity` removes the intent it returns, so each one is read right after its
        // own click to keep the Hindi and English intents apart.
        val hindi = app.nextStartedActivity
        activity.findViewById<View>(ViewIds.cdEnglish).performClick()
        val english = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, hindi.action)
        assertTrue(hindi.dataString!!.startsWith("https://www.youtube.com/playlist?list="))
        assertTrue(english.dataString!!.startsWith("https://www.youtube.com/playlist?list="))
        // Both URLs share the playlist prefix, so only their list parameters can make them differ.
        assertTrue(hindi.dataString != english.dataString)
    }
}
