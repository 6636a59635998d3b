/*
 * Shows the signed-in user's complaints as a vertical list and reloads them from the server each
 * time the screen resumes. onCreate sets up the toolbar back button and the add button, which
 * opens ComplainActivity. onResume calls fetchComplains, which builds the auth header and request
 * from stored preferences and sends the call asynchronously. A 200 reply goes to setRv, which
 * installs a fresh ComplainListAdapter, while any other status or a transport failure only shows a
 * short toast.
 */
package com.talnenia.connect.views.complain

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.complain.ReqFetchUserComplains
import com.talnenia.connect.model.complain.RespFetchUserComplains
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ComplainListActivity : AppCompatActivity() {
    /**
     * Created once per activity instance and reused by every fetch this screen makes.
     */
    val userService: UserService = ApiUtils.getUserService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complain_list)
        findViewById<TextView>(ViewIds.tvToolbarHeading).setText("Complaint")
        // The toolbar's back control closes this screen through the activity's default back
        // handling.
        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener {
            super.onBackPressed()
        }

        // After a new complaint is filed and the user returns here, onResume refetches, so the new
        // entry shows up without extra wiring.
        findViewById<FloatingActionButton>(ViewIds.btAddComplain).setOnClickListener {
            startActivity(Intent(this, ComplainActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in onCreate keeps the list current after returning from
        // ComplainActivity or from the background.
        fetchComplains()
    }

    /**
     * Each successful fetch replaces both the layout manager and the adapter, so the list shows
     * only the latest response and is not merged with earlier results.
     */
    fun setRv(resp: RespFetchUserComplains) {
        findViewById<RecyclerView>(ViewIds.rvComplaints).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(ViewIds.rvComplaints).adapter =
            ComplainListAdapter(this, resp)
    }

    fun fetchComplains() {
        // The server expects the stored token in a bearer authorization header.
        var token = "Bearer " + Prefs.getString("token", " ")
        var req = ReqFetchUserComplains()
        req.userId = Prefs.getString("user_id", "")

        // Retrofit on Android delivers these callbacks on the main thread, so setRv and the toasts
        // can touch views directly.
        userService.fetchUserComplains(token, req)
            .enqueue(object : Callback<RespFetchUserComplains> {
                override fun onResponse(
                    call: Call<RespFetchUserComplains>,
                    response: Response<RespFetchUserComplains>
                ) {
                    // Only status 200 counts as success, so any other code, even another 2xx,
                    // takes the toast branch.
                    if (response.code() == 200) {
                        var resp = response.body()!!
                        setRv(resp)

                    } else {
                        Toast.makeText(
                            this@ComplainListActivity,
                            "Error sending OTP",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // Reached for network or conversion errors; non-200 replies arrive through
                // onResponse instead.
                override fun onFailure(call: Call<RespFetchUserComplains>, t: Throwable) {
                    Toast.makeText(
                        this@ComplainListActivity,
                        "Failed to fetch complains",
                        Toast.LENGTH_SHORT
                    ).show()
                }

            })

    }
}
