package com.talnenia.connect.zoom

import android.content.Intent
import android.widget.TextView
import com.chirm.connect.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 73: the live-class screen, started with the extras its callers pass, binds its views through its binding. */
@RunWith(RobolectricTestRunner::class)
class ZoomCallActivityTest {
    private fun intent() = Intent(RuntimeEnvironment.getApplication(), ZoomCallActivity::class.java)

    @Test
    fun showsTheMeetingItJoins() {
        val intent = intent().putExtra("apikey", "key").putExtra("secretkey", "secret")
            .putExtra("meetingno", "81234567").putExtra("password", "pw").putExtra("zoomMeetingId", "m1")
            .putExtra("recurring", false)
        val activity = Robolectric.buildActivity(ZoomCallActivity::class.java, intent).setup().get()
        assertEquals("Joining meeting 81234567", activity.findViewById<TextView>(R.id.tvStatus).text.toString())
    }

    @Test
    fun saysSoWhenTheMeetingNumberIsMissing() {
        val activity = Robolectric.buildActivity(ZoomCallActivity::class.java, intent().putExtra("apikey", "key"))
            .setup().get()
        assertEquals("Meeting details are missing", activity.tvStatus.text.toString())
    }
}
