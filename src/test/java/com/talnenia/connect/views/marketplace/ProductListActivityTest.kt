/*
 * Checks the product list screen against a backend from a student sign-in. The test opens the list
 * for the "public" kind and waits until two rows are laid out. It then checks the first row's
 * name, price and picture, clicks the row, and inspects the intent that click starts. Each test
 * gets its own backend from start, and stop shuts it down, so no backend outlives its test.
 */
package com.talnenia.connect.views.marketplace

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend
import java.time.Duration

/** The old store's "all products" of one kind lists them with prices and pictures; a product opens its details. */
@RunWith(RobolectricTestRunner::class)
class ProductListActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun productsOfAKindAreListedAndOneOpens() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ProductListActivity::class.java).putExtra("type", "public")
        // setup() runs create, start and resume, and visible() attaches the window, so the list
        // can be measured and its rows read.
        val activity = Robolectric.buildActivity(ProductListActivity::class.java, intent).setup().visible().get()
        val list = activity.findViewById<RecyclerView>(ViewIds.rvAllProd)
        // Rows exist only after a layout pass, so each poll forces a measure and a layout into a
        // 1000 by 2000 box before counting. Exactly 2 children means both products are bound.
        waitUntil("the products") { list.measure(0, 0); list.layout(0, 0, 1000, 2000); list.childCount == 2 }
        val first = list.getChildAt(0)
        assertEquals("Physics Formula Book", first.findViewById<TextView>(ViewIds.tvName).text.toString())
        assertEquals("Rs 199.0/-", first.findViewById<TextView>(ViewIds.tvPrice).text.toString())
        // Picasso hands its result over after a batch delay, so the clock moves on while waiting.
        waitUntil("the product's picture") {
            // Each poll moves the main looper's clock on by 100 ms, so repeated polls keep time
            // advancing until the thumbnail holds a bitmap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            first.findViewById<ImageView>(ViewIds.imgThumb).drawable is BitmapDrawable
        }

        first.findViewById<android.view.View>(ViewIds.rlProd).performClick()
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(ProductDetailsActivity::class.java.name, details.component!!.className)
        // The position extra is the clicked row's index, 0 here; the -1 default would only show if
        // the extra were absent.
        assertEquals(0, details.getIntExtra("position", -1))
        assertEquals("public", details.getStringExtra("type"))
    }
}
