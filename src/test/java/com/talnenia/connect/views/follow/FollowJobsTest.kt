/*
 * Drives one follow request end to end across two accounts: the searcher's FindFollowers screen,
 * the recipient's pending list, then the searcher's following list. Each step waits on the
 * backend's store or request log rather than on the screens alone, so the assertions see what the
 * server kept. The order of the logins matters, since each screen reads the session the last logIn
 * left.
 */
package com.talnenia.connect.views.follow

import com.talnenia.connect.AppSession
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.row
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.Backend

/**
 * The student finds a classmate by name and asks to follow; the classmate accepts the request;
 * the student then sees the classmate under "Following". Starts at the screens with the session a login leaves.
 */
@RunWith(RobolectricTestRunner::class)
class FollowJobsTest {
    /**
     * The in-memory server that signIn returns; it is stopped after every test.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun followRequestIsAcceptedAndListed() {
        val find = Robolectric.buildActivity(FindFollowers::class.java).setup().get()
        // Fewer than three letters sends no search.
        find.findViewById<EditText>(ViewIds.etSearchFriends).setText("Ra")
        find.findViewById<View>(ViewIds.tvSearch).performClick()
        // With no search in the request log, the two-letter query never left the app.
        assertTrue(backend.log.none { it.endsWith("/follow/search") })

        find.findViewById<EditText>(ViewIds.etSearchFriends).setText("Ravi")
        find.findViewById<View>(ViewIds.tvSearch).performClick()
        val rv = find.findViewById<RecyclerView>(ViewIds.rvFriendsList)
        waitUntil { rv.adapter?.itemCount == 1 }
        rv.row(0).findViewById<View>(ViewIds.tvFollow).performClick()
        // Tapping follow on the single result creates a follows record aimed at user-student-2;
        // the wait ends once the server has stored it.
        waitUntil { backend.store.all("follows").any { it.get("to").asString == "user-student-2" } }
        assertEquals("pending", backend.store.all("follows").first { it.get("to").asString == "user-student-2" }.get("status").asString)

        // This second account is the one the request went to, since its pending list holds exactly
        // that one request.
        AppSession.logIn("9000000005", "student123", AppSession.STUDENT)
        val pending = Robolectric.buildActivity(MyPendingRequestActivity::class.java).setup().get()
        val requests = pending.findViewById<RecyclerView>(ViewIds.rvPendingList)
        waitUntil { requests.adapter?.itemCount == 1 }
        requests.row(0).findViewById<View>(ViewIds.tvFollow).performClick()
        waitUntil { backend.store.all("follows").first { it.get("to").asString == "user-student-2" }.get("status").asString == "accepted" }

        // Back as the searching student, whose following list now counts the accepted classmate as
        // its only row.
        AppSession.logIn("9000000003", "student123", AppSession.STUDENT)
        val following = Robolectric.buildActivity(MyFollowingActivity::class.java).setup().get()
        waitUntil { following.findViewById<RecyclerView>(ViewIds.rvMyFollowing).adapter?.itemCount == 1 }
    }
}
