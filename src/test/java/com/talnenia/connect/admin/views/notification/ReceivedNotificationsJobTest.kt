package com.talnenia.connect.admin.views.notification

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.AdminJobSupport
import com.talnenia.connect.admin.views.notification.activity.AdminNotificationsListActivity
import com.talnenia.connect.admin.views.notification.activity.AdminReceivedNotificationsActivity
import com.talnenia.connect.admin.views.notification.viewmodel.AdminReceivedNotificationsViewModel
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
import org.robolectric.Shadows.shadowOf
import server.Backend

/** Job: the admin's bell, the notifications the institute received, and the way on to sending one. */
@RunWith(RobolectricTestRunner::class)
class ReceivedNotificationsJobTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AdminJobSupport.start()
        StandAloneContext.loadKoinModules(listOf(module {
            definitions.add(BeanDefinition("", AdminReceivedNotificationsViewModel::class, Kind.Factory,
                definition = { AdminReceivedNotificationsViewModel() }))
        }))
    }

    @After
    fun stop() = AdminJobSupport.stop(backend)

    @Test
    fun listsTheReceivedNotificationsAndOpensSending() {
        val activity = Robolectric.buildActivity(AdminReceivedNotificationsActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(ViewIds.rvReceivedNotifications)
        AdminJobSupport.waitUntil("the received notifications") { rv.adapter?.itemCount == 1 }
        assertEquals(View.GONE, activity.findViewById<View>(ViewIds.llNoNotifications).visibility)

        activity.findViewById<View>(ViewIds.mcvSendNotification).performClick()
        assertEquals(AdminNotificationsListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
