package com.talnenia.connect.admin.views.batch

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisation
import com.talnenia.connect.admin.views.batch.activity.BatchCreateActivity
import com.talnenia.connect.admin.views.batch.activity.BatchManageActivity
import com.talnenia.connect.admin.views.batch.activity.BatchStudentProfileActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Backend

/** The admin's batch screens: creating a batch, the batch list, its students, a student's profile and devices. Starts at the screens (see AppSession). */
@RunWith(RobolectricTestRunner::class)
class BatchJobsTest {
    private lateinit var backend: Backend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() {
        backend.stop()
    }

    @Test
    fun createdBatchIsStoredAndOpensItsManageScreen() {
        val activity = create("Class 11 B")
        pickFirstOnceOffered(activity.findViewById(R.id.clSelectCourse))
        activity.findViewById<TextView>(R.id.btnCreateBatch).performClick()

        waitUntil { activity.isFinishing }
        val batch = backend.store.first("batches", "name", "Class 11 B")
        assertNotNull(batch)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(BatchManageActivity::class.java.name, next.component!!.className)
        assertEquals(batch.get("_id").asString, next.getStringExtra("batchID"))
    }

    @Test
    fun aBatchNeedsACourse() {
        val activity = create("No course batch")
        activity.findViewById<TextView>(R.id.btnCreateBatch).performClick()

        waitUntil { true }
        assertEquals("Select at least 1 course", ShadowToast.getTextOfLatestToast())
        assertNull(backend.store.first("batches", "name", "No course batch"))
    }

    @Test
    fun manageScreenListsTheBatchStudents() {
        val batch = RespBatchesInOrganisation.Batche("batch-1", "", listOf("course-1"), null, false, true, "Class 12 A", 1)
        val intent = Intent(app, BatchManageActivity::class.java).putExtra("batchID", "batch-1").putExtra("current_batch", batch)
        val activity = Robolectric.buildActivity(BatchManageActivity::class.java, intent).setup().get()
        val list = { activity.findViewById<RecyclerView>(R.id.rvStudents) }
        waitUntil { (list()?.adapter?.itemCount ?: 0) > 0 }
        @Suppress("UNCHECKED_CAST")
        val adapter = list().adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val names = (0 until adapter.itemCount).map { i ->
            adapter.createViewHolder(list(), adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }
                .itemView.findViewById<TextView>(R.id.tvStudentTitle).text.toString()
        }
        assert("Sara Student" in names) { names }
    }

    @Test
    fun profileShowsTheStudentAndRemovesADevice() {
        val intent = Intent(app, BatchStudentProfileActivity::class.java)
            .putExtra("student_id", "user-student").putExtra("batchID", "batch-1").putExtra("user_role", 1)
        val activity = Robolectric.buildActivity(BatchStudentProfileActivity::class.java, intent).setup().get()
        val devices = { activity.findViewById<RecyclerView>(R.id.rvDevices) }
        waitUntil {
            activity.findViewById<TextView>(R.id.tvStudentName).text.toString() == "Sara Student" && devices().adapter?.itemCount == 2
        }
        @Suppress("UNCHECKED_CAST")
        val adapter = devices().adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        adapter.createViewHolder(devices(), 0).also { adapter.bindViewHolder(it, 1) }
            .itemView.findViewById<TextView>(R.id.tvDeactivate).performClick()

        waitUntil { devices().adapter?.itemCount == 1 }
        assertEquals(listOf("Web"), backend.store.where("devices", "userId", "user-student").map { it.get("deviceType").asString })
    }

    @Test
    fun registeredTabListsTheInstituteBatches() {
        val host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        host.setTheme(com.chirm.connect.R.style.AppTheme)
        host.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, com.talnenia.connect.admin.views.main.fragment.AdminBatchFragment()).commitNow()
        val list = { host.findViewById<RecyclerView>(R.id.rvBatchesRegistered) }
        waitUntil { (list()?.adapter?.itemCount ?: 0) > 0 }
        @Suppress("UNCHECKED_CAST")
        val adapter = list().adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val names = (0 until adapter.itemCount).map { i ->
            adapter.createViewHolder(list(), adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }
                .itemView.findViewById<TextView>(R.id.tvBatchTitle).text.toString()
        }
        assert("Class 12 A" in names) { names }
    }

    private fun create(name: String): BatchCreateActivity {
        val intent = Intent(app, BatchCreateActivity::class.java).putExtra("mode", "add")
        val activity = Robolectric.buildActivity(BatchCreateActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.etBatchName).setText(name)
        return activity
    }
}
