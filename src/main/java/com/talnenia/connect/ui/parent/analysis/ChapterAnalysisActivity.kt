/*
 * Fetches a per-subject chapter analysis for the stored attempt and organisation and shows it as a
 * list of subjects, each with a nested chapter list. onCreate sets the layout, starts the request
 * and wires the toolbar. The list adapter is installed only in setRv, which runs from the response
 * callback after a 200 status. resplist starts empty and is replaced by the response body, so it
 * always has a value before any read.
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
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.chapteranalysismodel.ReqChapterAnalysis
import com.talnenia.connect.model.chapteranalysismodel.RespChapterAnalysis
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChapterAnalysisActivity : AppCompatActivity() {

    /**
     * This holds the subjects on screen and is replaced as a whole on success rather than changed
     * in place.
     */
    lateinit var resplist : List<RespChapterAnalysis>
    val userService: UserService = ApiUtils.getUserService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chapter_analysis)

        // Gives resplist a value before the network call returns, so reading it early does not
        // throw an uninitialised-property error.
        resplist = mutableListOf()

        // The request is asynchronous, so the toolbar below is set up before any result arrives.
        callChapterAnalysisApi()

        findViewById<TextView>(com.connect.talnenia.R.id.tvToolbarHeading).text="Chapter Analysis"

        findViewById<LinearLayout>(com.connect.talnenia.R.id.btToolbarBack).setOnClickListener{

            // The toolbar's back button behaves the same as the system back action.
            super.onBackPressed()

        }



    }

    /**
     * Installs a vertical layout manager and a new heading adapter over the current resplist. If
     * this runs again, it replaces the adapter rather than notifying the old one.
     */
    fun setRv(){

        findViewById<RecyclerView>(com.connect.talnenia.R.id.rv_chapter_analysis_heading).layoutManager =
            LinearLayoutManager(
                this@ChapterAnalysisActivity,
                LinearLayoutManager.VERTICAL,
                false
            )

        findViewById<RecyclerView>(com.connect.talnenia.R.id.rv_chapter_analysis_heading).adapter =
            ChapterAnalysisHeadingAdapter(this@ChapterAnalysisActivity, resplist)

    }


    /**
     * Builds the request from Prefs: a bearer header from "token", plus attempt_id and
     * organisation. Retrofit delivers these callbacks on the Android main thread, which lets setRv
     * and the toast work with views directly.
     */
    fun callChapterAnalysisApi() {

        val `val` = "Bearer " + Prefs.getString("token", " ")
        val postmap =
            ReqChapterAnalysis()
        postmap.attemptId = Prefs.getString("attempt_id", "")
        postmap.orgId = Prefs.getString("organisation", "")

        val call: Call<List<RespChapterAnalysis?>?> = userService.getChapterAnalysis(`val`, postmap)

        call.enqueue(object : Callback<List<RespChapterAnalysis?>?> {

            override fun onResponse(
                call: Call<List<RespChapterAnalysis?>?>,
                response: Response<List<RespChapterAnalysis?>?>
            ) {

                // Only status 200 updates the list. Any other code leaves the screen unchanged
                // with no message, while onFailure, for network or conversion errors, shows a
                // short toast.
                if (response.code() == 200) {

                    resplist = response.body()!! as List<RespChapterAnalysis>

                    setRv()
                }



            }

            override fun onFailure(call: Call<List<RespChapterAnalysis?>?>, t: Throwable) {

                Toast.makeText(this@ChapterAnalysisActivity, "failed", Toast.LENGTH_SHORT).show()

            }
        })
    }


}
