package com.talnenia.connect.admin.views.chat

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.google.firebase.messaging.RemoteMessage
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.main.activity.AdminHomePageActivity
import com.talnenia.connect.admin.views.main.fragment.AdminChatFragment
import com.talnenia.connect.firebase.MyFirebaseMessagingService
import com.talnenia.connect.row
import com.talnenia.connect.views.chat.ChatActivity
import com.talnenia.connect.views.chat.ChatPeopleListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend

/**
 * The admin starts a chat with a student from the home's chat tab and writes; the message is kept under the
 * pair's one chat (the ids sorted, as the student's chat list names it) and pushed to the token the student's app
 * stored; the student's phone shows the push, and the chat it opens shows the message. Her chat list lists the admin
 * too; the row opens the chat with the message, and her answer shows on the admin's chat screen. Messages both
 * write at the same moment are both kept.
 */
@RunWith(RobolectricTestRunner::class)
class AdminChatActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun aChatStartedFromTheChatTabReachesTheStudent() {
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken("device-token-sara")
        waitUntil("the student's push token") { backend.log.any { it.endsWith("/auth/push-token") } }

        AppSession.logIn("9000000001", "admin123", AppSession.ADMIN)
        val home = Robolectric.buildActivity(AdminHomePageActivity::class.java).setup().get()
        home.findViewById<View>(ViewIds.rlTwo).performClick()
        lateinit var tab: AdminChatFragment
        waitUntil("the chat tab") {
            home.supportFragmentManager.fragments.filterIsInstance<AdminChatFragment>().firstOrNull { it.view != null }?.also { tab = it } != null
        }
        val people = tab.requireView().findViewById<RecyclerView>(ViewIds.rvChatUsers)
        waitUntil("the students") { (people.adapter?.itemCount ?: 0) > 0 }
        (0 until people.adapter!!.itemCount).map { people.row(it) }
            .first { it.findViewById<TextView>(ViewIds.tvStudentTitle).text.toString() == "Sara Student" }.performClick()
        val open = shadowOf(home).nextStartedActivity
        assertEquals("user-admin_user-student", open.getStringExtra("chatid"))
        val chat = Robolectric.buildActivity(AdminChatActivity::class.java, open).setup().get()
        chat.findViewById<EditText>(ViewIds.et_enter_message).setText("Class moves to 10 tomorrow")
        chat.findViewById<View>(ViewIds.btUpload).performClick()
        waitUntil("the push") { backend.store.all("pushes").isNotEmpty() }
        val push = backend.store.all("pushes").single()
        assertEquals("device-token-sara", push.getAsJsonArray("to")[0].asString)

        // the push service hands the notice to the student's phone: its body as "message", the rest as sent
        AppSession.logIn("9000000003", "student123", AppSession.STUDENT)
        val data = push.entrySet().filter { it.value.isJsonPrimitive }.associate { it.key to it.value.asString } + ("message" to push["body"].asString)
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage("sender", data, null))
        shadowOf(Looper.getMainLooper()).idle()
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notice = shadowOf(manager).allNotifications.single()
        val student = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(notice.contentIntent).savedIntent).setup().get()
        val messages = student.findViewById<RecyclerView>(ViewIds.rvChat)
        waitUntil("the admin's message") { messages.adapter?.itemCount == 1 }
        assertEquals("Class moves to 10 tomorrow", messages.row(0).findViewById<TextView>(ViewIds.tvMessageTheirs).text.toString())

        val list = Robolectric.buildActivity(ChatPeopleListActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(ViewIds.rvChatPeople)
        val admin = { (0 until rows.adapter!!.itemCount).map { rows.row(it) as TextView }.firstOrNull { it.text.toString() == "Asha Admin" } }
        waitUntil("the admin in her chat list") { admin() != null }
        admin()!!.performClick()
        val answer = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        val hers = answer.findViewById<RecyclerView>(ViewIds.rvChat)
        waitUntil("the admin's message") { hers.adapter?.itemCount == 1 }
        assertEquals("Class moves to 10 tomorrow", hers.row(0).findViewById<TextView>(ViewIds.tvMessageTheirs).text.toString())
        answer.findViewById<EditText>(ViewIds.et_enter_message).setText("Noted, thank you")
        answer.findViewById<View>(ViewIds.btUpload).performClick()
        val admins = chat.findViewById<RecyclerView>(ViewIds.rvChat)
        waitUntil("her answer on the admin's screen") { admins.adapter?.itemCount == 2 }
        assertEquals("Noted, thank you", admins.row(1).findViewById<TextView>(ViewIds.tvMessageTheirs).text.toString())

        // both write at the same moment, before either screen has seen the other's message: both are kept
        chat.findViewById<EditText>(ViewIds.et_enter_message).setText("Room 4")
        answer.findViewById<EditText>(ViewIds.et_enter_message).setText("Which room?")
        chat.findViewById<View>(ViewIds.btUpload).performClick()
        answer.findViewById<View>(ViewIds.btUpload).performClick()
        waitUntil("both messages on both screens") { admins.adapter?.itemCount == 4 && hers.adapter?.itemCount == 4 }
        assertEquals(setOf("Room 4", "Which room?"), (2..3).map { admins.row(it) }
            .map { it.findViewById<TextView>(if (it.findViewById<View>(ViewIds.llMessageMine).visibility == View.VISIBLE) ViewIds.tvMessageMine else ViewIds.tvMessageTheirs).text.toString() }.toSet())
    }
}
