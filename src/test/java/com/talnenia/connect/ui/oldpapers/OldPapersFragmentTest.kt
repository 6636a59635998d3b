/*
 * Tests how the old-papers fragment reports errors under Robolectric. Each test signs in as the
 * student against a Backend that is stopped afterwards. The fragment is hosted in a bare
 * AppCompatActivity. The single test first removes the active network and expects a toast at once.
 * It then puts the network back, stores an expired token and waits for the toast that asks the
 * user to log in again.
 */
package com.talnenia.connect.ui.oldpapers

import android.content.Context
import android.net.ConnectivityManager
import androidx.appcompat.app.AppCompatActivity
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Backend

/**
 * The old-papers screen asks the server for the institute's papers (the first commit shows nothing of the
 * list); what it does show is checked: no connection, or a refused session, is reported.
 */
@RunWith(RobolectricTestRunner::class)
class OldPapersFragmentTest {
    /**
     * Set in start and stopped in stop, so each test runs against its own signed-in backend.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    /**
     * Each call builds a new host activity and adds a fresh fragment. commitNow makes the
     * fragment's views and first load start before show returns.
     */
    private fun show() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, OldPapersFragment()).commitNow()
    }

    @Test
    fun offlineOrARefusedSessionIsReported() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The current network is kept so the second half of the test can put it back and reach the
        // server.
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        show()
        // Read without waiting, so the offline toast must be shown during show itself.
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())

        shadowOf(connectivity).setActiveNetworkInfo(network)
        Prefs.putString("token", "expired")
        show()
        // The refusal comes only after the server answers the expired token, so this check waits
        // rather than reading at once.
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Please log in again" }
    }
}
