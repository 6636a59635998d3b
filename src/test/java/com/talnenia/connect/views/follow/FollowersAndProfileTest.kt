/*
 * Seeds accepted follows straight into the server's store through one helper, then opens the
 * followers list or a classmate's profile and reads what the screens render. Both tests wait on
 * the views, because the screens load from the server after setup.
 */
package com.talnenia.connect.views.follow

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.JsonObject
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.views.profile.OtherUsersProfileActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.Backend

/**
 * "Followers" lists the classmates whose follow the student accepted (not the pending ones), and a
 * classmate's profile shows the counts the server keeps for them. Starts at the screens with the session a student
 * login leaves.
 */
@RunWith(RobolectricTestRunner::class)
class FollowersAndProfileTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    /**
     * Inserts a follows record that is already accepted, skipping the request and accept steps the
     * app would take; by is the follower and to is the one followed.
     */
    private fun follow(by: String, to: String) = backend.store.insert("follows", JsonObject().apply {
        addProperty("by", by)
        addProperty("to", to)
        addProperty("status", "accepted")
    })

    @Test
    fun acceptedFollowersAreListed() {
        follow("user-student-3", "user-student")

        val activity = Robolectric.buildActivity(MyFollowersActivity::class.java).setup().visible().get()
        val list = activity.findViewById<RecyclerView>(ViewIds.rvMyFollowers)
        // The list is measured and laid out on each poll, because its rows only exist as children
        // after a layout pass; the 1000 by 2000 bounds are the space the rows are given.
        waitUntil("the followers") { list.measure(0, 0); list.layout(0, 0, 1000, 2000); list.childCount > 0 }
        assertEquals(listOf("Meera Student"),
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(ViewIds.componentName).text.toString() })
    }

    @Test
    fun aClassmatesProfileShowsTheirCounts() {
        // user-student-3 is followed by user-student and user-student-2 and follows only
        // user-student-2, so the profile should show 2 followers and 1 following.
        follow("user-student", "user-student-3")
        follow("user-student-2", "user-student-3")
        follow("user-student-3", "user-student-2")

        // The uid extra chooses whose profile opens.
        val intent = Intent(RuntimeEnvironment.getApplication(), OtherUsersProfileActivity::class.java).putExtra("uid", "user-student-3")
        val activity = Robolectric.buildActivity(OtherUsersProfileActivity::class.java, intent).setup().get()
        val name = activity.findViewById<TextView>(ViewIds.tvUserName)
        waitUntil("the profile") { name.text.toString() == "Meera Student" }
        assertEquals("2", activity.findViewById<TextView>(ViewIds.tvFollowersCnt).text.toString())
        assertEquals("1", activity.findViewById<TextView>(ViewIds.tvFollowingCnt).text.toString())
    }
}
