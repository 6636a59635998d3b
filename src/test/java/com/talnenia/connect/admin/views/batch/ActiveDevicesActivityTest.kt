package com.talnenia.connect.admin.views.batch

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
import com.talnenia.connect.admin.views.batch.activity.ActiveDevicesActivity
import com.talnenia.connect.devicelock.model.RespAllDevices
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.Backend

/**
 * The admin signs a batch's student out of one of their devices from the batch's active-devices list: the device is
 * gone on the server and the refetched list shows the student's row open with the device left. Starts at the screen
 * (see AppSession).
 */
@RunWith(RobolectricTestRunner::class)
class ActiveDevicesActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() {
        backend.stop()
    }

    @Test
    fun deactivatingADeviceRemovesItFromTheStudent() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ActiveDevicesActivity::class.java).putExtra("batchID", "batch-1")
        val activity = Robolectric.buildActivity(ActiveDevicesActivity::class.java, intent).setup().get()
        val list = { activity.findViewById<RecyclerView>(R.id.rvActiveDevices) }
        waitUntil { (list().adapter?.itemCount ?: 0) > 0 }
        val users = usersShown(list())
        val row = users.indexOfFirst { it._id == "user-student" }
        assertEquals(2, users[row].response!!.size)

        @Suppress("UNCHECKED_CAST")
        val outer = list().adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = outer.createViewHolder(list(), 0).also { outer.bindViewHolder(it, row) }
        val devices = holder.itemView.findViewById<RecyclerView>(R.id.rvDevices)
        @Suppress("UNCHECKED_CAST")
        val inner = devices.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val device = inner.createViewHolder(devices, 0).also { inner.bindViewHolder(it, 0) }
        assertEquals("Web", device.itemView.findViewById<TextView>(R.id.tvDevice).text.toString())
        device.itemView.findViewById<TextView>(R.id.tvDeactivate).performClick()

        waitUntil { usersShown(list()).getOrNull(row)?.response?.size == 1 }
        assertTrue(usersShown(list())[row].isExpanded!!)
        assertEquals(listOf("Android"), backend.store.where("devices", "userId", "user-student").map { it.get("deviceType").asString })
    }

    private fun usersShown(list: RecyclerView): List<RespAllDevices> =
        (list.adapter as com.talnenia.connect.admin.views.batch.adapter.DeviceUsersAdapter).list
}
