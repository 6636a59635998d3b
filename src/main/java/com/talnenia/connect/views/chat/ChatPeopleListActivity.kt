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
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.follow.FollowingItem
import com.talnenia.connect.model.follow.ReqMyFollowing
import com.talnenia.connect.model.follow.RespMyFollowing
import com.talnenia.connect.retrofit.ApiUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The people the student can chat with (those the student follows); a tap opens the one chat of the two. */
class ChatPeopleListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_people_list)
        findViewById<TextView>(ViewIds.tvToolbarHeading).text = "Chat"
        findViewById<View>(ViewIds.btToolbarBack).setOnClickListener { onBackPressed() }
        val list = findViewById<RecyclerView>(ViewIds.rvChatPeople)
        list.layoutManager = LinearLayoutManager(this)
        val request = ReqMyFollowing(orgId = Prefs.getString("my_organization", ""))
        ApiUtils.getUserService().getFollowingUsers("Bearer " + Prefs.getString("token", " "), request)
            .enqueue(object : Callback<RespMyFollowing> {
                override fun onResponse(call: Call<RespMyFollowing>, response: Response<RespMyFollowing>) {
                    val people = response.body()?.following.orEmpty().filter { !it.userId.isNullOrBlank() }
                    findViewById<LinearLayout>(ViewIds.llNoChatPeople).visibility = if (people.isEmpty()) View.VISIBLE else View.GONE
                    list.adapter = Adapter(people)
                }

                override fun onFailure(call: Call<RespMyFollowing>, t: Throwable) {
                    findViewById<LinearLayout>(ViewIds.llNoChatPeople).visibility = View.VISIBLE
                }
            })
    }

    private fun openChat(person: FollowingItem) {
        val me = Prefs.getString("user_id", "")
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
            holder.itemView.setOnClickListener { openChat(people[holder.adapterPosition]) }
        }
    }
}
