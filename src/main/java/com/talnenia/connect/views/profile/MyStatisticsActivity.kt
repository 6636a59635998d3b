/*
 * Shows the signed-in user's own statistics on the same layout the other-user profile screen uses.
 * onCreate sets the toolbar, wires the back button and calls callFetchProfileApi. That method
 * builds a request from stored preferences and enqueues it through Retrofit, which returns the
 * result to the callback on the main thread. Only a 200 response with non-null personalData
 * updates the screen, and each field is copied only when present, so a missing field keeps the
 * layout's default text. The profile picture comes from a stored preference, not from the
 * response.
 */
package com.talnenia.connect.views.profile

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.squareup.picasso.Picasso
import com.talnenia.connect.model.profile.ReqFetchProfile
import com.talnenia.connect.model.profile.RespFetchprofile
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.activity_other_users_profile.*
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyStatisticsActivity : AppCompatActivity() {
    /**
     * by inject() is lazy, so Koin resolves this only on first access.
     */
    private val utils: Utils by inject()
    /**
     * Created when the activity is constructed, before onCreate, and used for every request this
     * screen makes.
     */
    val userService: UserService = ApiUtils.getUserService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_users_profile)

        // The layout is shared with the other-user screen, so the heading is set here at runtime.
        tvToolbarHeading.text = "My Stats"

        // Calls the superclass back handling directly, which finishes this screen as the system
        // back key would.
        btToolbarBack.setOnClickListener { super.onBackPressed() }

        // Runs on every onCreate, so a recreated activity sends a fresh request.
        callFetchProfileApi()
    }


    fun callFetchProfileApi(){

        val reqFetchProfile = ReqFetchProfile()

        // A missing token falls back to a single space, so the value sent becomes "Bearer "
        // followed by that space.
        val token = "Bearer " + Prefs.getString("token", " ")
        // Becomes an empty string when no organisation has been stored.
        reqFetchProfile.orgId = Prefs.getString("my_organization","")

        val respFetchProfileService = userService.fetchProfileDetails(token,reqFetchProfile)
        respFetchProfileService.enqueue(object : Callback<RespFetchprofile>{

            // A failed request leaves every view with its layout default.
            override fun onFailure(call: Call<RespFetchprofile>, t: Throwable) {
            }

            override fun onResponse(
                call: Call<RespFetchprofile>,
                response: Response<RespFetchprofile>
            ) {

                // Only an exact 200 is handled; any other code, including other 2xx codes, leaves
                // the screen unchanged.
                if (response.code() == 200){
                    val data = response.body()!!

                    // The doubts, practice and challenge fields are read only inside this check,
                    // so they are skipped whenever personalData is null, even if they arrived.
                    if (data.personalData != null){

                        // This screen leaves out the llBatch row, which the other-user screen
                        // keeps visible.
                        llBatch.visibility = View.GONE


                        if (data.personalData!!.name != null){
                            tvUserName.text = data.personalData!!.name
                        }

                        if (data.personalData!!.follow != null){
                            tvFollowersCnt.text = data.personalData!!.follow.toString()
                        }

                        if (data.personalData!!.following != null){
                            tvFollowingCnt.text = data.personalData!!.following.toString()
                        }

                        // The ?. chain yields null when doubts is absent, so a missing object and
                        // a missing count are treated the same way.
                        if (data.doubts?.asked != null){
                            tvAsked.text = data.doubts?.asked.toString()
                        }

                        if (data.doubts?.answered != null){
                            tvAnswered.text = data.doubts?.answered.toString()
                        }

                        if (data.practice?.practiceAttempted != null){
                            tvAttempts.text = data.practice?.practiceAttempted.toString()
                        }

                        if (data.practice?.noOfquestions != null){
                            tvQuestion.text = data.practice?.noOfquestions.toString()
                        }

                        if (data.challengeData?.challengeCreated != null){
                            tvCreated.text = data.challengeData?.challengeCreated.toString()
                        }

                        if (data.challengeData?.accepted != null){
                            tvAccepted.text = data.challengeData?.accepted.toString()
                        }


                        // The same default address serves as the preference fallback and as the
                        // else branch. A missing key already returns the default, so the else
                        // branch runs only when the stored userImage is empty or whitespace.
                        if (!Prefs.getString("userImage","https://images.example/default.png").isNullOrBlank()){
                            Picasso.get().load(Prefs.getString("userImage","https://images.example/default.png")).into(profileDp)

                        }else{
                            Picasso.get().load("https://images.example/default.png").into(profileDp)
                        }


                    }

                }

            }
        })


    }

}
