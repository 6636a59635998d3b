/*
 * Sends the call_endpoint broadcast to NotificationBroadcastReceiver and checks what the backend
 * stored. send optionally overwrites the Prefs token, broadcasts a POST to
 * parent-relation/notification/request with a fixed body, idles the main looper, then waits up to
 * three seconds for a notificationRequests record and returns how many exist. With the parent's
 * own sign-in token one request is stored under user-parent with the body's fields; with the token
 * replaced by expired none is.
 */
package com.talnenia.connect.firebase

import com.talnenia.connect.AppSession
import android.content.Intent
import android.os.Looper
import com.pixplicity.easyprefs.library.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend
import server.Store
import java.io.Serializable

/**
 * The "call_endpoint" broadcast that the dashboards and notification buttons send: the receiver calls the named
 * endpoint with the signed-in user's token. Starts from the session a login leaves (Prefs token).
 */
@RunWith(RobolectricTestRunner::class)
class NotificationBroadcastReceiverTest {
    private lateinit var backend: Backend
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.PARENT)
    }

    @After
    fun stop() = backend.stop()

    private fun send(token: String?): Int {
        // null leaves the token the parent sign-in left in Prefs; any other value replaces it
        // before the broadcast.
        token?.let { Prefs.putString("token", it) }
        val intent = Intent(app, NotificationBroadcastReceiver::class.java).setAction("call_endpoint")
            .putExtra("URL", "parent-relation/notification/request")
            .putExtra("BODY", hashMapOf("slackModule" to "fees", "title" to "Fee due", "orgId" to "org-1") as Serializable)
            .putExtra("requestType", "POST")
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
        val deadline = System.currentTimeMillis() + 3000
        // The loop exits on the first stored record or at the deadline, so a test expecting zero
        // waits the full three seconds.
        while (backend.store.all("notificationRequests").isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        return backend.store.all("notificationRequests").size
    }

    @Test
    fun postsTheBodyToTheNamedEndpointAsTheSignedInUser() {
        assertEquals(1, send(null))
        val request = backend.store.all("notificationRequests").single()
        assertEquals("user-parent", Store.str(request, "userId"))
        assertEquals("fees", Store.str(request, "slackModule"))
        assertEquals("Fee due", Store.str(request, "title"))
    }

    @Test
    fun aSignedOutCallStoresNothing() {
        assertEquals(0, send("expired"))
    }
}
