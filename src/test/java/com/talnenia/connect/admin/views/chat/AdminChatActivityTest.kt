package com.talnenia.connect.admin.views.chat

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.utils.FirebaseChatHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.Backend

/** M1: the admin opens a chat from a student's message, sees it, and replies; the reply is stored and pushed to the student. */
@RunWith(RobolectricTestRunner::class)
class AdminChatActivityTest {
    private lateinit var backend: Backend
    private val chatId = "chat-admin-sara-${System.nanoTime()}"

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun studentsMessageIsShownAndTheReplyIsStoredAndPushed() {
        Prefs.putString("senderfirebaseid", "device-token-sara")
        FirebaseChatHelper.chatRef.child("messages").child(chatId).child("0")
            .setValue(mapOf("from" to "user-student", "to" to "user-admin", "message" to "Is class on tomorrow?"))
        val intent = Intent(RuntimeEnvironment.getApplication(), AdminChatActivity::class.java)
            .putExtra("toName", "Sara Student").putExtra("toId", "user-student").putExtra("chatid", chatId).putExtra("avatar", "")
        val activity = Robolectric.buildActivity(AdminChatActivity::class.java, intent).setup().get()
        val list = { activity.findViewById<RecyclerView>(ViewIds.rvChat) }
        waitUntil("the student's message") { list().adapter?.itemCount == 1 }
        assertEquals("Is class on tomorrow?", row(list(), 0).findViewById<TextView>(ViewIds.tvMessageTheirs).text.toString())

        activity.findViewById<EditText>(ViewIds.et_enter_message).setText("Yes, at 9")
        activity.findViewById<View>(ViewIds.btUpload).performClick()
        waitUntil("the reply") { list().adapter?.itemCount == 2 }
        val reply = row(list(), 1)
        assertEquals(View.VISIBLE, reply.findViewById<View>(ViewIds.llMessageMine).visibility)
        assertEquals("Yes, at 9", reply.findViewById<TextView>(ViewIds.tvMessageMine).text.toString())
        waitUntil("the push") { backend.store.all("pushes").isNotEmpty() }
        val push = backend.store.all("pushes")[0]
        assertEquals("device-token-sara", push.getAsJsonArray("to")[0].asString)
        assertEquals("Yes, at 9", push.get("body").asString)
    }

    private fun row(list: RecyclerView, position: Int): View {
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
    }
}
