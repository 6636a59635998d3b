/*
 * Shows the user's pending follow requests and lets them accept one, open FindFollowers, or share
 * an invite link. onCreate sets up the toolbar and buttons, then calls callPendingRequestApi,
 * which fetches the list asynchronously and fills the RecyclerView. Tapping a row calls
 * callAcceptRequestApi with that request's id. A 200 reply to the accept calls
 * callPendingRequestApi again, so the list is refetched from the server. Both calls read the saved
 * token from Prefs and send it as a Bearer header.
 */
package com.talnenia.connect.views.follow

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.follow.ItemFollowing
import com.talnenia.connect.model.follow.ReqAccept
import com.talnenia.connect.model.follow.ReqPending
import com.talnenia.connect.model.follow.RespAccept
import com.talnenia.connect.model.follow.RespPending
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.ChapterSelectListner
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils

import org.koin.android.ext.android.inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyPendingRequestActivity : AppCompatActivity() {

    /**
     * Assigned in init, which runs before onCreate, so it is ready before either API call runs.
     */
    val userService: UserService

    /**
     * Koin supplies these lazily, on first access.
     */
    private val utils: Utils by inject()
    private val toolbarHelper: ToolbarHelper by inject()

    init {
        userService = ApiUtils.getUserService()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_pending_request)

        findViewById<TextView>(ViewIds.tvToolbarHeading).text = "Follow Request"
        // The toolbar's back arrow runs the default back handling.
        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener {
            super.onBackPressed()
        }

        findViewById<RelativeLayout>(ViewIds.btFollow).setOnClickListener {
            utils.startNewActivity(this, null, FindFollowers::class.java)
        }
        findViewById<RelativeLayout>(ViewIds.btInvite).setOnClickListener {
            sendInviteLink()
        }

        // The list is fetched again each time the activity is created.
        callPendingRequestApi()

    }

    fun callPendingRequestApi() {
        val reqPending = ReqPending()
        reqPending.orgId = Prefs.getString("my_organization", "")

        // If no token is stored, the " " default produces "Bearer  ", which has two spaces.
        val token = "Bearer " + Prefs.getString("token", " ")
        userService.getPendingUser(token, reqPending)
            .enqueue(object: Callback<RespPending> {
                override fun onResponse(
                    call: Call<RespPending>,
                    response: Response<RespPending>
                ) {
                    // Only an exact 200 is handled. Any other code, such as 401, leaves the screen
                    // unchanged and shows no message.
                    if (response.code() == 200) {
                        val resPendingList = response.body()!!
                        // A null or empty list shows the empty-state layout and hides the
                        // RecyclerView. An adapter is still set below in both cases.
                        if(resPendingList.following.isNullOrEmpty()) {
                            findViewById<LinearLayout>(ViewIds.no_frnd_request).visibility = View.VISIBLE
                            findViewById<RecyclerView>(ViewIds.rvPendingList).visibility = View.GONE
                        } else {
                            findViewById<LinearLayout>(ViewIds.no_frnd_request).visibility = View.GONE
                            findViewById<RecyclerView>(ViewIds.rvPendingList).visibility = View.VISIBLE
                        }

                        findViewById<RecyclerView>(ViewIds.rvPendingList).layoutManager = LinearLayoutManager(this@MyPendingRequestActivity, LinearLayoutManager.VERTICAL, false)
                        // Each reload installs a new adapter. Its listener captures this
                        // response's list, so a clicked position indexes the same list that the
                        // adapter displays.
                        findViewById<RecyclerView>(ViewIds.rvPendingList).adapter =  MyPendingRequestAdapter(this@MyPendingRequestActivity, resPendingList.following,
                            object : ChapterSelectListner {
                                // Accepts the follow request of the selected item
                                override fun click(position: Int) {
                                    // If following is null, there is no item to accept, so the
                                    // click is ignored.
                                    val item: ItemFollowing = resPendingList.following?.get(position) ?: return
                                    callAcceptRequestApi(item.id.toString())
                                }
                            })

                    }
                }

                // Only transport failures reach here. Non-200 replies go to onResponse.
                override fun onFailure(call: Call<RespPending>, t: Throwable) {
                    utils.showSnack("Could not load requests", findViewById<LinearLayout>(ViewIds.outer_lay))
                }

            })

    }

    /**
     * Accepts one follow request. The id comes from ItemFollowing.id converted to a string.
     */
    fun callAcceptRequestApi(id: String) {
        val reqAccept = ReqAccept()
        reqAccept.followRequestId = id

        val token = "Bearer " + Prefs.getString("token", " ")
        userService.acceptUser(token, reqAccept)
            .enqueue(object: Callback<RespAccept> {
                override fun onResponse(
                    call: Call<RespAccept>,
                    response: Response<RespAccept>
                ) {
                    if (response.code() == 200) {
                        // The refetch is asynchronous, so the snackbar appears before the updated
                        // list arrives.
                        callPendingRequestApi()
                        utils.showSnack("Request Accepted", findViewById<LinearLayout>(ViewIds.outer_lay))
                    }
                }

                override fun onFailure(call: Call<RespAccept>, t: Throwable) {
                    utils.showSnack("Could not accept request", findViewById<LinearLayout>(ViewIds.outer_lay))
                }

            })

    }

    /**
     * Sends a text/plain share message. It holds a recommendation line, a blank line, the store
     * link and two trailing newlines.
     */
    fun sendInviteLink() {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "My application name")
            var shareMessage = "\nLet me recommend you this application\n\n"
            shareMessage =
                shareMessage + "https://play.google.com/store/apps/details?id=com.example.app"
            shareMessage = shareMessage + "\n\n"
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            // The chooser lets the user pick the app that receives the share.
            startActivity(Intent.createChooser(shareIntent, "choose one"))
        } catch (e: Exception) {

        }

    }
}
