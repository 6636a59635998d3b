package com.talnenia.connect.views.marketplace

import com.talnenia.connect.AppSession
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.JsonArray
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.row
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.Backend

/**
 * Jobs 58, 60 and 61: the old institute store lists its products, a product goes into the cart from its details, and
 * the cart shows it with the total and takes it out again. Starts at the store with the session a student login
 * leaves.
 */
@RunWith(RobolectricTestRunner::class)
class OldStoreJobsTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    private fun cartProducts(): JsonArray? =
        backend.store.all("oldCarts").firstOrNull { it.get("user").asString == "user-student" }?.getAsJsonArray("products")

    @Test
    fun productGoesIntoTheCartAndOut() {
        val store = Robolectric.buildActivity(MarketPlaceActivity::class.java).setup().get()
        waitUntil { store.findViewById<RecyclerView>(ViewIds.rvRecomended).adapter?.itemCount == 2 }
        assertEquals(1, store.findViewById<RecyclerView>(ViewIds.rvOrgProds).adapter?.itemCount)

        val intent = Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity::class.java)
            .putExtra("position", 0).putExtra("type", "public")
        val details = Robolectric.buildActivity(ProductDetailsActivity::class.java, intent).setup().get()
        waitUntil { details.findViewById<TextView>(ViewIds.tvTitle).text.toString() == "Physics Formula Book" }
        details.findViewById<View>(ViewIds.llAddCart).performClick()
        waitUntil { cartProducts()?.size() == 1 }
        assertEquals("op-1", cartProducts()!!.get(0).asString)

        val cart = Robolectric.buildActivity(StoreCartActivity::class.java).setup().get()
        val rv = cart.findViewById<RecyclerView>(ViewIds.rvCartItems)
        waitUntil { rv.adapter?.itemCount == 1 }
        assertEquals("Rs 199.0/-", cart.findViewById<TextView>(ViewIds.tvTotalAmt).text.toString())
        rv.row(0).findViewById<View>(ViewIds.rlTwo).performClick()
        waitUntil { cartProducts()?.size() == 0 }
    }
}
