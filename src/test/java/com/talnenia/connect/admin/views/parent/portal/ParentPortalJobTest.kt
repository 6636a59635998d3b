package com.talnenia.connect.admin.views.parent.portal

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.views.parent.bulkupload.activity.AddParentManuallyActivity
import com.talnenia.connect.admin.views.parent.bulkupload.activity.BulkUploadParentsActivity
import com.talnenia.connect.admin.views.parent.main.activity.AdminParentIntroductionActivity
import com.talnenia.connect.admin.views.parent.main.activity.AdminParentTabActivity
import com.talnenia.connect.admin.views.parent.messages.activity.MessageStudentSearchActivity
import com.talnenia.connect.admin.views.parent.messages.activity.ParentMessagesActivity
import com.talnenia.connect.admin.views.parent.messages.fragment.SelectParentMessageFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend
import server.Store

/** Admin parent portal jobs A2, A8, A9, A16 and A17: onboarding, parents per batch, adding a parent, and messaging parents. */
@RunWith(RobolectricTestRunner::class)
class ParentPortalJobTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    private fun RecyclerView.laidOut() = apply { measure(0, 0); layout(0, 0, 1080, 4000) }

    @Test
    fun finishingTheWalkthroughMarksOnboardingDoneAndOpensTheHub() {
        val activity = Robolectric.buildActivity(AdminParentIntroductionActivity::class.java).setup().get()
        activity.findViewById<ViewPager2>(ViewIds.vpParentIntro).currentItem = 4
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(ViewIds.btnGetStarted).visibility)
        activity.findViewById<View>(ViewIds.btnGetStarted).performClick()

        waitUntil("the hub") { activity.isFinishing }
        assertEquals(AdminParentTabActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(Prefs.getBoolean("parent_onboarding_status", false))
        assertTrue(backend.store.first("organisations", "_id", "org-1").get("parent.onboardingStatus").asBoolean)
    }

    @Test
    fun batchesAreSearchedAndAParentIsAddedByHand() {
        val bulk = Robolectric.buildActivity(BulkUploadParentsActivity::class.java).setup().get()
        val rv = bulk.findViewById<RecyclerView>(ViewIds.rvBatches)
        waitUntil("the batches") { rv.adapter?.itemCount == 1 }
        bulk.findViewById<EditText>(ViewIds.etSearch).setText("physics")
        waitUntil("the search") { rv.adapter?.itemCount == 0 }
        bulk.findViewById<EditText>(ViewIds.etSearch).setText("12 a")
        waitUntil("the search") { rv.adapter?.itemCount == 1 }
        rv.laidOut().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(ViewIds.ivAdd).performClick()
        val add = shadowOf(bulk).nextStartedActivity
        assertEquals(AddParentManuallyActivity::class.java.name, add.component!!.className)
        assertEquals("batch-1", add.getStringExtra("batchID"))

        val intent = Intent(RuntimeEnvironment.getApplication(), AddParentManuallyActivity::class.java)
            .putExtra("student_id", "user-student").putExtra("student_name", "Sara Student")
        val activity = Robolectric.buildActivity(AddParentManuallyActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(ViewIds.etName).setText("Mira Mother")
        activity.findViewById<EditText>(ViewIds.etPhone).setText("9000000077")
        activity.findViewById<View>(ViewIds.btnAdd).performClick()
        waitUntil("the new parent") { backend.store.first("users", "phone", "9000000077") != null }
        val parent = backend.store.first("users", "phone", "9000000077")
        assertEquals("Mira Mother", Store.str(parent, "name"))
    }

    @Test
    fun aMessageIsStartedFromAStudentsParents() {
        val inbox = Robolectric.buildActivity(ParentMessagesActivity::class.java).setup().get()
        waitUntil("the inbox") { inbox.findViewById<RecyclerView>(ViewIds.rvMessages).adapter != null ||
            inbox.findViewById<View>(ViewIds.llFirstMessage).visibility == View.VISIBLE }
        inbox.findViewById<View>(ViewIds.btnSendMessage).performClick()
        val next = shadowOf(inbox).nextStartedActivity
        assertEquals(MessageStudentSearchActivity::class.java.name, next.component!!.className)

        val search = Robolectric.buildActivity(MessageStudentSearchActivity::class.java, next).setup().get()
        search.findViewById<EditText>(ViewIds.etSearch).setText("sara")
        val students = search.findViewById<RecyclerView>(ViewIds.rvStudents)
        waitUntil("the students found") { students.adapter?.itemCount == 1 }
        students.laidOut().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(ViewIds.btnView).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val sheet = search.supportFragmentManager.findFragmentByTag("SelectParent") as SelectParentMessageFragment
        val parents = sheet.requireView().findViewById<RecyclerView>(ViewIds.rvParents)
        waitUntil("the student's parents") { parents.adapter?.itemCount == 1 }
    }
}
