/*
 * Lists the organisation's chat users from BatchViewModel in a RecyclerView and opens
 * AdminChatActivity for a tapped user. Observers for the user list, the loader and the error are
 * registered on the view's lifecycle before fetchChatUsers is called, so the first reply has
 * somewhere to go. Each list emission replaces the adapter and toggles the empty-state layout.
 * Pending requests are cleared when the view is destroyed.
 */
package com.talnenia.connect.admin.views.main.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.admin.views.chat.AdminChatActivity
import com.talnenia.connect.admin.views.chat.AdminChatPeopleAdapter
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.VideoClickListner
import com.connect.talnenia.R.id as ViewIds
import org.koin.android.ext.android.inject

/**
 * The admin home's chat tab: the organisation's students; a tap opens the chat with one of them. A chat is kept
 * under the two user ids sorted and joined by "_" (as ChatPeopleListActivity names it), which the push to the
 * student carries, sent to the token the student's app stored.
 */
class AdminChatFragment : Fragment() {

    private val batchViewModel: BatchViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_admin_chat, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(ViewIds.rvChatUsers)
        list.layoutManager = LinearLayoutManager(requireContext())
        batchViewModel.chatUsers().observe(viewLifecycleOwner) { users ->
            view.findViewById<LinearLayout>(ViewIds.llNoChatUsers).visibility = if (users.isNullOrEmpty()) View.VISIBLE else View.GONE
            // users.orEmpty() lets a null emission build an empty adapter, so the click lambda
            // below only runs for rows that exist in users.
            list.adapter = AdminChatPeopleAdapter(requireContext(), users.orEmpty(), VideoClickListner { _, position ->
                val user = users[position]
                // Stored before startActivity, so the value is in place by the time the chat
                // screen starts.
                Prefs.putString("senderfirebaseid", user.token.orEmpty()) // where AdminChatActivity sends its push
                startActivity(Intent(requireContext(), AdminChatActivity::class.java).apply {
                    putExtra("toName", user.name.orEmpty())
                    putExtra("toId", user._id.orEmpty())
                    putExtra("avatar", user.avatar)
                    // Sorting gives the same id whichever of the two users is the signed-in one:
                    // ids "b7" and "a3" give "a3_b7" either way.
                    putExtra("chatid", listOf(user._id.orEmpty(), Prefs.getString("user_id", "")).sorted().joinToString("_"))
                })
            })
        }
        batchViewModel.batchLoader().observe(viewLifecycleOwner) {
            view.findViewById<ProgressBar>(ViewIds.pbChatUsers).visibility = if (it) View.VISIBLE else View.GONE
        }
        batchViewModel.batchError().observe(viewLifecycleOwner) { utils.showError(it) }
        batchViewModel.fetchChatUsers()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This only cancels pending requests; the observers end with viewLifecycleOwner. Because
        // clear() leaves the ViewModel usable, the next fetch works when the view is rebuilt.
        batchViewModel.disposeElements()
    }
}
