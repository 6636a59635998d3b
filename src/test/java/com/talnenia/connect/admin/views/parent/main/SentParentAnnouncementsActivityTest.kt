/*
 * Opens the sent-announcements screen against a backend that an admin sign-in starts before each
 * test and that is stopped after it. It then checks the list's size and the text of its first row.
 * The list fills from the backend in the background, so the test waits for rows before it asserts.
 */
package com.talnenia.connect.admin.views.parent.main

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnenia.connect.admin.views.parent.main.activity.SentParentAnnouncementsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.Backend

/**
 * The announcements sent to parents: the list shows what the institute stored for parents, newest first. Starts at the
 * screen after an admin login (AppSession).
 */
@RunWith(RobolectricTestRunner::class)
class SentParentAnnouncementsActivityTest {
    /**
     * Set in start before each test; stop needs it set, or the lateinit access throws.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun listsTheAnnouncementsSentToParents() {
        val activity = Robolectric.buildActivity(SentParentAnnouncementsActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(com.connect.talnenia.R.id.rvAnnouncements)
        // A null adapter counts as zero, so this waits through the time before the adapter is
        // attached as well as the empty load.
        waitUntil { (rv.adapter?.itemCount ?: 0) > 0 }
        assertEquals(2, rv.adapter!!.itemCount)
        // The adapter is typed with its own view holder, so it is cast to the base holder type for
        // createViewHolder and bindViewHolder to accept the holder they pass.
        @Suppress("UNCHECKED_CAST") val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Builds and binds position 0 by hand with view type 0, so the row's text can be read
        // without the list laying out any children.
        val row = adapter.createViewHolder(rv, 0).also { adapter.bindViewHolder(it, 0) }
        assertEquals("Winter break starts on 24 December",
            row.itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvAnnouncementDesc).text.toString())
    }
}
