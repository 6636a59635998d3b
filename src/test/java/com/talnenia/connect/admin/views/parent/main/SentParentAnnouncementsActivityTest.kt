package com.talnenia.connect.admin.views.parent.main

import android.os.Looper
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.repository.AdminParentRepository
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnenia.connect.admin.views.parent.main.activity.SentParentAnnouncementsActivity
import com.talnenia.connect.admin.views.parent.main.viewmodel.ParentDashboardViewModel
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.utils.Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind
import org.koin.dsl.module.module
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend

/**
 * Job A7, the announcements sent to parents: the list shows what the institute stored for parents, newest first. Starts at the
 * screen after an admin login (token from the login call; organisation, user and role in Prefs as the login screen
 * writes them); Koin holds the view model over AdminParentRepository as the app's DI module registers it.
 */
@RunWith(RobolectricTestRunner::class)
class SentParentAnnouncementsActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend.start()
        val app = RuntimeEnvironment.getApplication()
        val admin = ApiUtils.getUserService().loginUser(
            "loginviaphoneno", hashMapOf("phone" to "9000000001", "password" to "admin123")
        ).blockingGet()
        Prefs.putString("token", admin.token)
        Prefs.putString("my_organization", "org-1")
        Prefs.putString("user_id", "user-admin")
        Prefs.putInt("user_role", 2)
        val repository = AdminParentRepository()
        StandAloneContext.startKoin(listOf(module {
            definitions.add(BeanDefinition("", ParentDashboardViewModel::class, Kind.Factory, definition = { ParentDashboardViewModel(repository) }))
            definitions.add(BeanDefinition("", Utils::class, Kind.Single, definition = { Utils(app) }))
        }))
    }

    @After
    fun stop() {
        StandAloneContext.stopKoin()
        backend.stop()
    }

    private fun waitFor(condition: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun listsTheAnnouncementsSentToParents() {
        val activity = Robolectric.buildActivity(SentParentAnnouncementsActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(com.connect.talnenia.R.id.rvAnnouncements)
        waitFor { (rv.adapter?.itemCount ?: 0) > 0 }
        assertEquals(2, rv.adapter!!.itemCount)
        @Suppress("UNCHECKED_CAST") val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val row = adapter.createViewHolder(rv, 0).also { adapter.bindViewHolder(it, 0) }
        assertEquals("Winter break starts on 24 December",
            row.itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvAnnouncementDesc).text.toString())
    }
}
