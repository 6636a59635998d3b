/*
 * Shows an editable pair of device limits, web and mobile, plus a lock switch, and sends the
 * edited values back through DeviceViewModel. fetchDeviceLimit starts a load, and the
 * orgDeviceLimitSuccess observer fills the switch and both counters. The counter TextViews are the
 * only place the numbers live: the plus and minus handlers, and the update button, all read and
 * parse the displayed text. After a successful update the screen calls fetchDeviceLimit again, so
 * the success observer runs once more and rewrites the counters with the values the view model
 * returns.
 */
package com.talnenia.connect.admin.views.main.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.switchmaterial.SwitchMaterial
import com.talnenia.connect.devicelock.viewmodel.DeviceViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class DeviceLimitActivity : AppCompatActivity() {

    /**
     * Koin resolves this lazily on first use; the one instance serves every observer and click
     * handler below.
     */
    private val deviceViewModel: DeviceViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_limit)

        findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = "Set Device Limit"

        findViewById<LinearLayout>(ViewIds.btAdminToolbarBack).setOnClickListener {
            super.onBackPressed()
        }

        // The load starts before the observers are attached; its outcome arrives only through
        // orgDeviceLimitSuccess or orgDeviceLimitError.
        deviceViewModel.fetchDeviceLimit()
        // When deviceAllowed is null, nothing on screen changes; web and mobile are each written
        // only when present, so a missing field leaves that counter's text untouched.
        deviceViewModel.orgDeviceLimitSuccess().observe(this, Observer {r->

           if (r.deviceAllowed != null){
               val deviceLimit = r.deviceAllowed
               findViewById<SwitchMaterial>(ViewIds.swDevicelock).isChecked = deviceLimit.lockOpted!!

               if (deviceLimit.web != null){
                   findViewById<TextView>(ViewIds.tvWebCount).text = deviceLimit.web.toString()

                   // The minus button is disabled and tinted grey at zero or below, so the buttons
                   // cannot push the count negative. For example, web = 0 disables tvWebDec, while
                   // web = 2 enables it and tints it blue.
                   if ((deviceLimit.web ?: 0) <= 0) {
                       findViewById<TextView>(ViewIds.tvWebDec).isEnabled = false
                       DrawableCompat.setTint(findViewById<TextView>(ViewIds.tvWebDec).background,ContextCompat.getColor(this,
                           R.color.greyLight))
                   } else {
                       findViewById<TextView>(ViewIds.tvWebDec).isEnabled = true
                       DrawableCompat.setTint(findViewById<TextView>(ViewIds.tvWebDec).background,ContextCompat.getColor(this,
                           R.color.mainblue))
                   }
               }

               if (deviceLimit.mobile != null){
                   findViewById<TextView>(ViewIds.tvMobCount).text = deviceLimit.mobile.toString()

                   if ((deviceLimit.mobile ?: 0) <= 0) {
                       findViewById<TextView>(ViewIds.tvMobDec).isEnabled = false
                       DrawableCompat.setTint(findViewById<TextView>(ViewIds.tvMobDec).background,ContextCompat.getColor(this,
                           R.color.greyLight))
                   } else {
                       findViewById<TextView>(ViewIds.tvMobDec).isEnabled = true
                       DrawableCompat.setTint(findViewById<TextView>(ViewIds.tvMobDec).background,ContextCompat.getColor(this,
                           R.color.mainblue))
                   }
               }
           }
        })
        // On a failed load only a toast appears, and the counters keep whatever text they already
        // show.
        deviceViewModel.orgDeviceLimitError().observe(this, Observer {
            Toast.makeText(this,"Error while fetching device limit",Toast.LENGTH_SHORT).show()
        })

        // Parses the shown mobile count, adds one and writes it back. For example, 2 becomes 3,
        // and because 3 > 0 the minus button is re-enabled.
        findViewById<TextView>(ViewIds.tvMobInc).setOnClickListener {
            var currentCount = findViewById<TextView>(ViewIds.tvMobCount).text.toString().toInt()
            findViewById<TextView>(ViewIds.tvMobCount).text = (currentCount + 1).toString()

            if ((currentCount + 1) > 0) {
                findViewById<TextView>(ViewIds.tvMobDec).isEnabled = true
                DrawableCompat.setTint(findViewById<TextView>(ViewIds.tvMobDec).background,ContextCompat.getColor(this,
                    R.color.mainblue))
            }
        }
        // Subtracts one from the shown count. When the result reaches zero (1 becomes 0), the
        // minus button is disabled, so further presses cannot go below zero.
        findViewById<TextView>(ViewIds.tvMobDec).setOnClickListener {
            var currentCount = findViewById<TextView>(ViewIds.tvMobCount).text.toString().toInt()
            findViewById<TextView>(ViewIds.tvMobCount).text = (currentCount - 1).toString()
            if ((currentCount -1) <= 0) {
                findViewById<TextView>(ViewIds.tvMobDec).isEnabled = false
                DrawableCompat.setTint(findViewById<TextView>(ViewIds.tvMobDec).background,ContextCompat.getColor(this,
                    R.color.greyLight))
            }
        }


        // Same pattern as the mobile counter, applied to tvWebCount and tvWebDec.
        findViewById<TextView>(ViewIds.tvWebInc).setOnClickListener {
            var currentCount = findViewById<TextView>(ViewIds.tvWebCount).text.toString().toInt()
            findViewById<TextView>(ViewIds.tvWebCount).text = (currentCount + 1).toString()

            if ((currentCount + 1) > 0) {
                findViewById<TextView>(ViewIds.tvWebDec).isEnabled = true
                DrawableCompat.setTint(findViewById<TextView>(ViewIds.tvWebDec).background,ContextCompat.getColor(this,
                    R.color.mainblue)
                )

            }
        }
        findViewById<TextView>(ViewIds.tvWebDec).setOnClickListener {
            var currentCount = findViewById<TextView>(ViewIds.tvWebCount).text.toString().toInt()
            findViewById<TextView>(ViewIds.tvWebCount).text = (currentCount - 1).toString()
            if ((currentCount -1) <= 0) {
                findViewById<TextView>(ViewIds.tvWebDec).isEnabled = false
                DrawableCompat.setTint(findViewById<TextView>(ViewIds.tvWebDec).background,ContextCompat.getColor(this,
                    R.color.greyLight)
                )
            }
        }

        // Parses both displayed counts and reads the switch, then passes web count, mobile count
        // and lock state in that order.
        findViewById<TextView>(ViewIds.tvUpdateLimit).setOnClickListener {
            deviceViewModel.updateUserDeviceLimit(findViewById<TextView>(ViewIds.tvWebCount).text.toString().toInt(),
                findViewById<TextView>(ViewIds.tvMobCount).text.toString().toInt(),
                findViewById<SwitchMaterial>(ViewIds.swDevicelock).isChecked)
        }

        // On success, a message is shown and the limits are reloaded, which reruns the success
        // observer above and replaces the counters with the fetched values.
        deviceViewModel.deviceLimitUpdateSuccess().observe(this, Observer {
            utils.showMessage("Device limit updated")
            deviceViewModel.fetchDeviceLimit()
        })
        // On failure, an error is shown and the edited values stay on screen, so the user can
        // retry.
        deviceViewModel.deviceLimitUpdateError().observe(this, Observer {
            utils.showError("Error updating limit")
        })

    }
}
