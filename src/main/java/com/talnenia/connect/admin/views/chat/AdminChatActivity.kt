/*
 * Shows one chat conversation kept in Firebase Realtime Database and sends new messages into it.
 * onCreate reads the partner and chat id from the intent, fills the header, wires the send button
 * and builds a ValueEventListener. onResume attaches that listener to FirebaseChatHelper.chatRef
 * and onStop detaches it, so updates arrive only while the screen is started. Each update rebuilds
 * the message list from messages/<chatId> and installs a fresh ChatAdapter. A send appends the
 * message through a transaction and, when a receiver device id is stored in Prefs, posts a push
 * notification through UserService.
 */
package com.talnenia.connect.admin.views.chat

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
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.FirebaseChatHelper
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.views.chat.ChatAdapter
import de.hdodenhof.circleimageview.CircleImageView
import okhttp3.ResponseBody
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdminChatActivity : AppCompatActivity() {
    /**
     * Holds only the messages of the latest snapshot: it is cleared on every onDataChange and then
     * handed to the new ChatAdapter.
     */
    lateinit var list: MutableList<com.talnenia.connect.model.chat.ChatModel>
    /**
     * Created at the end of onCreate, which runs before onResume and onStop, so the casts and the
     * !! in those methods find it set.
     */
    var postListner: ValueEventListener? = null
    /**
     * Current user's id from Prefs "user_id", or "" when none is stored; it becomes the "from" of
     * sent messages.
     */
    var me = ""
    var you = ""
    var chatId = ""
    var name = ""
    var toAvatar = ""
    lateinit var chatList: MutableList<com.talnenia.connect.model.chat.ChatModel>
    var notification = false
    private val toolbarHelper: ToolbarHelper by inject()
    val userService: UserService = ApiUtils.getUserService()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        list = ArrayList<com.talnenia.connect.model.chat.ChatModel>()
        me = Prefs.getString("user_id", "")
        // The "toName", "toId" and "chatid" extras are required: if any one is missing, the !!
        // throws and the screen fails to open.
        name = intent.getStringExtra("toName")!!
        val to_avatar: String? = intent.getStringExtra("avatar")
        // A null or blank avatar leaves toAvatar as "", which makes the header load the default
        // image instead.
        if (to_avatar.isNullOrBlank().not()) {
            toAvatar = to_avatar.toString()
        }
        you = intent.getStringExtra("toId")!!
        chatId = intent.getStringExtra("chatid")!!
        notification = intent.getBooleanExtra("notification",false)
        chatList = ArrayList<com.talnenia.connect.model.chat.ChatModel>()

        findViewById<TextView>(com.connect.talnenia.R.id.tvName).text = name
        if (toAvatar.isBlank().not()!!){
            Picasso.get().load(toAvatar).into(findViewById<CircleImageView>(com.connect.talnenia.R.id.imgUser))
        }else{
            Picasso.get().load("https://files.example/1553536502721.png").into(findViewById<CircleImageView>(com.connect.talnenia.R.id.imgUser))
        }

        // The back icon behaves like the system back button.
        findViewById<ImageView>(com.connect.talnenia.R.id.btBack).setOnClickListener {
            super.onBackPressed()
        }
        findViewById<ImageView>(com.connect.talnenia.R.id.btUpload).setOnClickListener {
            hideKeyboard(it)
            // Empty or whitespace-only input sends nothing and leaves the field unchanged.
            if (findViewById<EditText>(com.connect.talnenia.R.id.et_enter_message).text.toString().isBlank().not()) {
                val map: MutableMap<String, String> = HashMap()
                map["from"] = me
                map["message"] = findViewById<EditText>(com.connect.talnenia.R.id.et_enter_message).text.toString()
                map["messageId"] = "msg0"
                map["time"] = "3:00"
                map["to"] = you
                // Push a notification only when the receiver's device id is known
                var firebaseId = Prefs.getString("senderfirebaseid","")
                if (firebaseId.isNullOrBlank()==false){
                    sendNotifications(findViewById<EditText>(com.connect.talnenia.R.id.et_enter_message).text.toString(),you)
                }

                // The message is written at the next index of what is stored when it is written,
                // so a send before the first snapshot, or at the same moment as the partner's, never
                // overwrites a message. Its chatId and position name that index: with 3 messages
                // stored, chatId "abc" gives "abc_3" and position "3".
                FirebaseChatHelper.chatRef
                        .child("messages")
                        .child(chatId)
                        .runTransaction(object : Transaction.Handler {
                            override fun doTransaction(currentData: MutableData): Transaction.Result {
                                // Firebase may call this more than once, first with cached data,
                                // then again if the server holds different data. Each call
                                // recomputes next, so the committed index matches the server's
                                // count.
                                val next = currentData.childrenCount
                                map["chatId"] = chatId + "_$next"
                                map["position"] = "$next"
                                currentData.child(next.toString()).value = map
                                return Transaction.success(currentData)
                            }

                            // The outcome is ignored, so a failed or aborted write shows the user
                            // nothing.
                            override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
                            }
                        })
                // The text is already copied into map, so clearing the field here does not change
                // what the transaction writes.
                findViewById<EditText>(com.connect.talnenia.R.id.et_enter_message).text.clear()
            }
        }
        // Listens on the whole chatRef node, so any change under it triggers a rebuild, and the
        // messages are read from messages/<chatId> of that snapshot.
        postListner = object : ValueEventListener {
            // The messages already shown are kept; only the spinner is hidden and a toast is
            // shown.
            override fun onCancelled(databaseError: DatabaseError) {
                Log.i("failed", "failed to fetch from db")
                findViewById<ProgressBar>(com.connect.talnenia.R.id.progress).visibility = View.GONE
                Toast.makeText(this@AdminChatActivity, "Could not load messages", Toast.LENGTH_SHORT).show()
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Rebuild the message list of this chat and show it
                Log.i("success", "successfully fetched data from db")
                list.clear()
                // When the chat has no messages yet, no adapter is installed and only the spinner
                // is hidden.
                if (dataSnapshot.child("messages").child(chatId).exists()) {
                    for (snapshot in dataSnapshot.child("messages").child(chatId).children) {
                        val model = com.talnenia.connect.model.chat.ChatModel()
                        // A missing "from" or "to" becomes the text "null" through toString(),
                        // while a missing message stays null.
                        model.from = (snapshot.child("from").value as String?).toString()
                        model.to = (snapshot.child("to").value as String?).toString()
                        model.message = snapshot.child("message").value as String?
                        list.add(model)
                    }
                    chatList.addAll(list)

                    // A new layout manager and adapter are set on every update; stackFromEnd keeps
                    // the list anchored at its last, newest message.
                    val linearLayoutManager = LinearLayoutManager(this@AdminChatActivity)
                    linearLayoutManager.stackFromEnd = true
                    findViewById<RecyclerView>(com.connect.talnenia.R.id.rvChat).layoutManager = linearLayoutManager
                    findViewById<RecyclerView>(com.connect.talnenia.R.id.rvChat).adapter = ChatAdapter(
                            this@AdminChatActivity,
                            list,
                            me,
                            you,
                            toAvatar)
                }
                findViewById<ProgressBar>(com.connect.talnenia.R.id.progress).visibility = View.GONE
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true makes the inflated menu show.
        menuInflater.inflate(R.menu.menu_chat, menu)
        return true
    }

    override fun onResume() {
        super.onResume()
        // Removing before adding means onResume after a pause without onStop leaves the listener
        // registered once, not twice.
        FirebaseChatHelper.chatRef.removeEventListener(postListner as ValueEventListener)
        FirebaseChatHelper.chatRef.addValueEventListener(postListner as ValueEventListener)
    }

    protected fun hideKeyboard(view: View) {
        val inputMethodManager: InputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The flag 0 hides the keyboard whether it was opened explicitly or implicitly.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onStart() {
        super.onStart()
        // Stores the partner id and the chatting flag in Prefs while the screen is started; onStop
        // resets both.
        Prefs.putString("senderuserid",you)
        Prefs.putBoolean(Constants.ISCHATING,true)
    }

    override fun onStop() {
        super.onStop()
        Prefs.putBoolean(Constants.ISCHATING,false)
        Prefs.putString("senderuserid","")
        FirebaseChatHelper.chatRef.removeEventListener(postListner!!)
    }

    /**
     * Builds a push request to the single device token from Prefs "senderfirebaseid". The title
     * and field4 carry the sender's stored name, field5 the sender's id, field2 this chat and
     * field3 the partner's avatar.
     */
    fun sendNotifications(message:String,toId:String) {
        var listt = ArrayList<String>()
        val token = Prefs.getString("senderfirebaseid","")
        listt.add(token)
        val request = ReqNotification()
        request.body = message
        request.to = listt
        request.title = Prefs.getString("userName", "")
        request.recieverType = "device"
        request.from = Prefs.getString("user_id", "")
        request.field2 = chatId
        request.field3 = toAvatar
        request.field4 = Prefs.getString("userName", "")
        request.field5 = Prefs.getString("user_id", "")
        request.field6 = Prefs.getString("firebase_token", "")
        request.field7 = "chat"
        request.field8 = Prefs.getString("my_organization", "")
        request.field9 = applicationContext.packageName

        // With no stored token the default " " makes the header "Bearer " followed by a single
        // space.
        val headerBearer = "Bearer "+Prefs.getString("token", " ")

        val call = userService.sendPushNotifications(headerBearer, request)
        // The request is fire-and-forget: both callbacks are empty, so neither success nor failure
        // is reported.
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }
        })
    }

}
