/*
 * Exercises the admin's leads screens under Robolectric against a local backend that is seeded
 * with one lead. openList opens the list and waits for that lead. The sheet extension polls until
 * a bottom sheet or dialog fragment of the requested type has a view. The tests cover validation
 * then storing of a new lead, importing phone contacts, search, the type filter, sending an SMS,
 * and editing a lead. The edit test passes the update's result back to the details screen.
 */
package com.talnenia.connect.admin.views.leads

import androidx.appcompat.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.chip.Chip
import com.google.gson.JsonObject
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.leads.activity.LeadDetailsActivity
import com.talnenia.connect.admin.views.leads.activity.LeadUpdateActivity
import com.talnenia.connect.admin.views.leads.activity.LeadsActivity
import com.talnenia.connect.admin.views.leads.fragment.AddLeadFragment
import com.talnenia.connect.admin.views.leads.fragment.LeadFilterFragment
import com.talnenia.connect.admin.views.leads.fragment.SendMessageFragment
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
import org.robolectric.shadows.ShadowDialog
import server.Backend
import server.Store

/** The institute's leads: the list, its search and its filter by type, adding one, importing contacts, messaging, details and update. */
@RunWith(RobolectricTestRunner::class)
class LeadsJobTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Waits for exactly the one seeded lead, and later counts in the tests build on it.
     */
    private fun openList(): Pair<LeadsActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(LeadsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(ViewIds.rvLeads)
        waitUntil("the seeded lead") { list.adapter?.itemCount == 1 }
        return activity to list
    }

    /**
     * Idles and searches top-level fragments and one level of child fragments for a T whose view
     * exists. Deeper nesting is not searched. reified lets the is-check test the type argument,
     * and found is set inside the poll before it returns.
     */
    private inline fun <reified T : androidx.fragment.app.Fragment> LeadsActivity.sheet(): T {
        lateinit var found: T
        waitUntil("the ${T::class.simpleName}") {
            idle()
            val all = supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            (all.firstOrNull { it is T && it.view != null } as T?)?.also { found = it } != null
        }
        return found
    }

    @Test
    fun addingALeadChecksItsFieldsThenStoresIt() {
        val (activity, list) = openList()
        activity.findViewById<View>(ViewIds.mcvAddLead).performClick()
        val chooser = activity.sheet<com.talnenia.connect.admin.views.leads.fragment.AddNewLeadFragment>()
        // The chooser's single-lead entry opens the form sheet.
        chooser.requireView().findViewById<View>(ViewIds.llAddLead).performClick()
        val form = activity.sheet<AddLeadFragment>().requireView()

        // An empty submit puts an error on both required fields.
        form.findViewById<View>(ViewIds.btnAddLead).performClick()
        assertEquals("Enter Name", form.findViewById<EditText>(ViewIds.etName).error)
        assertEquals("Enter Contact Number", form.findViewById<EditText>(ViewIds.etPhone).error)

        form.findViewById<EditText>(ViewIds.etName).setText("Meera Shah")
        form.findViewById<EditText>(ViewIds.etPhone).setText("9000000020")
        form.findViewById<View>(ViewIds.btnAddLead).performClick()
        waitUntil("the new lead in the list") { list.adapter?.itemCount == 2 }
        val lead = backend.store.first("leads", "contact", "9000000020")
        assertEquals("Meera Shah", Store.str(lead, "name"))
        // With no type chosen, the stored lead is a PotentialLead.
        assertEquals("PotentialLead", Store.str(lead, "leadType"))
    }

    @Test
    fun contactsPickedFromThePhoneBecomeLeadsWithTheirNumbersNormalised() {
        // The permission is granted first, so the import entry starts the contact picker directly.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS)
        val (activity, list) = openList()
        activity.findViewById<View>(ViewIds.mcvAddLead).performClick()
        activity.sheet<com.talnenia.connect.admin.views.leads.fragment.AddNewLeadFragment>()
            .requireView().findViewById<View>(ViewIds.llAddMultipleLeads).performClick()
        // The picker's intent is kept so that a result can be delivered against it.
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        // The phone's picker hands back two contacts; a number that is not ten digits is left out.
        val picked = android.content.Intent()
            .putStringArrayListExtra("stubs.contacts.ids", arrayListOf("1", "2", "3"))
            .putStringArrayListExtra("stubs.contacts.names", arrayListOf("Kiran Rao", "Lata Iyer", "Short Number"))
            .putStringArrayListExtra("stubs.contacts.numbers", arrayListOf("+91 90000-00030", "09000000031", "12345"))
        // Returns three contacts. "12345" is not ten digits and is dropped, leaving 2. "+91
        // 90000-00030" loses its country code, spaces and dash to become 9000000030, and
        // "09000000031" loses its leading zero.
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, picked)
        val sheet = activity.sheet<com.talnenia.connect.admin.views.leads.fragment.AddMultipleLeadsFragment>().requireView()
        assertEquals("Selected 2 contacts", sheet.findViewById<TextView>(ViewIds.tvSelectedContacts).text.toString())
        sheet.findViewById<View>(ViewIds.btnAddLead).performClick()

        // Three rows: the seeded lead plus the two imported.
        waitUntil("the imported leads") { list.adapter?.itemCount == 3 }
        assertEquals("Kiran Rao", Store.str(backend.store.first("leads", "contact", "9000000030"), "name"))
        assertEquals("Lata Iyer", Store.str(backend.store.first("leads", "contact", "9000000031"), "name"))
    }

    @Test
    fun searchNarrowsTheList() {
        val (activity, list) = openList()
        // "zed" matches no lead and shows the empty-state view. "ravi" matches the seeded lead
        // whatever its letter case.
        activity.findViewById<EditText>(ViewIds.etSearchBatch).setText("zed")
        assertEquals(View.VISIBLE, activity.findViewById<View>(ViewIds.llNoItemError).visibility)
        activity.findViewById<EditText>(ViewIds.etSearchBatch).setText("ravi")
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(1, list.adapter?.itemCount)
    }

    @Test
    fun theFilterListsOnlyTheChosenLeadTypes() {
        // A second lead of another type in the same organisation, so that the filter has something
        // to drop.
        backend.store.insert("leads", JsonObject().apply {
            addProperty("orgId", "org-1"); addProperty("name", "Anil Joshi"); addProperty("contact", "9000000021")
            addProperty("leadType", "ClaimedLead"); addProperty("created_at", "2026-01-01T00:00:00.000Z")
        })
        val activity = Robolectric.buildActivity(LeadsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(ViewIds.rvLeads)
        waitUntil("both leads") { list.adapter?.itemCount == 2 }
        activity.findViewById<View>(ViewIds.btnFilter).performClick()
        val sheet = activity.sheet<LeadFilterFragment>().requireView()
        // Unchecking potential and lost leaves the claimed type, so only the inserted lead should
        // remain.
        sheet.findViewById<Chip>(ViewIds.chipPotential).isChecked = false
        sheet.findViewById<Chip>(ViewIds.chipLost).isChecked = false
        sheet.findViewById<View>(ViewIds.btnDone).performClick()
        waitUntil("the claimed lead alone") { list.adapter?.itemCount == 1 }
        assertEquals("Anil Joshi", list.row(0).findViewById<TextView>(ViewIds.tvStudentTitle).text.toString())
    }

    @Test
    fun messagingTheListedLeadsSendsThemAnSms() {
        val (activity, _) = openList()
        activity.findViewById<View>(ViewIds.btnMessage).performClick()
        val sheet = activity.sheet<SendMessageFragment>().requireView()
        // An empty message sets the field's error and sends nothing.
        sheet.findViewById<View>(ViewIds.btnSendMessage).performClick()
        assertEquals("Enter message", sheet.findViewById<EditText>(ViewIds.etMessage).error)

        sheet.findViewById<EditText>(ViewIds.etMessage).setText("Weekend batch starts Saturday")
        sheet.findViewById<View>(ViewIds.btnSendMessage).performClick()
        waitUntil("the sms") { backend.store.all("sms").isNotEmpty() }
        // single() requires exactly one stored SMS, addressed to the seeded lead's number with the
        // typed text.
        val sms = backend.store.all("sms").single()
        assertEquals("9000000010", Store.str(sms, "phone"))
        assertEquals("Weekend batch starts Saturday", Store.str(sms, "message"))
    }

    @Test
    fun detailsShowTheLeadAndAnUpdateIsStoredAndShown() {
        val (activity, list) = openList()
        list.row(0).findViewById<View>(ViewIds.btnViewStudent).performClick()
        val detailsIntent = shadowOf(activity).nextStartedActivity
        assertEquals(LeadDetailsActivity::class.java.name, detailsIntent.component!!.className)
        val details = Robolectric.buildActivity(LeadDetailsActivity::class.java, detailsIntent).setup().get()
        assertEquals("Ravi Kumar", details.findViewById<TextView>(ViewIds.tvLeadName).text.toString())
        // The name is shown at once, but the course arrives later, so only the course is polled
        // for.
        waitUntil("the lead's course") { details.findViewById<TextView>(ViewIds.tvLeadCourses).text.toString() == "Physics" }

        details.findViewById<View>(ViewIds.ivEdit).performClick()
        val updateIntent = shadowOf(details).nextStartedActivity
        assertEquals(LeadUpdateActivity::class.java.name, updateIntent.component!!.className)
        val update = Robolectric.buildActivity(LeadUpdateActivity::class.java, updateIntent).setup().get()
        update.findViewById<EditText>(ViewIds.etName).setText("Ravi K.")
        // Passing false to setText stops the dropdown's filter from opening.
        update.findViewById<AutoCompleteTextView>(ViewIds.actvType).setText("Claimed Lead", false)
        // A lead needs at least one course.
        update.findViewById<View>(ViewIds.btnUpdateLead).performClick()
        // Without a course the update is refused, and the stored lead's __v stays 0.
        assertTrue(backend.store.first("leads", "_id", "lead-1").get("__v").asInt == 0)

        // Clicks again on each poll until the course dialog's list has loaded.
        waitUntil("the course choice") {
            update.findViewById<View>(ViewIds.clSelectCourse).performClick()
            idle()
            ((ShadowDialog.getLatestDialog() as? AlertDialog)?.listView?.adapter?.count ?: 0) > 0
        }
        AppSession.pickFirstInLatestDialog()
        update.findViewById<View>(ViewIds.btnUpdateLead).performClick()
        // The update screen finishes once the server accepts the change.
        waitUntil("the update") { update.isFinishing }
        val stored = backend.store.first("leads", "_id", "lead-1")
        assertEquals("ClaimedLead", Store.str(stored, "leadType"))

        assertEquals("Ravi K.", Store.str(stored, "name"))
        // Delivers the update's result code and intent to the details screen as if it had
        // returned, and the details then show the new name.
        shadowOf(details).receiveResult(updateIntent, shadowOf(update).resultCode, shadowOf(update).resultIntent)
        assertEquals("Ravi K.", details.findViewById<TextView>(ViewIds.tvLeadName).text.toString())
    }
}
