package com.talnenia.connect.views.follow

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.follow.ReqFollowUser
import com.talnenia.connect.model.follow.RespFollowuser
import com.talnenia.connect.model.friends.ReqUserList
import com.talnenia.connect.model.friends.RespUserSearch
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.utils.ChapterSelectListner
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.activity_find_followers.*
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FindFollowers : AppCompatActivity() {
    val userService = ApiUtils.getUserService()
    private val utils: Utils by inject()
    lateinit var friendsAdapter: FriendsAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_followers)
        // This calls `super.onBackPressed()` directly, so any `onBackPressed` override in this
        // class is bypassed.
        btBack!!.setOnClickListener {
            super.onBackPressed()
        }

        tvSearch!!.setOnClickListener(View.OnClickListener {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
            // Search needs at least 3 characters. For example, "ab" only shows a snackbar and
            // makes no call.
            if (etSearchFriends!!.text.toString().length >= 3) {
                callSearchApi()
            } else {
                utils.showSnack("Enter atleast 3 characters",ll_find_frnds)
            }

        })

        etSearchFriends.setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
                    if (etSearchFriends!!.text.toString().length >= 3) {
                        callSearchApi()
                    } else {
                        utils.showSnack("Enter atleast 3 characters",ll_find_frnds)
                    }
                    // Only the search action is consumed; other IME actions fall through to
                    // default handling.
                    return true
                }
                return false
            }
        })
    }

    fun callSearchApi() {
        val userList = ReqUserList()
        userList.name = etSearchFriends.text.toString()
        userList.orgId = Prefs.getString("my_organization", "")
        var users: MutableList<RespUserSearch?> = mutableListOf()
        val token = "Bearer " + Prefs.getString("token", " ")


        userService.searchUser(token, userList).enqueue(object : Callback<List<RespUserSearch?>?> {
            override fun onResponse(
                call: Call<List<RespUserSearch?>?>,
                response: Response<List<RespUserSearch?>?>
            ) {
                // Non-200 responses change nothing on screen, so the previous results stay
                // visible.
                if (response.code() == 200) {
                    var usersList = response.body()
                    when {
                        // The visibility choice uses the unfiltered body, so a body holding only
                        // the current user still shows the list view.
                        usersList.isNullOrEmpty() -> {
                            lr_noFriend!!.visibility = View.VISIBLE
                            rvFriendsList!!.visibility = View.GONE
                        }
                        else -> {
                            rvFriendsList!!.visibility = View.VISIBLE
                            lr_noFriend!!.visibility = View.GONE



                        }
                    }
                    var finalUserList: MutableList<RespUserSearch?> = mutableListOf()
                    // Drops the entry whose `_id` matches the stored "user_id". A null element in
                    // the body throws here.
                    for (i in usersList!!.indices) {
                        if (usersList[i]!!._id != Prefs.getString("user_id", "")) {
                            finalUserList.add(usersList[i])
                        }
                    }
                    friendsAdapter = FriendsAdapter(
                        this@FindFollowers,
                        finalUserList,
                        ChapterSelectListner { position ->
                            // The adapter saves the row's status before the tap: 0 = followed
                            // (the tap unfollows), 2 = not followed (the tap follows). position
                            // indexes the list the adapter shows.
                            val follow = Prefs.getInt("status", 2) == 0
                            if (!follow) {
                                callUserFollowApi(finalUserList[position]!!._id.toString())
                            } else {
                                callUserUnFollowApi(finalUserList[position]!!._id.toString())
                            }

                        })
                    rvFriendsList!!.layoutManager =
                        LinearLayoutManager(this@FindFollowers, LinearLayoutManager.VERTICAL, false)

                    rvFriendsList!!.adapter = friendsAdapter
                }
            }

            override fun onFailure(call: Call<List<RespUserSearch?>?>, t: Throwable) {
                // Failure is only logged, and the current list and empty-state view are left as
                // they were.
                Log.i("failed ", "failed")

            }
        })
    }


    fun callUserFollowApi(i_d: String) {
        val reqFolloupser = ReqFollowUser()
        reqFolloupser.orgId = Prefs.getString("my_organization", "")
        reqFolloupser.to = i_d
        val token = "Bearer " + Prefs.getString("token", " ")

        userService.followUser(token, reqFolloupser).enqueue(object : Callback<RespFollowuser?> {
            override fun onResponse(
                call: Call<RespFollowuser?>,
                response: Response<RespFollowuser?>
            ) {
                // Only a 200 shows confirmation; other statuses show nothing.
                if (response.code() == 200) {
                    utils.showSnack("Request successfully sent",ll_find_frnds)
                }
            }

            override fun onFailure(call: Call<RespFollowuser?>, t: Throwable) {
                utils.showSnack("Failed to send request",ll_find_frnds)
            }
        })
    }

    /**
     * Sends the same `followUser` request as `callUserFollowApi`; only the snackbar text differs.
     */
    fun callUserUnFollowApi(i_d: String) {
        val reqFolloupser = ReqFollowUser()
        reqFolloupser.orgId = Prefs.getString("my_organization", "")
        reqFolloupser.to = i_d
        val token = "Bearer " + Prefs.getString("token", " ")
        userService.followUser(token, reqFolloupser).enqueue(object : Callback<RespFollowuser?> {
            override fun onResponse(
                call: Call<RespFollowuser?>,
                response: Response<RespFollowuser?>
            ) {
                if (response.code() == 200) {
                    utils.showSnack("User Unfollowed",ll_find_frnds)
                }
            }

            override fun onFailure(call: Call<RespFollowuser?>, t: Throwable) {
                utils.showSnack("Failed to send request",ll_find_frnds)
            }
        })
    }

}
