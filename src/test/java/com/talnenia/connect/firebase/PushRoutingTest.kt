/*
 * Feeds data messages straight into MyFirebaseMessagingService under Robolectric and reads back
 * what lands in the notification tray: each notification's title, text, picture and buttons, and
 * the intent its tap opens. Messages go in through deliver or post, which add the two fields every
 * message carries, run the main looper so posted work finishes, and return the shadowed tray. The
 * role comes from AppSession.signIn and, within one test, from the user_role preference, so which
 * screen a chat opens depends on what was stored before the message arrives. Each test keeps the
 * Backend it signed in with so stop can shut it down.
 */
package com.talnenia.connect.firebase

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.chat.AdminChatActivity
import com.talnenia.connect.admin.views.fees.activity.InstallmentActivity
import com.talnenia.connect.views.chat.ChatActivity
import com.talnenia.connect.views.doubt.DoubtsReplyActivity
import com.talnenia.connect.views.events.EventDetailsActivity
import com.talnenia.connect.views.fee.activity.PaymentDeeplinkActivity
import com.talnenia.connect.views.follow.MyPendingRequestActivity
import com.talnenia.connect.views.homepage.HomepageActivity
import com.talnenia.connect.ui.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend
import server.Store
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/**
 * Push messages as the platform delivers them (onMessageReceived with a RemoteMessage): a message with a
 * notification block is shown as sent, a text message opens the screen its field7 names for the signed-in role, a
 * message with an image shows the picture, a marketing notification's buttons each open with their own extras, and a
 * dynamic notification's button calls the endpoint it names.
 */
@RunWith(RobolectricTestRunner::class)
class PushRoutingTest {
    /**
     * Null until a test signs in; stop skips it then.
     */
    private var backend: Backend? = null
    private val app get() = RuntimeEnvironment.getApplication()
    private val manager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @After
    fun stop() {
        backend?.stop()
    }

    /** Posts one message to the service and returns the notifications then on screen. */
    private fun deliver(vararg data: Pair<String, String>): List<Notification> {
        // Every message carries field8 set to the stored my_organization and field9 set to this
        // app's package name. The caller's pairs come after the plus, so a pair with either key
        // replaces it.
        val org = Prefs.getString("my_organization", "")
        Robolectric.setupService(MyFirebaseMessagingService::class.java)
            .onMessageReceived(RemoteMessage("sender", mapOf("field8" to org, "field9" to app.packageName) + data, null))
        // The service may hand work to the main looper; idling it runs that work before the tray
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(manager).allNotifications
    }

    /** The one notification a message posts on an empty tray. */
    private fun post(vararg data: Pair<String, String>): Notification {
        // Clearing the tray first makes single() mean this message posted exactly one
        // notification; single() throws on none and on more than one.
        manager.cancelAll()
        return deliver(*data).single()
    }

    /**
     * The Intent inside the notification's tap PendingIntent, as Robolectric recorded it, so tests
     * can check its target class and extras.
     */
    private val Notification.opens: Intent get() = shadowOf(contentIntent).savedIntent

    @Test
    fun aMessageWithANotificationBlockIsShownAsSentAndOpensTheApp() {
        backend = AppSession.signIn(AppSession.STUDENT)
        // Built by hand rather than through deliver: no field8, no field9, no looper idle, and a
        // notification block is passed. field7 says follow, yet the tap opens SplashActivity, so
        // with a block present field7 does not choose the screen.
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage("sender",
            mapOf("field7" to "follow"), RemoteMessage.Notification("Holiday", "No classes on Friday")))
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("Holiday", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("No classes on Friday", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(SplashActivity::class.java.name, posted.opens.component?.className)
    }

    @Test
    fun aStudentsTextMessageOpensTheScreenItsField7Names() {
        backend = AppSession.signIn(AppSession.STUDENT)
        // With no field7 a student's tap lands on HomepageActivity; with follow it lands on
        // MyPendingRequestActivity.
        assertEquals(HomepageActivity::class.java.name, post("title" to "Hi", "message" to "Welcome").opens.component?.className)
        assertEquals(MyPendingRequestActivity::class.java.name,
            post("title" to "Follow", "message" to "Asha wants to follow you", "field7" to "follow").opens.component?.className)

        val fee = post("title" to "Fee", "message" to "Fee due", "field7" to "student_fee", "field2" to "fee-7").opens
        assertEquals(PaymentDeeplinkActivity::class.java.name, fee.component?.className)
        // field2 travels as the studentFeeId extra.
        assertEquals("fee-7", fee.getStringExtra("studentFeeId"))

        val doubt = post("title" to "Doubt", "message" to "Answered", "field7" to "doubt", "field1" to "doubt-3").opens
        assertEquals(DoubtsReplyActivity::class.java.name, doubt.component?.className)
        // field1 is read from the extras bundle under VENUE_NAME.
        assertEquals("doubt-3", doubt.extras!!.getString("VENUE_NAME"))

        val event = post("title" to "Event", "message" to "Quiz night", "field7" to "event", "field2" to "Quiz night",
            "field3" to "Bring a pen", "field4" to "https://meet.example/q").opens
        assertEquals(EventDetailsActivity::class.java.name, event.component?.className)
        // Read in this order, field2 is the title, field3 the desc and field4 the joininglink, and
        // type comes back as Event.
        assertEquals(listOf("Quiz night", "Bring a pen", "Event", "https://meet.example/q"),
            listOf("title", "desc", "type", "joininglink").map { event.getStringExtra(it) })

        val posted = post("title" to "Asha", "message" to "hello", "field7" to "chat", "field2" to "chat-1",
            "field3" to "", "field4" to "Asha", "field5" to "user-asha", "field6" to "fcm-asha")
        assertEquals(ChatActivity::class.java.name, posted.opens.component?.className)
        // Posting a chat also stores field6 in Prefs under senderfirebaseid.
        assertEquals("fcm-asha", Prefs.getString("senderfirebaseid", ""))
        // A second chat's notification beside the first: each still opens its own chat.
        val both = deliver("title" to "Ravi", "message" to "hey", "field7" to "chat", "field2" to "chat-2",
            "field4" to "Ravi", "field5" to "user-ravi", "field6" to "fcm-ravi")
        // deliver, not post, so the first chat's notification stays in the tray. Two notifications
        // then carry chat-1 and chat-2, and the next check fails if the second posting rewrote the
        // first one's tap intent.
        assertEquals(setOf("chat-1", "chat-2"), both.map { it.opens.getStringExtra("chatid") }.toSet())
        assertEquals("chat-1", both.single { it.extras.getString(Notification.EXTRA_TITLE) == "Asha" }.opens.getStringExtra("chatid"))
    }

    @Test
    fun staffOpenTheAdminScreensAndAParentsChatOpensNothing() {
        // Faculty sign-in: the chat tap opens AdminChatActivity, with field2, field4 and field5
        // passed as chatid, toName and toId.
        backend = AppSession.signIn(AppSession.FACULTY)
        val chat = post("title" to "Sara", "message" to "sir?", "field7" to "chat", "field2" to "chat-9",
            "field3" to "", "field4" to "Sara", "field5" to "user-student", "field6" to "fcm-sara").opens
        assertEquals(AdminChatActivity::class.java.name, chat.component?.className)
        assertEquals(listOf("chat-9", "Sara", "user-student"), listOf("chatid", "toName", "toId").map { chat.getStringExtra(it) })

        // Changing user_role in Prefs between posts is enough to change the routing, so the
        // service reads the role each time a message arrives.
        Prefs.putInt("user_role", AppSession.ADMIN)
        val fee = post("title" to "Fee paid", "message" to "Sara paid", "field7" to "admin_fee", "field2" to "user-student",
            "field3" to "batch-1").opens
        // For admin_fee, field2 becomes student_id and field3 becomes batchID.
        assertEquals(InstallmentActivity::class.java.name, fee.component?.className)
        assertEquals("user-student", fee.getStringExtra("student_id"))
        assertEquals("batch-1", fee.getStringExtra("batchID"))

        Prefs.putInt("user_role", AppSession.PARENT)
        // As a parent the chat message still posts, but its tap intent has no component, so it
        // names no screen to open.
        assertNull(post("title" to "Sara", "message" to "hi", "field7" to "chat", "field2" to "chat-9").opens.component)
    }

    @Test
    fun aMessageWithAnImageShowsThePictureAndOpensTheHome() {
        backend = AppSession.signIn(AppSession.STUDENT)
        // A real 40 by 30 PNG on disk. Its file URI goes in the image field.
        val file = File.createTempFile("push", ".png").apply { deleteOnExit() }
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file)
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage("sender", mapOf("field8" to Prefs.getString("my_organization", ""),
            "field9" to app.packageName, "title" to "New batch", "message" to "See the poster", "image" to file.toURI().toString()), null))
        // Picasso hands its result over after a batch delay, so the clock moves on while waiting.
        waitUntil("the picture notification") {
            // Each pass moves the main looper's clock on by 100 ms and runs whatever falls due,
            // until the notification appears.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            System.gc()
            shadowOf(manager).allNotifications.isNotEmpty()
        }
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("New batch", posted.extras.getString(Notification.EXTRA_TITLE))
        // The picture extra is present only once the image reached the notification; the title
        // still comes from the data fields.
        assertNotNull(posted.extras.get(Notification.EXTRA_PICTURE))
        assertEquals(HomepageActivity::class.java.name, posted.opens.component?.className)
        assertEquals(1, service.id)
    }

    @Test
    fun aMarketingNotificationsTwoButtonsOpenEachWithItsOwnExtras() {
        backend = AppSession.signIn(AppSession.STUDENT)
        val posted = post("field7" to "marketing_notification", "title" to "New course", "text" to "Physics is here",
            "packageId" to "prod-physics", "packageType" to "online_course", "cta" to
                """[{"text":"Start","type":"ENUM","action":"START_LEARNING"},{"text":"Look","type":"ENUM","action":"CHECK_IT_NOW"}]""")
        // The cta array has two ENUM buttons. The first button's intent carries MarketingType GIFT
        // and the second carries BROADCAST, in cta order, while the tap intent carries none.
        assertEquals(listOf("GIFT", "BROADCAST"), posted.actions.map { shadowOf(it.actionIntent).savedIntent.getStringExtra("MarketingType") })
        assertNull(posted.opens.getStringExtra("MarketingType"))
    }

    @Test
    fun aDynamicNotificationsButtonCallsItsEndpoint() {
        backend = AppSession.signIn(AppSession.STUDENT)
        // category endpoint, with an endpoint path, a button label and requestParams, a JSON list
        // of key and value pairs.
        val posted = post("field7" to "dynamic_notification", "category" to "endpoint", "title" to "Fee due",
            "text" to "Ask for more time?", "endpoint" to "parent-relation/notification/request", "actionText" to "Ask",
            "requestParams" to """[{"key":"slackModule","value":"fees"},{"key":"title","value":"More time"}]""")
        assertEquals(HomepageActivity::class.java.name, posted.opens.component?.className)
        assertEquals("Ask", posted.actions.single().title.toString())

        // The button's PendingIntent is fired directly. The request reaches the backend without
        // opening any screen, so the wait checks the store.
        posted.actions.single().actionIntent.send()
        waitUntil("the endpoint call") { backend!!.store.all("notificationRequests").isNotEmpty() }
        val request = backend!!.store.all("notificationRequests").single()
        // userId comes from the signed-in student, and title from the requestParams entry keyed
        // title.
        assertEquals("user-student", Store.str(request, "userId"))
        assertEquals("More time", Store.str(request, "title"))
        // After the call the tray is empty, so handling the button also removes its notification.
        assertEquals(0, shadowOf(manager).allNotifications.size)
    }
}
