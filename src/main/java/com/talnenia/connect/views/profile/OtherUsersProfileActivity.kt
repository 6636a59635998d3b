/*
 * Shows another user's profile, identified by the "uid" string extra in the launching intent.
 * onCreate reads that id, blanks the heading, wires the back button and calls getOtherUsers.
 * getOtherUsers sends the stored token, the organisation id and the uid through Retrofit
 * asynchronously. On a 200 response it fills avatar, name, counts, doubts, practice and challenge
 * numbers into the shared profile layout, each only when present. Unlike the own-stats screen, the
 * follower count comes from the top-level followers field, and the batch count is shown.
 */
package com.talnenia.connect.views.profile

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.squareup.picasso.Picasso
import com.talnenia.connect.model.otheruser.ReqOtherUser
import com.talnenia.connect.model.otheruser.RespOtherUser
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import kotlinx.android.synthetic.main.activity_other_users_profile.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OtherUsersProfileActivity : AppCompatActivity() {

    val userService: UserService = ApiUtils.getUserService()
    /**
     * The target user's id. onCreate sets it before getOtherUsers reads it, so getOtherUsers
     * relies on onCreate having run first.
     */
    var uid = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_users_profile)

        // The launching intent must carry a "uid" string; without it the !! throws and the
        // activity does not start.
        uid = intent.getStringExtra("uid")!!

        // The heading is cleared because this shared layout is used for someone else's profile
        // here.
        tvToolbarHeading.text = ""

        btToolbarBack.setOnClickListener { super.onBackPressed() }

        getOtherUsers()

    }

    fun getOtherUsers(){

        val token = "Bearer " + Prefs.getString("token", " ")

        val reqOtherUser = ReqOtherUser()
        reqOtherUser.orgId = Prefs.getString("my_organization","")
        // The uid from the intent selects whose data is returned, scoped to the stored
        // organisation.
        reqOtherUser.userId = uid

        val otherUserService = userService.fetchOtherUserData(token,reqOtherUser)
        otherUserService.enqueue(object : Callback<RespOtherUser>{
            override fun onFailure(call: Call<RespOtherUser>, t: Throwable) {
                // A failure is only logged; the views keep their layout defaults.
                Log.i("failed","failed")
            }

            override fun onResponse(
                call: Call<RespOtherUser>,
                response: Response<RespOtherUser>
            ) {
                if (response.code() == 200){

                    val data = response.body()!!

                    // personalData is asserted non-null here, and the name and following reads
                    // below rely on it. A blank avatar leaves profileDp with its layout image.
                    if (!data.personalData!!.avatar.isNullOrBlank()){
                        Picasso.get().load(data.personalData!!.avatar).into(profileDp)
                    }

                    if (data.personalData!!.name != null){
                        tvUserName.text = data.personalData!!.name
                    }

                    // The follower count is read from the top level of the response, not from
                    // personalData as on the own-stats screen.
                    if (data.followers != null){
                        tvFollowersCnt.text = data.followers.toString()
                    }

                    if (data.personalData!!.following != null){
                        tvFollowingCnt.text = data.personalData!!.following.toString()
                    }

                    // Fills the course count, a row the own-stats screen hides.
                    if (data.batches != null){
                        tvCourseCnt.text = data.batches.toString()
                    }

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

                }
            }
        })
    }
}
