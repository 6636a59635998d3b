package com.talnenia.connect.views.profile

import android.widget.TextView
import com.connect.talnenia.R.id as ViewIds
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

/**
 * Job 53: "My Stats" shows the counts the server computes for the signed-in student. Starts at
 * the screen with the session a student login leaves.
 */
@RunWith(RobolectricTestRunner::class)
class MyStatisticsActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun showsTheStudentsNameAndFollowCounts() {
        val follow = JsonObject()
        follow.addProperty("by", "user-student-3")
        follow.addProperty("to", "user-student")
        follow.addProperty("status", "accepted")
        backend.store.insert("follows", follow)

        val activity = Robolectric.buildActivity(MyStatisticsActivity::class.java).setup().get()
        val name = activity.findViewById<TextView>(ViewIds.tvUserName)
        waitUntil { name.text.toString() == "Sara Student" }
        assertEquals("1", activity.findViewById<TextView>(ViewIds.tvFollowersCnt).text.toString())
        assertEquals("0", activity.findViewById<TextView>(ViewIds.tvFollowingCnt).text.toString())
    }
}
