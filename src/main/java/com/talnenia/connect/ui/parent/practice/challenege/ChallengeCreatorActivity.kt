/*
 * Lets the user pick opponents from their followers and turns that choice into a challenge through
 * a chain of network callbacks. getMyUsers fills the list, and each row tap adds or removes a user
 * id in the shared list. The create button reads the slider and calls callStoreChallenge only when
 * that list has ids. Each later call starts only from the 200 branch of the one before it, and
 * passes its result on through the challengeId field and Prefs keys.
 */
package com.talnenia.connect.ui.parent.practice.challenege

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.google.android.material.snackbar.Snackbar
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.follow.ReqInitializeChallenge
import com.talnenia.connect.model.follow.ReqMyFollowers
import com.talnenia.connect.model.follow.ReqStoreChallenge
import com.talnenia.connect.model.follow.RespInitializeChallenge
import com.talnenia.connect.model.follow.RespMyFollowers
import com.talnenia.connect.model.follow.RespStoreChallenge
import com.talnenia.connect.model.follow.UserDetailsItem
import com.talnenia.connect.model.practice.ReqChallengeDetails
import com.talnenia.connect.model.practice.RespChallengeDetails
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.ChapterSelectListner
import com.talnenia.connect.utils.StoreList
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.views.follow.FindFollowers
import com.xw.repo.BubbleSeekBar

import org.koin.android.ext.android.inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Creates a chapter or subtopic challenge ("chtype") against the selected followers by
 * chaining three calls (store, initialize attempt, fetch questions), then opens ChallengeActivity.
 */
class ChallengeCreatorActivity : AppCompatActivity() {

    private val utils: Utils by inject()
    private val toolbarHelper: ToolbarHelper by inject()
    val userService = ApiUtils.getUserService()
    /**
     * Ids of the chosen opponents. Row taps toggle entries, so an id appears at most once, and the
     * create button requires at least one.
     */
    val list = mutableListOf<String>()
    /**
     * Rebuilt from list on every store call, so it is only the request body's copy of the
     * selection.
     */
    val uList: MutableList<UserDetailsItem> = mutableListOf()
    /**
     * Set from the store response. callInitializeAttempt and callPracticeQuestionsAPi read it, so
     * neither may run before a successful store.
     */
    var challengeId: String = ""
    /**
     * Bound to R.id.rl in onCreate and used as the anchor for the "No Opponent added" snackbar.
     */
    lateinit var relativeLayout: LinearLayout
    /**
     * Starts at 5 but is overwritten by the slider's progress on every create tap, before any
     * request is built.
     */
    var quesCount: Int = 5
    var lo: Long = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_challenge_creator)
        // Must follow setContentView, or findViewById returns null and the lateinit field holds
        // nothing usable.
        relativeLayout = findViewById(R.id.rl)
        findViewById<TextView>(com.connect.talnenia.R.id.tvBack).setOnClickListener {
            super.onBackPressed()
        }
        // Runs only here, so the followers list is fetched once, when the activity is created.
        getMyUsers()
        findViewById<TextView>(com.connect.talnenia.R.id.tvCreate).setOnClickListener {
            Log.i("progress1" , findViewById<BubbleSeekBar>(com.connect.talnenia.R.id.fluidSlider).progress.toString() )
            // The slider's integer progress becomes the question count; for example, progress 10
            // sends noq = 10 in the store request.
            quesCount = findViewById<BubbleSeekBar>(com.connect.talnenia.R.id.fluidSlider).progress

            // With no opponent toggled on, no request is sent and only the snackbar appears.
            if (list.isNotEmpty()){
                callStoreChallenge()
            }else{
                val snackbar = Snackbar
                    .make(relativeLayout, "No Opponent added", Snackbar.LENGTH_SHORT)
                snackbar.show()
            }
        }

        findViewById<RelativeLayout>(com.connect.talnenia.R.id.btFollow).setOnClickListener {
            utils.startNewActivity(this , null , FindFollowers::class.java)
        }
    }


    fun getMyUsers() {
        var reqMyFollowers = ReqMyFollowers()
        reqMyFollowers.orgId = Prefs.getString("my_organization", "")
        val token: String = "Bearer " + Prefs.getString("token", " ")
        userService.getFollowersList(token, reqMyFollowers).enqueue(object : Callback<RespMyFollowers> {
            override fun onResponse(call: Call<RespMyFollowers>, response: Response<RespMyFollowers>) {
                // Only a 200 is handled. Other codes and onFailure leave the list unset and show
                // no message.
                if (response.code() == 200) {
                    var followers = RespMyFollowers()
                    followers = response.body()!!
                    // A null or empty following list shows the no_following view in place of the
                    // list. The adapter is still attached below.
                    if (followers.following.isNullOrEmpty()) {
                        findViewById<RecyclerView>(com.connect.talnenia.R.id.rvMyFollowersList).visibility = View.GONE
                        findViewById<LinearLayout>(com.connect.talnenia.R.id.no_following).visibility = View.VISIBLE
                    } else {
                        findViewById<RecyclerView>(com.connect.talnenia.R.id.rvMyFollowersList).visibility = View.VISIBLE
                        findViewById<LinearLayout>(com.connect.talnenia.R.id.no_following).visibility = View.GONE
                    }
                    findViewById<RecyclerView>(com.connect.talnenia.R.id.rvMyFollowersList).layoutManager =
                        LinearLayoutManager(this@ChallengeCreatorActivity, LinearLayoutManager.VERTICAL, false)
                    // Toggles the selected follower in the opponent list
                    var adapter = ChallengeCreatorAdapter(this@ChallengeCreatorActivity, followers, object : ChapterSelectListner {
                        override fun click(position: Int) {
                            // The position indexes the same followers.following list the adapter
                            // was given. Tapping a row twice adds and then removes that id.
                            val userId = followers.following!![position].userId!!
                            if (list.contains(userId)) list.remove(userId) else list.add(userId)
                        }
                    })
                    findViewById<RecyclerView>(com.connect.talnenia.R.id.rvMyFollowersList).adapter = adapter
                }
            }

            override fun onFailure(call: Call<RespMyFollowers>, t: Throwable) {
            }
        })

    }

    fun callStoreChallenge() {
        val token: String = "Bearer " + Prefs.getString("token", " ")
        var reqCreateChallenge = ReqStoreChallenge()
        var list1: List<String> = mutableListOf()
        reqCreateChallenge.orgId = Prefs.getString("my_organization", "")
        reqCreateChallenge.practicableType = Prefs.getString("chtype", "Chapter")
        reqCreateChallenge.practicableId = Prefs.getString("chapter_id", "")
        reqCreateChallenge.noq = quesCount
        // Clearing first keeps repeated create taps from sending earlier opponents twice; with two
        // ids chosen, exactly two items are sent.
        uList.clear()

        // Each selected id becomes a UserDetailsItem that carries only its userId.
        for (i in list.indices) {
            var caseStudy = UserDetailsItem()
            caseStudy.userId = list[i]
            uList.add(caseStudy)
        }

        reqCreateChallenge.userDetails = uList
        userService.storeChallenge(token, reqCreateChallenge).enqueue(object : Callback<RespStoreChallenge?> {

            override fun onResponse(
                call: Call<RespStoreChallenge?>,
                response: Response<RespStoreChallenge?>
            ) {
                // Any status other than 200 ends the chain with a "No Questions found" snackbar.
                // No attempt or question call follows.
                if (response.code() == 200) {
                    var resp = response.body()!!
                    // Stored before callInitializeAttempt runs, because that method reads the
                    // field rather than taking a parameter.
                    challengeId = resp._id!!
                    callInitializeAttempt()
                } else {
                    utils.showSnack("No Questions found", findViewById(com.connect.talnenia.R.id.rl))
                }
            }

            override fun onFailure(call: Call<RespStoreChallenge?>, t: Throwable) {
                Toast.makeText(this@ChallengeCreatorActivity, "failed to create challenge", Toast.LENGTH_SHORT).show()

            }
        })

    }

    fun callInitializeAttempt() {
        var reqInitChallenge = ReqInitializeChallenge()
        reqInitChallenge.challengeId = challengeId
        // The type comes from the "chtype" preference, defaulting to "Chapter". The store call
        // reads the same preference.
        reqInitChallenge.practicableType = Prefs.getString("chtype", "Chapter")
        // The same chapter_id preference as the store request, so both calls refer to one
        // practicable item.
        reqInitChallenge.practicableId = Prefs.getString("chapter_id", "")
        reqInitChallenge.orgId = Prefs.getString("my_organization", "")
        val token = "Bearer " + Prefs.getString("token", " ")
        userService.initChallenge(token, reqInitChallenge).enqueue(object : Callback<RespInitializeChallenge?> {

            override fun onResponse(
                call: Call<RespInitializeChallenge?>,
                response: Response<RespInitializeChallenge?>
            ) {
                // A non-200 response stops the chain without any message. Only a network failure
                // shows a toast.
                if (response.code() == 200) {
                    val initAttempt = response.body()!!
                    // The attempt id is kept in Prefs under "practiceattemptid" so later screens
                    // can read it after this activity finishes.
                    Prefs.putString("practiceattemptid", initAttempt.practiceAttemptId)
                    callPracticeQuestionsAPi()
                }
            }

            override fun onFailure(call: Call<RespInitializeChallenge?>, t: Throwable) {
                Toast.makeText(this@ChallengeCreatorActivity, "failed to start challenge", Toast.LENGTH_SHORT).show()
            }
        })

    }

    fun callPracticeQuestionsAPi() {

        val requestModel = ReqChallengeDetails()
        requestModel.challengeId = challengeId
        // The challenge id is also saved in Prefs before the request, so it is there even if
        // loading the questions fails.
        Prefs.putString("CHALLENGEID" , challengeId)
        val token = "Bearer " + Prefs.getString("token", " ")
        userService.getPracticeQuestions(token, requestModel).enqueue(object : Callback<RespChallengeDetails?> {
            override fun onResponse(
                call: Call<RespChallengeDetails?>,
                response: Response<RespChallengeDetails?>
            ) {
                if (response.code() == 200) {
                    val practiceDetails = response.body()!!
                    // Questions are handed to ChallengeActivity through StoreList under the
                    // "ChallengeQuestions" key, not through the intent.
                    StoreList.saveArrayList(practiceDetails.questions!!, "ChallengeQuestions", this@ChallengeCreatorActivity)
                    StoreList.getArrayList("ChallengeQuestions", this@ChallengeCreatorActivity)
                    val intent = Intent(this@ChallengeCreatorActivity, ChallengeActivity::class.java)
                    startActivity(intent)
                    // Finishing removes the creator from the back stack, so leaving
                    // ChallengeActivity does not return to this form.
                    finish()
                }
            }

            override fun onFailure(call: Call<RespChallengeDetails?>, t: Throwable) {
                Toast.makeText(this@ChallengeCreatorActivity, "failed to load questions", Toast.LENGTH_SHORT).show()
            }
        })

    }
}
