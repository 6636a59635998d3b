/*
 * Drives the admin's add-product and recommend flows through real activities against a test
 * backend signed in as the admin, then checks the records the backend stored. Adding a product
 * needs an approved bankAccounts row for org-1: with it, a title, description, price, category and
 * course produce a second org-1 product; without it a toast refuses and the count stays at one.
 * The form first rejects a missing price with an error on the price field. Recommending goes from
 * the all-products list to the detail screen, built from the intent the list started, and ends in
 * a single productRecommendations row.
 */
package com.talnenia.connect.admin.views.store

import androidx.appcompat.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.JsonObject
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.store.activity.AddProductsActivity
import com.talnenia.connect.admin.views.store.activity.AdminProductDetailActivity
import com.talnenia.connect.admin.views.store.activity.AllProductsActivity
import com.talnenia.connect.row
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.Backend
import server.Store

/** The institute adds a product of its own to its store once its payout account is approved; it recommends one to a batch. */
@RunWith(RobolectricTestRunner::class)
class AddProductJobTest {
    /**
     * Set anew before each test by signing in as the admin; every store read and insert in the
     * tests goes through it.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    /**
     * Runs every task already queued on the main looper, so clicks and selections that post work
     * take effect before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns only once the category spinner holds two entries, so no test picks a category before
     * the list has arrived.
     */
    private fun open(): AddProductsActivity {
        val activity = Robolectric.buildActivity(AddProductsActivity::class.java).setup().get()
        waitUntil("the categories") { activity.findViewById<Spinner>(ViewIds.spCategory).adapter?.count == 2 }
        return activity
    }

    /**
     * The org-1 products in the store; the tests expect one before a submit and two after a
     * successful add.
     */
    private fun ownProducts() = backend.store.where("adminProducts", "orgId", "org-1")

    @Test
    fun anApprovedInstituteAddsAProductWithItsCategoryAndCourse() {
        // An approved account for org-1 is what lets the submit through;
        // withoutAnApprovedAccountNothingIsAdded leaves it out and is refused.
        backend.store.insert("bankAccounts", JsonObject().apply {
            addProperty("orgId", "org-1"); addProperty("accountNumber", "1234567890"); addProperty("approved", true)
        })
        val activity = open()
        activity.findViewById<EditText>(ViewIds.tvProductTitle).setText("Organic Chemistry Notes")
        activity.findViewById<EditText>(ViewIds.tvProductDesc).setText("Reaction summaries for class 12")
        // A product needs a price.
        activity.findViewById<View>(ViewIds.tvCreateAssignment).performClick()
        waitUntil("the price check") { activity.findViewById<EditText>(ViewIds.tvProductPrice).error == "Mandatory" }

        activity.findViewById<EditText>(ViewIds.tvProductPrice).setText("749")
        val category = activity.findViewById<Spinner>(ViewIds.spCategory)
        // A Spinner reports its current selection to its listener during a layout pass, so it is
        // measured and laid out at 1080 by 100 and the looper idled before the course list is
        // asked for.
        category.measure(0, 0)
        category.layout(0, 0, 1080, 100)
        idle()
        // The click is repeated inside the wait: each pass taps the course row, idles the looper
        // and succeeds once the latest dialog is an AlertDialog listing at least one item; no
        // dialog, another dialog type or no adapter all count as zero.
        waitUntil("the course choice") {
            activity.findViewById<View>(ViewIds.clSelectBatch).performClick()
            idle()
            ((ShadowDialog.getLatestDialog() as? AlertDialog)?.listView?.adapter?.count ?: 0) > 0
        }
        // Chooses the first listed course, which the test later expects stored as course-1.
        AppSession.pickFirstInLatestDialog()
        activity.findViewById<View>(ViewIds.tvCreateAssignment).performClick()

        // Two org-1 products means the new one was stored beside the one already there; the title
        // then picks it out whatever the order.
        waitUntil("the stored product") { ownProducts().size == 2 }
        val product = ownProducts().first { Store.str(it, "title") == "Organic Chemistry Notes" }
        // The typed 749 must be stored as the number 749.0; a zero delta compares it exactly.
        assertEquals(749.0, product.get("price").asDouble, 0.0)
        assertEquals("Courses", Store.str(product.getAsJsonObject("productCategory"), "name"))
        assertEquals("course-1", product.getAsJsonArray("courses")[0].asString)
    }

    @Test
    fun anOwnProductIsRecommendedToTheChosenBatch() {
        // With store type 0 the list is expected to hold exactly one product, the one the detail
        // screen below shows as Physics Doubt Sessions.
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), AllProductsActivity::class.java)
            .putExtra("store type", 0)
        val all = Robolectric.buildActivity(AllProductsActivity::class.java, intent).setup().get()
        val rv = all.findViewById<androidx.recyclerview.widget.RecyclerView>(ViewIds.rvStoreAllProduct)
        waitUntil("the institute's products") { rv.adapter?.itemCount == 1 }
        rv.row(0).findViewById<View>(ViewIds.rlProd).performClick()
        // Under Robolectric the tap only records the started intent; the detail screen is then
        // built from that same intent so it gets the extras the list put in it.
        val detailsIntent = shadowOf(all).nextStartedActivity
        assertEquals(AdminProductDetailActivity::class.java.name, detailsIntent.component!!.className)

        val details = Robolectric.buildActivity(AdminProductDetailActivity::class.java, detailsIntent).setup().get()
        assertEquals("Physics Doubt Sessions", details.findViewById<android.widget.TextView>(ViewIds.tvProdTitle).text.toString())
        // Retried like the course choice: tap Recommend, idle, and stop once a dialog with items
        // appears; its first entry is then chosen and expected stored as batch-1.
        waitUntil("the batch choice") {
            details.findViewById<View>(ViewIds.llRecommend).performClick()
            idle()
            ((ShadowDialog.getLatestDialog() as? AlertDialog)?.listView?.adapter?.count ?: 0) > 0
        }
        AppSession.pickFirstInLatestDialog()
        // single() fails on zero or several rows, so exactly one recommendation must link
        // aprod-own to batch-1.
        waitUntil("the recommendation") { backend.store.all("productRecommendations").isNotEmpty() }
        val recommended = backend.store.all("productRecommendations").single()
        assertEquals("aprod-own", Store.str(recommended, "productId"))
        assertEquals("batch-1", Store.str(recommended, "batchId"))
    }

    @Test
    fun withoutAnApprovedAccountNothingIsAdded() {
        // No bankAccounts row is inserted, so the submit is expected to be refused with a toast
        // and the org-1 count to stay at one.
        val activity = open()
        activity.findViewById<EditText>(ViewIds.tvProductTitle).setText("Organic Chemistry Notes")
        activity.findViewById<View>(ViewIds.tvCreateAssignment).performClick()
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Account Approval Pending !!" }
        assertEquals(1, ownProducts().size)
    }
}
