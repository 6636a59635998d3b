/*
 * Shows the notifications the user has received, driven entirely by an injected view model.
 * Observers for the list, the loading flag and errors are registered once in onCreate, with the
 * activity as lifecycle owner. Each onResume asks the view model to fetch again, so returning to
 * the screen refreshes it. onDestroy hands cleanup to the view model's disposeElements.
 */
package com.talnenia.connect.views.notification.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.notification.RespReceivedNotification
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.views.notification.adapter.ReceivedNotificationsAdapter
import com.talnenia.connect.views.notification.viewmodel.ReceivedNotificationsViewModel
import org.koin.android.ext.android.inject

class ReceivedNotificationsActivity : AppCompatActivity() {
    private val notificationViewModel : ReceivedNotificationsViewModel by inject()
    private val utils : Utils by inject()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_received_notifications)
        setupUI()
        setupObservers()
    }

    private fun setupUI() {
        findViewById<View>(ViewIds.admin_toolbar)
            .findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = getString(R.string.notifications)
        // The click listener is on the whole toolbar view, so a tap anywhere on it goes back.
        findViewById<View>(ViewIds.admin_toolbar).setOnClickListener {
            onBackPressed()
        }
    }

    private fun setupObservers(){
        // A null emission is treated like an empty list, so it shows the placeholder.
        notificationViewModel.receivedNotificationsList.observe(this,{
            setupRV(it ?: emptyList())
        })
        notificationViewModel.receivedNotificationLoader.observe(this,{
            // While loading, the progress bar takes the list's place. The placeholder is changed
            // only by setupRV, so it keeps its last state during a reload.
            findViewById<ProgressBar>(ViewIds.pbReceived).visibility =
                if(it)View.VISIBLE else View.GONE
            findViewById<RecyclerView>(ViewIds.rvReceivedNotifications).visibility =
                if(it) View.GONE else View.VISIBLE
        })
        notificationViewModel.receivedNotificationError.observe(this,{
            utils.showError(it)
        })
    }

    private fun setupRV(list : List<RespReceivedNotification>){
        // An empty list shows the placeholder and detaches the old adapter. A non-empty list gets
        // a new adapter.
        if(list.isEmpty()){
            ViewUtils.show(findViewById<LinearLayout>(ViewIds.llNoNotifications))
            findViewById<RecyclerView>(ViewIds.rvReceivedNotifications).adapter = null
        } else {
            ViewUtils.hide(findViewById<LinearLayout>(ViewIds.llNoNotifications))
            findViewById<RecyclerView>(ViewIds.rvReceivedNotifications).adapter =
                ReceivedNotificationsAdapter(list,this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate, so the observers above are
        // already in place when the first result arrives.
        notificationViewModel.fetchReceivedNotifications()
    }

    override fun onDestroy() {
        super.onDestroy()
        notificationViewModel.disposeElements()
    }
}
