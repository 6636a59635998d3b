/*
 * Loads the practice scores for the organization stored in Prefs and shows them in a vertical
 * list. onViewCreated puts the screen into its loading state and starts the request. The
 * asynchronous callback then swaps the progress bar for the list, or for the empty-state layout
 * when no rows come back. The bearer token and organization id are read again on every call, and
 * PracticeScoreAdapter renders each row.
 */
package com.talnenia.connect.views.profile

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.practice.ReqPracticeScore
import com.talnenia.connect.model.practice.RespPracticeScore
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PracticeScoreFragment : Fragment() {

    val userService: UserService = ApiUtils.getUserService()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_practice_score, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The loading state must be set before the request is queued, because only the success
        // callback reverses it.
        requireView().findViewById<ProgressBar>(ViewIds.pb_PracticeScore).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(ViewIds.rvPracticeScore).visibility = View.GONE
        callFetchPracticeScore()
    }

    fun callFetchPracticeScore(){
        // The header value is the stored token with a Bearer prefix; the second argument is what
        // Prefs returns when no token has been saved.
        val token = "Bearer " + Prefs.getString("token", " ")
        val reqPracticeScore = ReqPracticeScore()
        reqPracticeScore.orgId = Prefs.getString("my_organization", "")

        userService.fetchPracticeScore(token, reqPracticeScore).enqueue(object : Callback<List<RespPracticeScore>> {
            override fun onResponse(call: Call<List<RespPracticeScore>>, response: Response<List<RespPracticeScore>>) {
                // Non-200 responses change nothing on screen. The view check matters because the
                // callback can arrive after onDestroyView, when requireView() would throw.
                if (response.code() == 200 && view != null) {
                    requireView().findViewById<ProgressBar>(ViewIds.pb_PracticeScore).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(ViewIds.rvPracticeScore).visibility = View.VISIBLE
                    val resp: List<RespPracticeScore>? = response.body()
                    requireView().findViewById<RecyclerView>(ViewIds.rvPracticeScore).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    // An adapter is set only when both the context and the body are non-null;
                    // otherwise the list gets a null adapter and shows no rows.
                    requireView().findViewById<RecyclerView>(ViewIds.rvPracticeScore).adapter = context?.let { ctx -> resp?.let { PracticeScoreAdapter(ctx, it) } }

                    // This runs after the list was made visible, so a missing or empty body
                    // overrides that and shows the empty-state layout instead.
                    if (resp.isNullOrEmpty()){
                        requireView().findViewById<RecyclerView>(ViewIds.rvPracticeScore).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(ViewIds.ll_noPrcaticeScore).visibility = View.VISIBLE
                    }
                }
            }

            override fun onFailure(call: Call<List<RespPracticeScore>>, t: Throwable) {
                // This only logs, so after a network failure the progress bar stays visible and
                // the list stays hidden.
                Log.i("failed", "failed")
            }
        })
    }
}
