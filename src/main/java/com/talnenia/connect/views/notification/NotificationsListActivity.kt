/*
 * Shows the signed-in user's notifications in a vertical list fetched from the server. onCreate
 * sets up the toolbar and starts the request. Each fetch reads the auth token and organization id
 * from shared preferences and installs a new adapter when a successful response arrives. A failure
 * shows a dialog whose Retry runs the whole fetch again.
 */
package com.talnenia.connect.views.notification

import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.model.notification.RespUserNotification
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationsListActivity : AppCompatActivity() {

    /**
     * Obtained once, when the activity instance is constructed, and reused by every fetch,
     * including retries.
     */
    val userService: UserService = ApiUtils.getUserService()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications_list)

        //Fill title.
        findViewById<TextView>(ViewIds.tvToolbarHeading).text = "Notification"
        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener {
            onBackPressed()
        }

        fetchNotificationList()

    }

    fun fetchNotificationList() {
        val authHeader = "Bearer ${Prefs.getString("token", " ")}"
        val orgId = Prefs.getString("my_organization", "")
        userService.fetchUserNotifications(authHeader, orgId, 100)
            .enqueue(object : Callback<List<RespUserNotification>> {
                override fun onResponse(
                    call: Call<List<RespUserNotification>>,
                    response: Response<List<RespUserNotification>>
                ) {
                    // Only status 200 fills the list. Any other code ends here with no adapter,
                    // log or dialog, so the screen stays as it was.
                    if (response.code() == 200) {
                        val list = response.body()
                        // The layout manager and adapter are set on each successful response, so a
                        // later fetch replaces the previous list rather than adding to it.
                        findViewById<RecyclerView>(ViewIds.rvNotifications).layoutManager =
                            LinearLayoutManager(
                                this@NotificationsListActivity,
                                LinearLayoutManager.VERTICAL, false
                            )
                        findViewById<RecyclerView>(ViewIds.rvNotifications).adapter =
                            NotificationListAdapter(this@NotificationsListActivity, list!!)
                    }
                }

                // Network failures are logged and the user is offered a retry.
                override fun onFailure(call: Call<List<RespUserNotification>>, t: Throwable) {
                    Log.i("fail", "fail")
                    // The callback can arrive after the user has left the screen. A dialog can't
                    // be shown on a finishing or destroyed activity, so the method returns
                    // quietly.
                    if (isFinishing || isDestroyed) return
                    AlertDialog.Builder(this@NotificationsListActivity)
                        .setMessage("Could not load notifications. Check your connection and try again.")
                        .setPositiveButton("Retry") { _, _ -> fetchNotificationList() }
                        .setNegativeButton("Cancel", null)
                        .show()
                }

            })

    }

}
