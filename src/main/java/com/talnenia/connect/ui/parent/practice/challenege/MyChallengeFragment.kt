/*
 * Lists the signed-in user's challenges for one tab and starts a challenge, or its analysis, from
 * a tapped row. callFetchMyChallengeApi sends the organization id and token from Prefs. It then
 * sorts each returned challenge's entries for the stored "user_id" into those without acceptedAt
 * and those with it, and the "type" argument decides which of the two lists the adapter shows.
 * Starting a challenge runs three steps in order: the click handler stores CHALLENGEID,
 * callInitializeAttempt sends it and stores the attempt id, and callPracticeQuestionsAPi saves the
 * questions before opening ChallengeActivity. Prefs carries the state between these steps, and the
 * failure paths restore the list through showList or showFetchFailure.
 */
package com.talnenia.connect.ui.parent.practice.challenege

import android.app.Activity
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
import butterknife.ButterKnife
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.follow.ReqInitializeChallenge
import com.talnenia.connect.model.follow.RespInitializeChallenge
import com.talnenia.connect.model.practice.PostChallengeModel
import com.talnenia.connect.model.practice.QuestionsItem
import com.talnenia.connect.model.practice.ReqChallengeDetails
import com.talnenia.connect.model.practice.ReqFetchChallenges
import com.talnenia.connect.model.practice.RespChallengeDetails
import com.talnenia.connect.model.practice.RespFetchChallenges
import com.talnenia.connect.model.practice.UserId
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.StoreList
import com.talnenia.connect.utils.VideoClickListner
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyChallengeFragment : Fragment() {
    /**
     * Tab selector read from the "type" argument. Only "challenges" and "completed" lead to an
     * adapter, and a missing argument key becomes the text "null" through toString, which matches
     * neither.
     */
    var type = ""
    val userService: UserService = ApiUtils.userService
    /**
     * Holds the challenge id that callPracticeQuestionsAPi last read from the CHALLENGEID
     * preference.
     */
    var clId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            type = arguments!!.getString("type").toString()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_my_challenge, container, false)
        ButterKnife.bind(this, view)
        // Each new view triggers a fetch, and onResume fetches again, so the list is rebuilt after
        // returning from a launched activity.
        callFetchMyChallengeApi()
        return view
    }

    fun callFetchMyChallengeApi() {
        val reqFetchChallenges = ReqFetchChallenges()
        reqFetchChallenges.orgId = Prefs.getString("my_organization", "")
        // The header is "Bearer " followed by the stored token, and it falls back to a single
        // space when no token is stored.
        val token = "Bearer " + Prefs.getString("token", " ")
        userService.fetchMyChallenges(token, reqFetchChallenges)
            .enqueue(object : Callback<List<RespFetchChallenges>> {
                override fun onResponse(
                    call: Call<List<RespFetchChallenges>>,
                    response: Response<List<RespFetchChallenges>>
                ) {
                    // A 200 fills the list; any other result hides the progress bar. The list is
                    // only touched while the fragment's view still exists.
                    if (response.code() == 200 && view != null) {
                        // The list container is shown and the progress bar hidden before any rows
                        // are built.
                        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.ll_myChallenge).visibility =
                            View.VISIBLE
                        requireView().findViewById<ProgressBar>(com.connect.talnenia.R.id.progress).visibility =
                            View.GONE
                        val list = response.body()
                        // Null or empty bodies show the empty panel here, but for the two known
                        // types the branch below sets that panel again from list1 or list2, and
                        // that setting is final.
                        if (list == null || list.isEmpty()) {
                            requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.ll_noMyChallenge).visibility =
                                View.VISIBLE
                        }
                        // A null body stops here and leaves any earlier adapter in place.
                        if (list != null) {
                            val list1: MutableList<PostChallengeModel> = ArrayList()
                            val list2: MutableList<PostChallengeModel> = ArrayList()
                            requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rvMychallenge).layoutManager =
                                LinearLayoutManager(
                                    activity
                                )
                            // For a challenge whose users are [other, me with acceptedAt set],
                            // only the second entry matches, and it yields one row in list2. The
                            // avatar and name come from that matching entry, which is the current
                            // user's own.
                            for (i in list.indices) {
                                val libraryIds = list[i].users!!
                                for (j in libraryIds.indices) {
                                    val userId: UserId = libraryIds[j]!!.userId!!
                                    // Only entries for the stored "user_id" count, so if that id
                                    // appears twice in one challenge, two rows are added.
                                    if (userId._id == Prefs.getString(
                                            "user_id",
                                            ""
                                        )
                                    ) {
                                        // Both models are created for each match, but only one is
                                        // filled and added, depending on acceptedAt.
                                        val postChallengeModel = PostChallengeModel()
                                        val postChallengeInvitationModel = PostChallengeModel()
                                        // An entry without acceptedAt goes to list1 for the
                                        // "challenges" tab, and an entry with it goes to list2 for
                                        // the "completed" tab.
                                        if (libraryIds[j]!!.acceptedAt == null) {
                                            postChallengeModel._id = list[i]._id
                                            postChallengeModel.avatar =
                                                userId.extras!!.avatar
                                            postChallengeModel.name = userId.name
                                            postChallengeModel.type = type
                                            postChallengeModel.pType =
                                                list[i].practicableType
                                            postChallengeModel.pId = list[i].practicableId
                                            list1.add(postChallengeModel)
                                        } else if (libraryIds[j]!!.acceptedAt != null) {
                                            postChallengeInvitationModel._id = list[i]._id
                                            postChallengeInvitationModel.avatar =
                                                userId.extras!!.avatar
                                            postChallengeInvitationModel.name = userId.name
                                            postChallengeInvitationModel.type = type
                                            postChallengeInvitationModel.pType =
                                                list[i].practicableType
                                            postChallengeInvitationModel.pId =
                                                list[i].practicableId
                                            list2.add(postChallengeInvitationModel)
                                        }
                                    }

                                }

                            }

                            if (type == "challenges") {

                                if (list1.isEmpty()) {
                                    requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.ll_noMyChallenge).visibility =
                                        View.VISIBLE
                                } else {
                                    requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.ll_noMyChallenge).visibility =
                                        View.GONE
                                }

                                // The callback gets an action code as firstPosition and an index
                                // into list1 as secondPosition. Codes other than 1 and 2 only hide
                                // the list and show the progress bar.
                                requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rvMychallenge).adapter =
                                    MyChallengeAdapter(
                                        activity,
                                        list1,
                                        VideoClickListner { firstPosition, secondPosition ->
                                            requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.ll_myChallenge).visibility =
                                                View.GONE
                                            requireView().findViewById<ProgressBar>(com.connect.talnenia.R.id.progress).visibility =
                                                View.VISIBLE
                                            when (firstPosition) {
                                                1 -> {
                                                    // CHALLENGEID must be written first, because
                                                    // callInitializeAttempt and callPracticeQuestionsAPi
                                                    // read the challenge id from Prefs instead of taking
                                                    // it as a parameter.
                                                    Prefs.putString(
                                                        "CHALLENGEID",
                                                        list1[secondPosition]._id
                                                    )
                                                    val pType = list1[secondPosition].pType!!
                                                    val pId = list1[secondPosition].pId!!
                                                    callInitializeAttempt(
                                                        pType,
                                                        pId
                                                    )

                                                }

                                                2 -> {
                                                    Prefs.putString(
                                                        "CHALLENGEID",
                                                        list1[secondPosition]._id
                                                    )
                                                    // ChallengeAnalysisActivity starts with no extras,
                                                    // so the only challenge id set for it is the
                                                    // CHALLENGEID preference written just above.
                                                    val intent = Intent(
                                                        activity,
                                                        ChallengeAnalysisActivity::class.java
                                                    )
                                                    startActivity(intent)
                                                }
                                            }
                                        })
                            }
                            else if (type == "completed"){

                                // The "completed" tab mirrors the branch above but uses list2, so
                                // the empty panel and the click indexes follow list2.
                                if (list2.isEmpty()){
                                    requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.ll_noMyChallenge).visibility = View.VISIBLE
                                } else {
                                    requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.ll_noMyChallenge).visibility = View.GONE
                                }

                                requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rvMychallenge).adapter = MyChallengeAdapter(activity,list2,
                                    VideoClickListner { firstPosition, secondPosition ->
                                        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.ll_myChallenge).visibility = View.GONE
                                        requireView().findViewById<ProgressBar>(com.connect.talnenia.R.id.progress).visibility = View.VISIBLE
                                        when (firstPosition) {
                                            1 -> {
                                                Prefs.putString("CHALLENGEID", list2[secondPosition]._id)
                                                val pType = list2[secondPosition].pType!!
                                                val pId = list2[secondPosition].pId!!
                                                callInitializeAttempt(pType, pId)

                                            }

                                            2 -> {
                                                Prefs.putString("CHALLENGEID", list2[secondPosition]._id)
                                                val intent = Intent(activity, ChallengeAnalysisActivity::class.java)
                                                startActivity(intent)
                                            }
                                        }
                                    })
                            }
                        }
                    } else {
                        // A non-200 reply, or a reply that arrives after the view is gone, ends
                        // here, and showFetchFailure does nothing without a view.
                        showFetchFailure()
                    }
                }

                override fun onFailure(call: Call<List<RespFetchChallenges>>, t: Throwable) {
                    showFetchFailure()
                }
            })
    }

    /**
     * Second step of starting a challenge: it sends the stored CHALLENGEID with the row's
     * practicable type and id and the organization. On 200 it stores the returned attempt id under
     * "practiceattemptid" and then asks for the questions, and any other outcome brings the list
     * back through showList.
     */
    fun callInitializeAttempt(pType: String, pId: String) {
        val reqInitializeChallenge = ReqInitializeChallenge()
        reqInitializeChallenge.challengeId = Prefs.getString("CHALLENGEID", "")
        reqInitializeChallenge.practicableType = pType
        reqInitializeChallenge.practicableId = pId
        reqInitializeChallenge.orgId = Prefs.getString("my_organization", "")
        val token = "Bearer " + Prefs.getString("token", " ")
        userService.initChallenge(token, reqInitializeChallenge)
            .enqueue(object : Callback<RespInitializeChallenge> {
                override fun onResponse(
                    call: Call<RespInitializeChallenge>,
                    response: Response<RespInitializeChallenge>
                ) {
                    if (response.code() == 200) {
                        val respInitializeChallenge: RespInitializeChallenge? = response.body()
                        Prefs.putString(
                            "practiceattemptid",
                            respInitializeChallenge!!.practiceAttemptId
                        )
                        // The questions request starts only after the attempt id is in Prefs.
                        callPracticeQuestionsAPi()

                    } else {
                        showList()
                    }
                }

                override fun onFailure(call: Call<RespInitializeChallenge>, t: Throwable) {
                    showList()
                }
            })
    }

    /**
     * Third step: it fetches the questions for the stored challenge, saves them with StoreList
     * under "ChallengeQuestions" and only then opens ChallengeActivity, so the list is stored
     * before the activity starts.
     */
    fun callPracticeQuestionsAPi() {
        val reqChallengeDetails = ReqChallengeDetails()
        // clId takes the challenge id that the click handler stored.
        clId = Prefs.getString("CHALLENGEID", "")
        reqChallengeDetails.challengeId = clId
        Prefs.putString("CHALLENGEID", clId)
        val token = "Bearer " + Prefs.getString("token", " ")
        userService.getPracticeQuestions(token, reqChallengeDetails)
            .enqueue(object : Callback<RespChallengeDetails> {
                override fun onResponse(
                    call: Call<RespChallengeDetails>,
                    response: Response<RespChallengeDetails>
                ) {
                    // The context check guards the casts to Activity below. A reply that arrives
                    // after the fragment detaches goes to showList, which returns early when there
                    // is no view.
                    if (response.code() == 200 && context != null) {
                        val challengeDetails: RespChallengeDetails? = response.body()
                        val questions: List<QuestionsItem> = challengeDetails!!.questions!!
                        StoreList.saveArrayList(
                            questions,
                            "ChallengeQuestions",
                            context as Activity
                        )
                        StoreList.getArrayList("ChallengeQuestions", context as Activity)
                        val intent = Intent(activity, ChallengeActivity::class.java)
                        startActivity(intent)
                    } else {
                        showList()
                    }
                }

                override fun onFailure(call: Call<RespChallengeDetails>, t: Throwable) {
                    showList()
                }
            })
    }

    /**
     * Undoes the click handler's hiding by showing the list and hiding the progress bar, and does
     * nothing once the view is gone.
     */
    private fun showList() {
        val root = view ?: return
        root.findViewById<LinearLayout>(com.connect.talnenia.R.id.ll_myChallenge).visibility = View.VISIBLE
        root.findViewById<ProgressBar>(com.connect.talnenia.R.id.progress).visibility = View.GONE
    }

    /**
     * A failed fetch shows the list, and it shows the empty panel only if no adapter has been set
     * yet. For example, a failed refresh in onResume after an earlier successful fetch keeps the
     * old rows and shows no empty panel.
     */
    private fun showFetchFailure() {
        val root = view ?: return
        showList()
        if (root.findViewById<RecyclerView>(com.connect.talnenia.R.id.rvMychallenge).adapter == null) {
            root.findViewById<LinearLayout>(com.connect.talnenia.R.id.ll_noMyChallenge).visibility = View.VISIBLE
        }
    }

    /**
     * Refetches each time the fragment resumes, which also resets the list and progress states
     * that a click changed.
     */
    override fun onResume() {
        super.onResume()
        callFetchMyChallengeApi()
    }
}
