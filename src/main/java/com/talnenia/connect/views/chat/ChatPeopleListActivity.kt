/*
 * Builds the list in two steps: the people the student follows arrive from the user service, then
 * the Firebase chat tree is read once and each other party not yet listed is looked up and
 * appended. Both steps add to one list the adapter reads directly, and show() refreshes the empty
 * view and the adapter after each change.
 */
package com.talnenia.connect.views.chat

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.follow.FollowingItem
import com.talnenia.connect.model.follow.ReqMyFollowing
import com.talnenia.connect.model.follow.RespMyFollowing
import com.talnenia.connect.model.otheruser.ReqOtherUser
import com.talnenia.connect.model.otheruser.RespOtherUser
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.utils.FirebaseChatHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The people the student can chat with (those the student follows, then each other person who has a chat with her, such
 * as the admin who wrote); a tap opens the one chat of the two.
 */
class ChatPeopleListActivity : AppCompatActivity() {
    /**
     * Shared with the adapter; both loading steps append to it and nothing here clears it.
     */
    private val people = mutableListOf<FollowingItem>()
    private lateinit var list: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_people_list)
        findViewById<TextView>(ViewIds.tvToolbarHeading).text = "Chat"
        findViewById<View>(ViewIds.btToolbarBack).setOnClickListener { onBackPressed() }
        list = findViewById(ViewIds.rvChatPeople)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = Adapter(people)
        val request = ReqMyFollowing(orgId = Prefs.getString("my_organization", ""))
        ApiUtils.getUserService().getFollowingUsers("Bearer " + Prefs.getString("token", " "), request)
            .enqueue(object : Callback<RespMyFollowing> {
                override fun onResponse(call: Call<RespMyFollowing>, response: Response<RespMyFollowing>) {
                    // Entries without a user id are dropped, since openChat needs one to build the
                    // chat id; a missing body adds nothing.
                    people.addAll(response.body()?.following.orEmpty().filter { !it.userId.isNullOrBlank() })
                    show()
                    addCorrespondents()
                }

                // The Firebase step runs whether or not the follow list loaded, so existing chats
                // still appear when that request fails.
                override fun onFailure(call: Call<RespMyFollowing>, t: Throwable) {
                    show()
                    addCorrespondents()
                }
            })
    }

    private fun show() {
        findViewById<LinearLayout>(ViewIds.llNoChatPeople).visibility = if (people.isEmpty()) View.VISIBLE else View.GONE
        // The adapter reads this same list, so a full refresh is enough to show what was added.
        list.adapter!!.notifyDataSetChanged()
    }

    /** Adds the other person of each of the student's chats (messages/<the two ids sorted, joined by _>) not listed yet. */
    private fun addCorrespondents() {
        // My id, read from Prefs, is what each chat key is searched for.
        val me = Prefs.getString("user_id", "")
        FirebaseChatHelper.chatRef.child("messages").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(chats: DataSnapshot) {
                // A key such as a1_b2 with me as b2 splits to [a1, b2] and yields a1; keys without
                // my id are skipped, and a key whose parts all equal my id gives null and is
                // dropped. People already listed are filtered out before any lookup.
                chats.children.mapNotNull { chat -> chat.key!!.split("_").takeIf { me in it }?.firstOrNull { it != me } }
                    .filter { you -> people.none { it.userId == you } }
                    .forEach { you ->
                        ApiUtils.getUserService().fetchOtherUserData("Bearer " + Prefs.getString("token", " "),
                            ReqOtherUser(Prefs.getString("my_organization", ""), you)).enqueue(object : Callback<RespOtherUser> {
                            override fun onResponse(call: Call<RespOtherUser>, response: Response<RespOtherUser>) {
                                // A missing body or missing personal data skips this person
                                // without any message.
                                val person = response.body()?.personalData ?: return
                                // The new entry carries only the name, the avatar and the
                                // looked-up id, which is all the row and openChat read.
                                people.add(FollowingItem(FollowingItem.To(person.name, FollowingItem.To.Extras(person.avatar)), you))
                                show()
                            }

                            override fun onFailure(call: Call<RespOtherUser>, t: Throwable) {}
                        })
                    }
            }

            override fun onCancelled(error: DatabaseError) {}
        })
    }

    private fun openChat(person: FollowingItem) {
        val me = Prefs.getString("user_id", "")
        // Sorting the two ids gives both people the same chat id, e.g. me b2 and you a1 give
        // a1_b2, the form addCorrespondents splits.
        val you = person.userId!!
        startActivity(Intent(this, ChatActivity::class.java)
            .putExtra("chatid", listOf(me, you).sorted().joinToString("_"))
            .putExtra("toId", you)
            .putExtra("toName", person.to?.name ?: "")
            .putExtra("avatar", person.to?.extras?.avatar ?: ""))
    }

    private inner class Adapter(val people: List<FollowingItem>) : RecyclerView.Adapter<Adapter.Holder>() {
        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(ViewIds.tvChatPersonName)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_person, parent, false))

        override fun getItemCount() = people.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.name.text = people[position].to?.name
            // The position is read at tap time, not at bind time, so the tap uses the row's
            // current place in the list.
            holder.itemView.setOnClickListener { openChat(people[holder.adapterPosition]) }
        }
    }
}
