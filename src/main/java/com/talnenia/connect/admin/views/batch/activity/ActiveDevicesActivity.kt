/*
 * Shows the devices of one batch in a list and refreshes that list after a device is removed.
 * onCreate starts a fetch for the batch ID from the intent. Each list the view model emits then
 * replaces the RecyclerView's adapter, and the row at position is expanded first when one is set.
 * A removal success shows a toast and fetches again, which runs the same list observer.
 */
package com.talnenia.connect.admin.views.batch.activity

import android.os.Bundle
import android.widget.TextView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.views.batch.adapter.DeviceUsersAdapter
import com.talnenia.connect.devicelock.viewmodel.DeviceViewModel
import org.koin.android.ext.android.inject

class ActiveDevicesActivity : AppCompatActivity() {

    internal val deviceViewModel: DeviceViewModel by inject()
    var batchId: String = ""
    var position = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_active_devices)

        // The intent must carry batchID, or the !! throws and the screen never opens.
        batchId = intent.getStringExtra("batchID")!!

        findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = "Active Devices"
        findViewById<LinearLayout>(ViewIds.btAdminToolbarBack).setOnClickListener { super.onBackPressed() }

        deviceViewModel.fetchAllDevices(batchId)
        deviceViewModel.fetchAllDevicesSuccess().observe(this) { allRespAllDevices ->
            findViewById<RecyclerView>(ViewIds.rvActiveDevices).layoutManager = LinearLayoutManager(this)
            // position stays -1 unless it is set from outside, so by default no row starts
            // expanded.
            if (position != -1) {
                if (allRespAllDevices.isNotEmpty()) {
                    allRespAllDevices[position].isExpanded = true
                }
            }
            findViewById<RecyclerView>(ViewIds.rvActiveDevices).adapter = DeviceUsersAdapter(
                this,
                allRespAllDevices,
                ActiveDevicesEventListeners(this, allRespAllDevices)
            )
        }
        deviceViewModel.removeDeviceSuccess().observe(this) { respRemoveDevice ->
            Toast.makeText(this, "Device removed successfully", Toast.LENGTH_SHORT).show()
            // Fetching again makes the list observer run, and it builds a fresh adapter for the
            // new list.
            deviceViewModel.fetchAllDevices(batchId)
        }
    }
}
