/*
 * Fetches the per-subject analysis for the current quiz attempt from the server and lists it in a
 * RecyclerView. onCreate sets up the request and the result list, sets the layout and then starts
 * the call. The request is filled from Prefs with the token, the attempt id and the quiz id. Rows
 * appear only after a 200 response, when setRv attaches a SubjectAnalysisAdapter.
 */
package com.talnenia.connect.ui.parent.analysis

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.analysis.ReqSubjectAnalysis
import com.talnenia.connect.model.analysis.RespSubjectAnalysis
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SubjectAnalysis : AppCompatActivity() {
    lateinit var reqSubjectAnalysis: ReqSubjectAnalysis
    lateinit var resplist: List<RespSubjectAnalysis>
    val userService: UserService = ApiUtils.getUserService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These lateinit fields must be set before makeCallToSubjectAnalysisApi runs, because it
        // writes into the request and later replaces the list.
        reqSubjectAnalysis = ReqSubjectAnalysis("","")
        resplist = ArrayList<RespSubjectAnalysis>()
        // The layout is set before the call, so the response callback can find the RecyclerView.
        setContentView(R.layout.activity_subject_analysis)
        makeCallToSubjectAnalysisApi()
        findViewById<TextView>(ViewIds.tvToolbarHeading).setText("Subject Analysis")
        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener {
            onBackPressed()
        }

    }
      fun makeCallToSubjectAnalysisApi() {
          val token = "Bearer "+Prefs.getString("token"," ")
          // The same request object is reused, and its ids are overwritten from Prefs on each
          // call.
          reqSubjectAnalysis.attemptId = (Prefs.getString("attempt_id",""))
          reqSubjectAnalysis.quizId = (Prefs.getString("current_quiz_id",""))
          // enqueue runs the call asynchronously. Retrofit on Android delivers callbacks on the
          // main thread, so the callback can update views.
          userService.getSubjectAnalysis(token,reqSubjectAnalysis).enqueue(object : Callback<List<RespSubjectAnalysis>> {
              override fun onFailure(call: Call<List<RespSubjectAnalysis>>, t: Throwable) {
                  Toast.makeText(this@SubjectAnalysis,"failed",Toast.LENGTH_SHORT).show()
              }

              override fun onResponse(call: Call<List<RespSubjectAnalysis>>,response: Response<List<RespSubjectAnalysis>>) {
                  // Any other status is ignored, which leaves the list empty and the RecyclerView
                  // without an adapter.
                  if (response.code() == 200) {
                       resplist = response.body()!!
                      setRv()
                  }
              }


          })
      }

    /**
     * Each call attaches a fresh vertical, non-reversed layout manager and a new adapter over the
     * current resplist.
     */
    fun setRv(){
        findViewById<RecyclerView>(ViewIds.subj_rv).layoutManager = LinearLayoutManager(this,
            LinearLayoutManager.VERTICAL,false)
        findViewById<RecyclerView>(ViewIds.subj_rv).adapter = SubjectAnalysisAdapter(this,resplist)
    }
}
