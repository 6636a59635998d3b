/*
 * Tests the templates tab of the admin notifications list against a backend started for each test.
 * Editing a template must start the composer in template-edit mode with the template's id, and
 * deleting one through its confirmation sheet must hide the list, show the empty notice and empty
 * the store's notificationTemplates. The templates helper waits until the
 * TemplateNotificationsFragment has a view before returning it, and firstRow waits for the single
 * stored template before returning its row, so both tests act on a loaded list.
 */
package com.talnenia.connect.admin.views.notification

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.views.notification.activity.AdminNotificationsListActivity
import com.talnenia.connect.admin.views.notification.activity.CreateNotificationActivity
import com.talnenia.connect.admin.views.notification.fragment.DeleteConfirmationFragment
import com.talnenia.connect.admin.views.notification.fragment.TemplateNotificationsFragment
import com.talnenia.connect.row
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Backend

/** The institute's notification templates: editing one opens the composer, deleting one removes it. */
@RunWith(RobolectricTestRunner::class)
class NotificationTemplatesJobTest {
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
     * Waits for the fragment's view rather than only the fragment, since the callers read the list
     * from requireView().
     */
    private fun templates(activity: AdminNotificationsListActivity): Fragment {
        waitUntil("the templates tab") {
            activity.supportFragmentManager.fragments.any { it is TemplateNotificationsFragment && it.view != null }
        }
        return activity.supportFragmentManager.fragments.first { it is TemplateNotificationsFragment }
    }

    private fun firstRow(list: RecyclerView): View {
        // Exactly one template is stored, so the list must reach one item before its row is used.
        waitUntil("the Holiday template") { list.adapter?.itemCount == 1 }
        return list.row(0)
    }

    @Test
    fun editingATemplateOpensTheComposerWithIt() {
        val activity = Robolectric.buildActivity(AdminNotificationsListActivity::class.java).setup().get()
        val row = firstRow(templates(activity).requireView().findViewById(ViewIds.rvNotifications))
        row.findViewById<View>(ViewIds.btnEditTemplate).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CreateNotificationActivity::class.java.name, started.component!!.className)
        // mode and request_id are the extras the composer receives; tmpl-1 is the stored
        // template's id.
        assertEquals("mode_template_edit", started.getStringExtra("mode"))
        assertEquals("tmpl-1", started.getStringExtra("request_id"))
    }

    @Test
    fun deletingATemplateRemovesItOnTheServer() {
        val activity = Robolectric.buildActivity(AdminNotificationsListActivity::class.java).setup().get()
        val tab = templates(activity)
        val list = tab.requireView().findViewById<RecyclerView>(ViewIds.rvNotifications)
        firstRow(list).findViewById<View>(ViewIds.btnDeleteTemplate).performClick()

        // The confirmation is looked for in the tab's child fragment manager, not the activity's.
        waitUntil("the confirmation") {
            tab.childFragmentManager.fragments.any { it is DeleteConfirmationFragment && it.view != null }
        }
        val sheet = tab.childFragmentManager.fragments.first { it is DeleteConfirmationFragment }
        sheet.requireView().findViewById<View>(ViewIds.btnDelete).performClick()

        // Waiting for the empty notice covers the delete and the list update; the hidden list and
        // the empty store are then checked without waiting.
        waitUntil("the empty-list notice") {
            tab.requireView().findViewById<View>(ViewIds.llNoNotifications).visibility == View.VISIBLE
        }
        assertEquals(View.GONE, list.visibility)
        assertTrue(backend.store.all("notificationTemplates").isEmpty())
    }
}
