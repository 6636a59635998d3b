/*
 * Shows the list of users returned by UserService.getFollowingUsers, or an empty-state layout when
 * that list is null or empty. onCreate shows the progress bar, sets the toolbar title and back
 * button, then calls callMyFollowingApi. That method sends the request asynchronously, and its
 * callback hides the progress bar and picks which view to show. On success a new
 * MyFollowingAdapter is attached, so each response replaces the adapter outright.
 */
package com.talnenia.connect.views.follow

import android.os.Bundle
import android.util.Log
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
import com.talnenia.connect.model.follow.ReqMyFollowing
import com.talnenia.connect.model.follow.RespMyFollowing
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils

import org.koin.android.ext.android.inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyFollowingActivity : AppCompatActivity() {

    private val utils : Utils by inject()

    /**
     * Created with the activity object, before onCreate runs, so every request from this screen
     * goes through this one instance.
     */
    val userService: UserService = ApiUtils.getUserService()
    private val toolbarHelper: ToolbarHelper by inject()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_following)

        // Stays visible until one of the callbacks below hides it.
        findViewById<ProgressBar>(ViewIds.pbFollowing).visibility=View.VISIBLE
        findViewById<TextView>(ViewIds.tvToolbarHeading).text="Following"
        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener{
            // Uses the default back behaviour, which finishes this activity.
            super.onBackPressed()
        }

        // Called last, so the views the callback looks up are already inflated.
        callMyFollowingApi()
    }

    fun callMyFollowingApi(){
        var reqMyFollowing: ReqMyFollowing= ReqMyFollowing()
        // The stored token is sent with a "Bearer " prefix as the authorization value.
        var token:String="Bearer ${Prefs.getString("token", " ")}"
        reqMyFollowing.orgId = Prefs.getString("my_organization", "")

        // enqueue returns at once, and Retrofit on Android delivers the callback on the main
        // thread, so the views below are updated directly.
        userService.getFollowingUsers(token,reqMyFollowing)
            .enqueue(object : Callback<RespMyFollowing> {
                override fun onResponse(call: Call<RespMyFollowing>, response: Response<RespMyFollowing>) {
                    // Only an HTTP 200 reaches the list-building branch; any other status code
                    // runs none of it.
                    if (response.code()==200){
                        findViewById<ProgressBar>(ViewIds.pbFollowing).visibility=View.GONE
                        // A 200 response must carry a body, or this line throws.
                        var responseApi =response.body()!!
                        // A null list and an empty list are handled the same way, so following =
                        // [] hides the RecyclerView and shows ll_noFollowing.
                        if (responseApi.following!=null && responseApi.following!!.isNotEmpty()){
                            findViewById<RecyclerView>(ViewIds.rvMyFollowing).visibility=View.VISIBLE
                            findViewById<LinearLayout>(ViewIds.ll_noFollowing).visibility=View.GONE

                        }
                        else{
                            findViewById<RecyclerView>(ViewIds.rvMyFollowing).visibility=View.GONE
                            findViewById<LinearLayout>(ViewIds.ll_noFollowing).visibility=View.VISIBLE
                        }
                        // The layout manager and adapter are set even in the empty case; a null
                        // list becomes emptyList(), which gives an item count of 0.
                        findViewById<RecyclerView>(ViewIds.rvMyFollowing).layoutManager=LinearLayoutManager(this@MyFollowingActivity,LinearLayoutManager.VERTICAL,false)
                        findViewById<RecyclerView>(ViewIds.rvMyFollowing).adapter=MyFollowingAdapter(this@MyFollowingActivity,responseApi.following ?: emptyList())
                    }
                }

                // A failed call is logged, the progress bar is hidden and the user is told.
                override fun onFailure(call: Call<RespMyFollowing>, t: Throwable) {
                    Log.i("failed","failed")
                    findViewById<ProgressBar>(ViewIds.pbFollowing).visibility=View.GONE
                    Toast.makeText(this@MyFollowingActivity,"Unable to load following list",Toast.LENGTH_SHORT).show()
                }
            })
    }

}
