/*
 * Composes a notification in create mode and first checks that sending with no audience gives a
 * toast. It then picks the one batch in the audience sheet and sends through the confirmation
 * sheet. Both sheets appear through fragment transactions, so the idle helper drains the main
 * looper before the fragment list is read. The final checks read the store: one sentNotifications
 * entry carrying the title, and userNotifications addressed only to the batch's student, after
 * which the composer must finish.
 */
package com.talnenia.connect.admin.views.notification

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.notification.activity.CreateNotificationActivity
import com.talnenia.connect.admin.views.notification.fragment.BatchCourseSelectFragment
import com.talnenia.connect.admin.views.notification.fragment.NotificationConfirmationFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Backend
import server.Store

/** Composing a push notification, ticking the batch it goes to, and sending it after the confirmation. */
@RunWith(RobolectricTestRunner::class)
class SendNotificationJobTest {
    /**
     * Assigned by signIn before each test and stopped after it.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    /**
     * Runs every task queued on the main looper so that posted fragment transactions take effect
     * before the next lookup.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aNotificationGoesToTheTickedBatchsStudents() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CreateNotificationActivity::class.java).putExtra("mode", "mode_create")
        val activity = Robolectric.buildActivity(CreateNotificationActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(ViewIds.etTitle).setText("Exam week")
        activity.findViewById<EditText>(ViewIds.etDescription).setText("Tests start on Monday")
        activity.findViewById<View>(ViewIds.btnSend).performClick()
        // With title and description filled but no batch or course picked, sending is refused with
        // this toast.
        assertEquals("Select at least one batch or course", ShadowToast.getTextOfLatestToast())

        activity.findViewById<View>(ViewIds.tvSelectAudience).performClick()
        idle()
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<BatchCourseSelectFragment>().single().requireView()
        val batches = sheet.findViewById<RecyclerView>(ViewIds.rvBatches)
        waitUntil("the institute's batches") { batches.adapter?.itemCount == 1 }
        // The RecyclerView is measured and laid out, here at 1080 by 2000, so that
        // findViewHolderForAdapterPosition can return a holder for row 0.
        batches.measure(0, 0)
        batches.layout(0, 0, 1080, 2000)
        // Ticking the one batch (not "select all") marks it for sending.
        batches.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CheckBox>(ViewIds.cbItem).isChecked = true
        sheet.findViewById<View>(ViewIds.btnProceed).performClick()
        idle()
        // After Proceed, the audience field shows the picked batch's name.
        assertEquals("Class 12 A", activity.findViewById<TextView>(ViewIds.tvSelectAudience).text.toString())

        activity.findViewById<View>(ViewIds.btnSend).performClick()
        idle()
        // The confirmation sheet has its own btnSend, separate from the composer's, and only this
        // one sends.
        activity.supportFragmentManager.fragments.filterIsInstance<NotificationConfirmationFragment>().single()
            .requireView().findViewById<View>(ViewIds.btnSend).performClick()
        waitUntil("the sent notification") { backend.store.all("sentNotifications").isNotEmpty() }
        val sent = backend.store.all("sentNotifications").single()
        assertEquals("Exam week", Store.str(sent.getAsJsonObject("dataObject"), "title"))
        // Only user-student is notified, so the notice went to that one student.
        assertEquals(listOf("user-student"), backend.store.all("userNotifications").map { Store.str(it, "userId") })
        waitUntil("the composer to close") { activity.isFinishing }
    }
}
