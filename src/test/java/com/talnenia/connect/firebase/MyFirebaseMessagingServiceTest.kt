/*
 * Delivers push messages to the messaging service the way the platform does and inspects the
 * notifications it posts. deliver counts the notifications already posted, hands the service a
 * RemoteMessage, idles the main looper and returns the newest notification added after the count,
 * or null when none was posted. Message data is built by ours, which adds field8 as org-1 and
 * field9 as the app's package name to each test's pairs. The token test drives onNewToken directly
 * and polls the backend's pushTokens records until the second token is stored.
 */
package com.talnenia.connect.firebase

import com.talnenia.connect.AppSession
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.views.main.activity.AdminHomePageActivity
import com.talnenia.connect.ui.login.LoginViewModel
import com.talnenia.connect.utils.LogoUtils
import com.talnenia.connect.views.RoutingActivity
import com.talnenia.connect.views.chat.ChatActivity
import com.talnenia.connect.views.doubt.DoubtsReplyActivity
import com.talnenia.connect.views.events.EventDetailsActivity
import com.talnenia.connect.views.fee.activity.PaymentDeeplinkActivity
import com.talnenia.connect.views.follow.MyPendingRequestActivity
import com.talnenia.connect.views.homepage.HomepageActivity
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
import server.Store

/**
 * Each message is delivered to the service as the platform does (onMessageReceived with a
 * RemoteMessage), and the posted notification's tap opens the screen the code names with its extras; the service's
 * LoginViewModel and LogoUtils come from the app's DI module.
 */
@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private lateinit var backend: Backend
    /**
     * Read through getters so each use fetches the current application and its notification
     * manager.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val manager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Before
    fun signIn() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    private fun deliver(data: Map<String, String>, notification: RemoteMessage.Notification? = null): Notification? {
        // Counting first lets the result ignore notifications that earlier deliveries posted.
        val before = shadowOf(manager).allNotifications.size
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage("sender", data, notification))
        shadowOf(Looper.getMainLooper()).idle()
        // drop(before) keeps only the newly posted ones; lastOrNull gives null when the service
        // posted nothing.
        return shadowOf(manager).allNotifications.drop(before).lastOrNull()
    }

    /**
     * A pair passed in can replace field8 or field9, since on equal keys the right-hand map of the
     * addition wins.
     */
    private fun ours(vararg pairs: Pair<String, String>) = mapOf("field8" to "org-1", "field9" to app.packageName) + pairs

    /**
     * The tap's target is the Intent saved in the notification's content PendingIntent.
     */
    private fun Notification.opens(): Intent = shadowOf(contentIntent).savedIntent

    @Test
    fun aMessageForAnotherInstituteIsDropped() {
        // field8 is org-2 instead of the org-1 that ours sets, and the service must post nothing.
        assertEquals(null, deliver(mapOf("title" to "Hi", "message" to "x", "field8" to "org-2", "field9" to app.packageName)))
    }

    @Test
    fun aMarketingNotificationCarriesItsButtons() {
        // With user_role 2 the tap opens AdminHomePageActivity; the cta JSON's two entries become
        // the two actions, and the DEEPLINK one fires an ACTION_VIEW intent.
        Prefs.putInt("user_role", 2)
        val cta = """[{"text":"Buy","type":"ENUM","action":"BUY_NOW"},{"text":"Open","type":"DEEPLINK","action":"store.example.com/p"}]"""
        val posted = deliver(ours("field7" to "marketing_notification", "title" to "Sale", "text" to "20% off",
            "packageId" to "prod-physics", "packageType" to "online_course", "cta" to cta, "isPersistent" to "true"))!!
        assertEquals(AdminHomePageActivity::class.java.name, posted.opens().component?.className)
        assertEquals(listOf("Buy", "Open"), posted.actions.map { it.title.toString() })
        assertEquals(Intent.ACTION_VIEW, shadowOf(posted.actions[1].actionIntent).savedIntent.action)
        // isPersistent true must set FLAG_ONGOING_EVENT on the posted notification.
        assertTrue(posted.flags and Notification.FLAG_ONGOING_EVENT != 0)
    }

    @Test
    fun aDynamicNotificationForAParentOpensTheRoutingScreenWithItsDeeplink() {
        // With user_role 6 and module parent the tap goes to RoutingActivity, which receives the
        // route, a DEEPLINK marker and each meta-data entry as an extra, here reportId report-1.
        Prefs.putInt("user_role", 6)
        val posted = deliver(ours("field7" to "dynamic_notification", "title" to "Report ready", "text" to "Open it",
            "module" to "parent", "screen" to "com.talnenia.parentmodule.ui.message.activity.ParentReceivedReportsActivity",
            "meta-data" to """[{"key":"reportId","type":"string","value":"report-1"}]"""))!!
        val tap = posted.opens()
        assertEquals(RoutingActivity::class.java.name, tap.component?.className)
        assertEquals("PARENT", tap.getStringExtra("ROUTE"))
        assertEquals("DEEPLINK", tap.getStringExtra("DEEPLINK"))
        assertEquals("report-1", tap.getStringExtra("reportId"))
    }

    @Test
    fun aNewTokenIsKeptAndSentOnlyWhileLoggedIn() {
        // Logged out, the new token is kept in Prefs; the backend check below only looks for the
        // second token, sent after logging in.
        Prefs.putBoolean("loggedIn", false)
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onNewToken("token-1")
        assertEquals("token-1", Prefs.getString("firebase_token", ""))
        Prefs.putBoolean("loggedIn", true)
        service.onNewToken("token-2")
        // Polls every 20 ms for up to five seconds, idling the main looper each time, until the
        // student's pushTokens record holds token-2; an empty JsonObject is read while no record
        // exists yet.
        val end = System.currentTimeMillis() + 5000
        while (Store.str(backend.store.first("pushTokens", "userId", "user-student") ?: com.google.gson.JsonObject(), "token") != "token-2") {
            check(System.currentTimeMillis() < end) { "token not stored" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
