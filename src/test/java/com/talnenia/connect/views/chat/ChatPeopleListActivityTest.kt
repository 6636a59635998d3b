/*
 * Follows a chat from the people list to a sent message, then reads that message back from the
 * Firebase chat tree. An accepted follow from the student to the classmate is inserted first, so
 * the list has the classmate to show. The intent started by tapping the row carries the chat id
 * that ChatActivity is built with, and the same id keys the stored messages, which is how the
 * final read finds the text. Each test runs on its own student backend, stopped afterwards.
 */
package com.talnenia.connect.views.chat

import com.talnenia.connect.AppSession
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.gson.JsonObject
import com.talnenia.connect.utils.FirebaseChatHelper
import com.talnenia.connect.AppSession.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Backend

/**
 * The student picks a classmate they follow from the chat list and sends a message; it is stored under the
 * pair's one chat and shown. Starts at the chat list with the session a student login leaves.
 */
@RunWith(RobolectricTestRunner::class)
class ChatPeopleListActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun messageToAFollowedClassmateIsStoredAndShown() {
        val follow = JsonObject()
        follow.addProperty("by", "user-student")
        follow.addProperty("to", "user-student-2")
        follow.addProperty("status", "accepted")
        backend.store.insert("follows", follow)

        val people = Robolectric.buildActivity(ChatPeopleListActivity::class.java).setup().visible().get()
        val list = people.findViewById<RecyclerView>(ViewIds.rvChatPeople)
        // Measured and laid out on each poll so rows get attached; the people list fills
        // asynchronously.
        waitUntil { list.measure(0, 0); list.layout(0, 0, 1000, 1000); list.childCount > 0 }
        assertEquals("Ravi Student", (list.getChildAt(0) as TextView).text.toString())
        list.getChildAt(0).performClick()
        val open = shadowOf(people).nextStartedActivity
        // The chat id joins the two user ids with an underscore, here user-student then
        // user-student-2.
        assertEquals("user-student_user-student-2", open.getStringExtra("chatid"))

        val chat = Robolectric.buildActivity(ChatActivity::class.java, open).setup().visible().get()
        chat.findViewById<EditText>(ViewIds.et_enter_message).setText("Notes for tomorrow?")
        chat.findViewById<android.view.View>(ViewIds.btUpload).performClick()
        val messages = chat.findViewById<RecyclerView>(ViewIds.rvChat)
        waitUntil { (messages.adapter?.itemCount ?: 0) > 0 }
        // Exactly one message: the one just sent.
        assertEquals(1, messages.adapter!!.itemCount)
        var stored: Any? = null
        // Reads child 0 under this chat id's messages once, the first message stored for the pair.
        FirebaseChatHelper.chatRef.child("messages").child("user-student_user-student-2").child("0")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                // The callback runs later on its own; stored stays null until it fires, which is
                // why the wait below polls it.
                override fun onDataChange(snapshot: DataSnapshot) { stored = snapshot.child("message").value }
                override fun onCancelled(error: DatabaseError) {}
            })
        waitUntil { stored != null }
        assertEquals("Notes for tomorrow?", stored)
    }
}
