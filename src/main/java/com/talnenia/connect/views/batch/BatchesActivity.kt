/*
 * Shows the signed-in user's batches in a vertical list. onCreate sets the toolbar title and back
 * action, then starts an asynchronous request built from the org id and the stored user id. The
 * stored token is sent as a bearer header. A 200 response fills the RecyclerView with a
 * BatchesAdapter, and a failed request only shows a toast.
 */
package com.talnenia.connect.views.batch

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
import com.talnenia.connect.model.batch.ReqUserBatches
import com.talnenia.connect.model.batch.RespUserBatches
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BatchesActivity : AppCompatActivity() {

    val userService = ApiUtils.userService
    private val utils by inject<Utils>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batches)

        findViewById<TextView>(ViewIds.tvToolbarHeading).text = "Batches"
        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener {
            super.onBackPressed()
        }

        // The list stays empty until this asynchronous request returns, and nothing is shown while
        // it runs.
        callFetchBatchesApi()

    }

    fun callFetchBatchesApi(){
        var requserbatches = ReqUserBatches()
        requserbatches.orgId = utils.getOrgId()
        // An absent user_id is sent as an empty string.
        requserbatches.userId = Prefs.getString("user_id", "")

        // The token is read from preferences on every call, so a token stored after login is
        // picked up without restarting the screen.
        userService.fetchBatchByOrgId("Bearer " + Prefs.getString("token", " "),
            requserbatches).enqueue(object : Callback<List<RespUserBatches>> {
            // Runs only for failures to get any response, not for error status codes, and reports
            // every such failure as no batches found.
            override fun onFailure(call: Call<List<RespUserBatches>>, t: Throwable) {
                try {
                    Toast.makeText(this@BatchesActivity, "No Batches Found", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onResponse(call: Call<List<RespUserBatches>>, response: Response<List<RespUserBatches>>) {
                // Only status 200 fills the list; any other code leaves the screen unchanged and
                // shows no message.
                if (response.code() == 200) {
                    var batches = response.body()!!

                    // The layout manager and adapter are both replaced on each successful
                    // response, so calling this again rebuilds the whole list.
                    findViewById<RecyclerView>(ViewIds.rvBatchList).layoutManager = LinearLayoutManager(this@BatchesActivity, LinearLayoutManager.VERTICAL, false)
                    findViewById<RecyclerView>(ViewIds.rvBatchList).adapter = BatchesAdapter(this@BatchesActivity, batches)
                }

            }

        })
    }

}
