package com.talnenia.marketplace.ui.cart.viewmodel

import com.talnenia.connect.AppSession
import android.os.Looper
import androidx.lifecycle.LiveData
import com.google.gson.JsonObject
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.marketplace.Address
import com.talnenia.connect.model.marketplace.ReqAddToCart
import com.talnenia.connect.model.marketplace.ReqCheckoutCart
import com.talnenia.connect.model.marketplace.ReqCommitCart
import com.talnenia.marketplace.ui.accesscourse.ViewCourseViewModel
import com.talnenia.marketplace.ui.accesscourse.loadFeatureKoin
import com.talnenia.marketplace.ui.cart.loadFeatureInit
import com.talnenia.marketplace.ui.privatestore.viewmodel.PublicStoreViewModel
import com.talnenia.marketplace.ui.mycourses.MyCourseViewModel
import com.talnenia.marketplace.ui.mycourses.myCourseModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Backend
import server.Store

/**
 * Jobs 69-71 (cart, checkout, payment) at the view model the checkout screens inject through loadFeatureInit(); the
 * screens themselves wait for classes of other areas. Starts from the session a login leaves (Prefs token).
 */
@RunWith(RobolectricTestRunner::class)
class CartViewModelTest {
    private lateinit var backend: Backend
    private lateinit var cart: CartViewModel
    private val address = Address("Sara Student", "12 Hill Road", "Near Park", "411001", "Maharashtra")

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
        cart = loadFeatureInit().get(CartViewModel::class)
    }

    @After
    fun stop() = backend.stop()

    private fun <T> await(data: LiveData<T>, call: () -> Unit): T {
        var value: Any? = NONE
        val observer = androidx.lifecycle.Observer<T> { value = it }
        data.observeForever(observer)
        if (data.value != null) value = NONE
        call()
        val deadline = System.currentTimeMillis() + 5000
        while (value === NONE && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        data.removeObserver(observer)
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    @Test
    fun aPaidCourseIsCompleteOnlyOnceThePaymentIsCaptured() {
        await(cart.removeFromCartLiveData) { cart.removeFromCart(ReqAddToCart(listOf("")), true) }
        await(cart.addToCartLiveData) { cart.addTOCart(ReqAddToCart(listOf("prod-physics"))) }
        val listed = await(cart.getCartListLiveData()) { cart.getCart() }!!
        assertEquals("Physics Crash Course", listed.data.items.single().title)
        assertEquals(1499.0, listed.data.payable!!, 0.0)

        val checkedOut = await(cart.checkoutCartLiveData) { cart.checkoutCart(ReqCheckoutCart(address)) }
        assertTrue(checkedOut.data.orderId.startsWith("order_"))
        // The payment provider answers nothing by itself: the test records the captured payment.
        backend.store.insert("payments", JsonObject().apply { addProperty("orderId", checkedOut.data.orderId) })
        assertEquals("Complete", await(cart.paymentStatus) { cart.getPaymentStatus(checkedOut.data.id) }!!.status)
        assertEquals("prod-physics", Store.str(backend.store.first("purchases", "userId", "user-student"), "productId"))

        // Job 65: the purchased course is listed among my courses.
        val myCourses = StandAloneContext.loadKoinModules(myCourseModule).get(MyCourseViewModel::class)
        val items = await(myCourses.courseListLiveData) { myCourses.getMyCourses() }.data!!.items!!
        assertEquals("Physics Crash Course", items.single().name)

        // Jobs 66-67: the course screens read the package with its sections, now purchased.
        val store = loadFeatureKoin().get(PublicStoreViewModel::class)
        val details = await(store.productsDetailsLiveData) { store.getProductDetails("prod-physics") }.data!!
        assertTrue(details.is_purchased)
        assertEquals("Mechanics", details.sections.single().name)
        assertEquals("video", details.sections[0].contents!![0].type)
        assertEquals("Product not found", await(store.productDetailsErrorLiveData) { store.getProductDetails("nope") })

        // Job 66: studying the purchased course marks a content done and reports the progress.
        val course = loadFeatureKoin().get(ViewCourseViewModel::class)
        assertEquals(2, await(course.courseLiveData) { course.getCourse("prod-physics") }!!.data!!.sections[0].contents!!.size)
        val progress = await(course.updateProgressLiveData) { course.updateContentProgress("prod-physics", "cnt-1") }!!
        assertEquals(50.0, progress.progress, 0.0)
        assertTrue(progress.show_popup)
    }

    @Test
    fun anUnpaidOrderFailsAndAFreeOrderCommitsWithoutPayment() {
        await(cart.addToCartLiveData) { cart.addTOCart(ReqAddToCart(listOf("prod-physics"))) }
        val unpaid = await(cart.checkoutCartLiveData) { cart.checkoutCart(ReqCheckoutCart(address)) }
        assertEquals("Failed", await(cart.paymentStatus) { cart.getPaymentStatus(unpaid.data.id) }!!.status)
        assertEquals("Payment not received", await(cart.commitCartError) {
            cart.commitCart(ReqCommitCart(unpaid.data.id, unpaid.data.orderId, "pay_1", "sig"))
        })
        assertTrue(backend.store.all("purchases").isEmpty())

        await(cart.removeFromCartLiveData) { cart.removeFromCart(ReqAddToCart(listOf("prod-physics"))) }
        assertEquals("Cart is empty", await(cart.checkoutCartError) { cart.checkoutCart(ReqCheckoutCart(address)) })
        assertEquals("Product not found", await(cart.addToCartError) { cart.addTOCart(ReqAddToCart(listOf("nope"))) })

        await(cart.addToCartLiveData) { cart.addTOCart(ReqAddToCart(listOf("prod-intro"))) }
        val free = await(cart.checkoutCartLiveData) { cart.checkoutCart(ReqCheckoutCart(address)) }
        assertEquals("free_order", free.data.orderId)
        await(cart.commitCartLiveData) { cart.commitCart(ReqCommitCart(free.data.id, free.data.orderId, null, null)) }
        assertEquals("prod-intro", Store.str(backend.store.first("purchases", "userId", "user-student"), "productId"))

        // The contents of a course not bought stay closed.
        val course = loadFeatureKoin().get(ViewCourseViewModel::class)
        assertEquals("Course not purchased", await(course.courseError) { course.getCourse("prod-physics") })
    }

    private companion object {
        val NONE = Any()
    }
}
