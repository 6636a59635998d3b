/*
 * Fetches the quiz list for the stored organization and shows it through QuizListAdapter, where a
 * tap opens that quiz's scores. ButterKnife binds the progress bar, the list and the empty-state
 * layout when the view is inflated. onViewCreated then sets the loading state and sends the
 * request. The callback replaces the loading state with either the list or the empty-state layout.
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
import butterknife.BindView
import butterknife.ButterKnife
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.score.ReqQuizList
import com.talnenia.connect.model.score.RespQuizList
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QuizListFragment : Fragment() {
    /**
     * These lateinit fields become usable only after ButterKnife.bind runs in onCreateView;
     * reading them earlier throws.
     */
    @BindView(R.id.rvQuizList) lateinit var rvQuizList: RecyclerView
    @BindView(R.id.pbquizList) lateinit var pbquizList: ProgressBar
    @BindView(R.id.ll_noQuizList) lateinit var ll_noQuizList: LinearLayout

    val userService: UserService = ApiUtils.getUserService()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_quiz_list, container, false)
        // Binding must happen here, before onViewCreated and the callback read the bound fields.
        ButterKnife.bind(this, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pbquizList.visibility = View.VISIBLE
        rvQuizList.visibility = View.GONE
        callQuizListApi()
    }

    fun callQuizListApi(){
        val token = "Bearer " + Prefs.getString("token", " ")
        val reqQuizList = ReqQuizList()
        reqQuizList.orgId = Prefs.getString("my_organization", "")

        userService.getQuizList(token, reqQuizList).enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                if (response.code() == 200) {
                    // The untyped body is serialized back to JSON and parsed with a TypeToken, so
                    // Gson produces a typed List<RespQuizList> rather than generic maps.
                    val resp: List<RespQuizList>? = Gson().fromJson(Gson().toJson(response.body()), object : TypeToken<List<RespQuizList>>() {}.type)
                    rvQuizList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    // When the context or the body is null, the list is left without an adapter.
                    rvQuizList.adapter = context?.let { ctx -> resp?.let { QuizListAdapter(ctx, it) } }
                    pbquizList.visibility = View.GONE
                    rvQuizList.visibility = View.VISIBLE

                    // This comes after the list is shown, so a null or empty result hides the list
                    // again in favour of the no-quiz layout.
                    if (resp.isNullOrEmpty()) {
                        ll_noQuizList.visibility = View.VISIBLE
                        rvQuizList.visibility = View.GONE
                    }
                }
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                // This only logs, so the loading state stays on screen after a failure.
                Log.i("failed", "failed")
            }
        })
    }
}
