/*
 * Acts as a routing screen, read from the "ROUTE" extra. For "PARENT" it cancels the notification
 * that opened it and hands the extras to manageRoute. Any other route value, or none, leaves this
 * activity showing its own layout. manageRoute launches the parent dashboard from the
 * "parentModule" feature module and finishes. It does so only when a "screen" extra names
 * something other than this class and the "module" extra is "parent".
 */
package com.talnenia.connect.views

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.talnenia.connect.utils.featuremodule.ModuleNavigationHelper

class RoutingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_routing)

        if(intent != null){
            when(intent.getStringExtra("ROUTE")){
                "PARENT"->{
                    // -1 is the default for a missing extra, so only a real notification id is
                    // cancelled.
                    var notId = intent.getIntExtra("notificationId", -1)
                    if(notId != -1){
                        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        notificationManager.cancel(notId)
                    }
                   manageRoute(intent.extras)

                }
            }
        }
    }

    private fun manageRoute(newBundle: Bundle? = null) {
        // Prefers the intent's own extras and uses the passed bundle only when the intent carries
        // none.
        var newIntent = intent.extras
        if (newIntent == null){
            newIntent = newBundle
        }
        // A missing screen key defaults to this class's name, which the next check treats as
        // nothing to route to.
        var screen = newIntent?.getString("screen") ?: RoutingActivity::class.java.name
        if(screen != RoutingActivity::class.java.name){
            newIntent?.let {
                when(it.getString("module")){
                    "parent"->{
                        ModuleNavigationHelper.installAndLaunchModule(this, "parentModule",
                            "com.talnenia.parentmodule.ui.dashboard.activity.ParentDashboardActivity", it)
                        // The activity finishes only after a launch is requested, so unmatched
                        // modules leave it open.
                        finish()
                    }
                }
            }

        }
    }
}
