/*
 * Shows and sends the messages of one chat kept in a Firebase Realtime Database under
 * messages/<chatId>. onCreate reads the partner and chat from intent extras, sets the header,
 * wires the send button and builds a value listener. onResume attaches that listener to the chat
 * root and onStop detaches it. Each snapshot rebuilds the message list and sets a new ChatAdapter.
 * Sending appends the message in a transaction and, when a partner push id is stored, posts a push
 * notification through the user service, while onStart and onStop record in preferences whether a
 * chat is open and with whom.
 */
package com.talnenia.connect.views.chat

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener
import com.pixplicity.easyprefs.library.Prefs
import com.squareup.picasso.Picasso
import com.talnenia.connect.model.chat.ChatModel
import com.talnenia.connect.model.notification.ReqNotification
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.FirebaseChatHelper
import com.talnenia.connect.utils.ToolbarHelper
import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayList
import org.koin.android.ext.android.inject
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChatActivity : AppCompatActivity() {


    private val toolbarHelper: ToolbarHelper by inject()
    /**
     * Current user id; together with you it is passed to the adapter so each message can be
     * matched to a side.
     */
    var me: String = ""
    var toAvatar: String = ""
    var chatId: String = ""
    var name: String = ""
    var you: String = ""
    /**
     * Rebuilt from each snapshot and handed to the adapter.
     */
    lateinit var list: MutableList<ChatModel>
    lateinit var chatList: MutableList<ChatModel>
    val userService = ApiUtils.userService
    /**
     * Built in onCreate; onResume and onStop assert it non-null, which holds because onCreate
     * always runs before them.
     */
    var postListner: ValueEventListener?=null
    var notification: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_chat)

        list = ArrayList<ChatModel>()

        me = Prefs.getString("user_id", "")

        // toName, toId and chatid are required extras, and a missing one throws here.
        name = intent.getStringExtra("toName")!!


        // avatar is optional; when it is blank or absent toAvatar stays empty, and a fixed default
        // image is loaded below instead.
        if(!intent.getStringExtra("avatar").isNullOrBlank())
        toAvatar = intent.getStringExtra("avatar")!!


        you = intent.getStringExtra("toId")!!
        chatId = intent.getStringExtra("chatid")!!
        notification = intent.getBooleanExtra("notification", false)
        chatList = ArrayList<ChatModel>()

        findViewById<TextView>(ViewIds.tvName).text = name

        if(!toAvatar.isBlank())
        Picasso.get().load(toAvatar).into(findViewById<CircleImageView>(ViewIds.imgUser))
        else
        Picasso.get().load("https://files.example/avatar.png").into(findViewById<CircleImageView>(ViewIds.imgUser))




        findViewById<ImageView>(ViewIds.btBack).setOnClickListener {
            super.onBackPressed()
        }

        // Blank or whitespace-only input sends nothing, but the keyboard is hidden either way.
        findViewById<ImageView>(ViewIds.btUpload).setOnClickListener {
            hideKeyboard(it)
            if (!findViewById<EditText>(ViewIds.et_enter_message).text.toString().isBlank()) {
                // messageId and time get the same fixed values for every message; chatId and
                // position are filled in inside the transaction.
                val model = HashMap<String, String>()
                model["from"] = me
                model["message"] = findViewById<EditText>(ViewIds.et_enter_message).text.toString()
                model["messageId"] = "msg0"
                model["time"] = "3:00"
                model["to"] = you

                var fireToken = Prefs.getString("senderfirebaseid", "")
                // The push notification goes out only when a partner push id is stored in
                // preferences.
                if (!fireToken.isNullOrBlank()) {
                    sendNotifications(findViewById<EditText>(ViewIds.et_enter_message).text.toString(), you)
                }
                // Written at the next index of what is stored when it is written, so a send before
                // the first snapshot, or at the same moment as the partner's, never overwrites a
                // message. Its chatId and position name that index: with 3 messages stored, chatId
                // "abc" gives "abc_3" and the message is stored at messages/abc/3.
                FirebaseChatHelper.chatRef.child("messages").child(chatId).runTransaction(object : Transaction.Handler {
                    // Firebase may run this more than once when the data changed concurrently, so
                    // the index is recomputed from the current child count on each run.
                    override fun doTransaction(currentData: MutableData): Transaction.Result {
                        val next = currentData.childrenCount
                        model["chatId"] = "${chatId}_$next"
                        model["position"] = "$next"
                        currentData.child("$next").value = model
                        return Transaction.success(currentData)
                    }

                    override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
                    }
                })

                // The input is cleared at once, before the transaction completes.
                findViewById<EditText>(ViewIds.et_enter_message).text.clear()
            }

        }

        // Attached to the whole chat root, so a change anywhere under it reloads this chat in
        // full.
        postListner = object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                Log.i("failed", "failed to fetch from db")
                // A cancelled read hides the spinner and shows a toast; the listener is not
                // reattached here.
                findViewById<ProgressBar>(ViewIds.progress).visibility = View.GONE
                Toast.makeText(this@ChatActivity, "Could not load messages", Toast.LENGTH_SHORT).show()
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                Log.i("success", "successfully fetched data from db")

                // Clearing first makes each snapshot replace the list rather than add to it.
                list.clear()

                if (dataSnapshot.child("messages").child(chatId).exists()) {
                    val children = dataSnapshot.child("messages").child(chatId).children
                    children.forEach {
                        val pojo = ChatModel()
                        // A missing from or to becomes the text "null" through toString, while a
                        // missing message stays null.
                        pojo.from = (it.child("from").value as String?).toString()
                        pojo.to = (it.child("to").value as String?).toString()
                        pojo.message = it.child("message").value as String?
                        list.add(pojo)
                    }

                    chatList.addAll(list)
                    val layoutManager = LinearLayoutManager(this@ChatActivity)
                    // stackFromEnd opens the view at the newest message.
                    layoutManager.stackFromEnd = true
                    findViewById<RecyclerView>(ViewIds.rvChat).layoutManager = layoutManager
                    // A new adapter is set on every change instead of notifying the existing one.
                    findViewById<RecyclerView>(ViewIds.rvChat).adapter = ChatAdapter(this@ChatActivity, list, me, you, toAvatar)
                }

                // The spinner is hidden even when the chat has no messages yet.
                findViewById<ProgressBar>(ViewIds.progress).visibility = View.GONE
            }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_chat, menu)
        return true
    }


    override fun onResume() {
        super.onResume()
        // Removing before adding keeps a single registration when onResume runs again after
        // onPause without an onStop in between.
        FirebaseChatHelper.chatRef.removeEventListener(postListner!!)
        FirebaseChatHelper.chatRef.addValueEventListener(postListner!!)
    }

    protected fun hideKeyboard(view: View) {
        val inputMethodManager = getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            view.windowToken, 0
        )
    }

    override fun onStart() {
        super.onStart()
        // While the screen is visible these entries record which partner's chat is open; onStop
        // clears both.
        Prefs.putString("senderuserid", you)
        Prefs.putBoolean(Constants.ISCHATING, true)
    }

    override fun onStop() {
        super.onStop()
        Prefs.putBoolean(Constants.ISCHATING, false)
        Prefs.putString("senderuserid", "")
        // Detaching stops updates while the screen is hidden, and onResume attaches the listener
        // again.
        FirebaseChatHelper.chatRef.removeEventListener(postListner!!)
    }

    fun sendNotifications(message: String, toId: String) {
        // The recipient list has one entry, the stored senderfirebaseid, and the request is sent
        // with receiver type device.
        var to = ArrayList<String>()
        to.add(Prefs.getString("senderfirebaseid", ""))
        var pushNotifications = ReqNotification()
        pushNotifications.body = message
        pushNotifications.to = to
        pushNotifications.title = Prefs.getString("userName", "")
        pushNotifications.recieverType = "device"
        pushNotifications.from = Prefs.getString("user_id", "")
        // field2 to field9 carry the chat id, partner avatar, sender name, sender id, sender
        // token, the fixed kind chat, organization and package name.
        pushNotifications.field2 = chatId
        pushNotifications.field3 = toAvatar
        pushNotifications.field4 = Prefs.getString("userName", "")
        pushNotifications.field5 = Prefs.getString("user_id", "")
        pushNotifications.field6 = Prefs.getString("firebase_token", "")
        pushNotifications.field7 = "chat"
        pushNotifications.field8 = Prefs.getString("my_organization", "")
        pushNotifications.field9 = applicationContext.packageName
        userService.sendPushNotifications(
            "Bearer " + Prefs.getString(
                "token",
                " "
            ), pushNotifications
        ).enqueue(
            object : Callback<ResponseBody> {
                // Neither a failure nor a response changes anything, so the message is stored
                // whether or not the notification is delivered.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                }
            }
        )

    }


}
