/*
 * Shows the signed-in user's followers. onCreate shows the spinner, sets the toolbar title and
 * back action, then calls callMyFollowersApi. That method sends the organization id from Prefs
 * with a bearer token. On a 200 it shows either the list, filled through MyFollowersAdapter, or
 * the no-followers panel.
 */
package com.talnenia.connect.views.follow

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.follow.ReqMyFollower
import com.talnenia.connect.model.follow.RespMyFollower
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.ToolbarHelper
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyFollowersActivity : AppCompatActivity() {
    val userService: UserService = ApiUtils.getUserService()
    private val toolbarHelper: ToolbarHelper by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_followers)
        // The spinner is hidden on a 200 response or on failure. On any other code it stays
        // visible.
        findViewById<ProgressBar>(ViewIds.pbFollowers).visibility=View.VISIBLE
        findViewById<TextView>(ViewIds.tvToolbarHeading).text="Followers"
        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener {
            // The toolbar back button runs the superclass's default back handling.
            super.onBackPressed()
        }
        callMyFollowersApi()
    }

    fun callMyFollowersApi() {
        var myFollowersApi : ReqMyFollower= ReqMyFollower()
        val token = "Bearer " + Prefs.getString("token", " ")
        // Organization id comes from Prefs key "my_organization" and is an empty string when
        // nothing is stored.
        myFollowersApi.orgId = Prefs.getString("my_organization","")
        val callMyFollowersApi: Call<RespMyFollower> = userService.getFollowUsers(token,myFollowersApi)
        callMyFollowersApi.enqueue(object : Callback<RespMyFollower> {
            override fun onFailure(call: Call<RespMyFollower>, t: Throwable) {
                // On failure only the spinner is hidden and a toast shown. The list and the empty
                // panel keep their layout-defined visibility.
                findViewById<ProgressBar>(ViewIds.pbFollowers).visibility=View.GONE
                Toast.makeText(this@MyFollowersActivity, "Could not load followers", Toast.LENGTH_LONG).show()
            }

            override fun onResponse(
                call: Call<RespMyFollower>,
                response: Response<RespMyFollower>
            ) {
                val statusCode = response.code()
                if (statusCode == 200) {
                    findViewById<ProgressBar>(ViewIds.pbFollowers).visibility=View.GONE
                    // A 200 response must carry a body, because body()!! throws on null.
                    val response = response.body()!!
                    // A null or empty followers list hides the RecyclerView and shows the
                    // no-followers panel. Otherwise the reverse.
                    if (response.followers.isNullOrEmpty()){
                        findViewById<RecyclerView>(ViewIds.rvMyFollowers).visibility = View.GONE
                        findViewById<LinearLayout>(ViewIds.ll_noFollowers).visibility = View.VISIBLE
                    }
                    else{
                        findViewById<RecyclerView>(ViewIds.rvMyFollowers).visibility = View.VISIBLE
                        findViewById<LinearLayout>(ViewIds.ll_noFollowers).visibility = View.GONE
                    }
                    findViewById<RecyclerView>(ViewIds.rvMyFollowers).layoutManager =
                        LinearLayoutManager(this@MyFollowersActivity, LinearLayoutManager.VERTICAL, false)
                    // An adapter is attached only for a non-null list, so an empty but non-null
                    // list still gets an adapter with zero rows.
                    if (response.followers != null) {
                        findViewById<RecyclerView>(ViewIds.rvMyFollowers).adapter = MyFollowersAdapter(this@MyFollowersActivity,response.followers!!)
                    }
                }
            }
        })
    }

}
