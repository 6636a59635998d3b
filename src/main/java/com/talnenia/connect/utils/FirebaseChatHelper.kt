package com.talnenia.connect.utils

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

/** The realtime database the chat screens read and write (messages/<chat id>/<index>). */
object FirebaseChatHelper {
    val chatRef: DatabaseReference get() = FirebaseDatabase.getInstance().reference
}
