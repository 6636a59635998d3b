/*
 * Talks to the user service for the signed-in user's marketplace cart and publishes each answer to
 * LiveData for the cart screens to observe. Every request reads the session token at the moment it
 * is sent and goes through the shared callback() adapter, which sends a usable body to the success
 * LiveData and anything else as a message to the matching error LiveData. getCart also drives a
 * loading flag. The requests are independent of each other, and no order between them is enforced
 * here.
 */
package com.talnenia.marketplace.ui.cart.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.marketplace.ReqAddToCart
import com.talnenia.connect.model.marketplace.ReqCheckoutCart
import com.talnenia.connect.model.marketplace.ReqCommitCart
import com.talnenia.connect.model.marketplace.RespCart
import com.talnenia.connect.model.marketplace.RespPaymentStatus
import com.talnenia.connect.retrofit.UserService
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The signed-in user's marketplace cart: list, add, remove (one product or all), coupon removal, checkout, commit and
 * the server's payment status. Each call publishes the server's answer, or its error message.
 */
class CartViewModel(private val userService: UserService) : ViewModel() {

    /**
     * Private and exposed read-only through getCartListLiveData. A null value means the last
     * getCart failed, because the failure path drops the message.
     */
    private val cartList = MutableLiveData<RespCart?>()
    /**
     * True from the moment getCart starts until its answer or failure arrives. Both branches reset
     * it.
     */
    val cartListLoader = MutableLiveData<Boolean>()
    val removeFromCartLiveData = MutableLiveData<RespCart>()
    val removeFromCartError = MutableLiveData<String>()
    val addToCartLiveData = MutableLiveData<RespCart>()
    val addToCartError = MutableLiveData<String>()
    /**
     * Private and exposed read-only through removeCouponCodeResponse().
     */
    private val removeCouponCode = MutableLiveData<RespCart>()
    val removeCouponCodesError = MutableLiveData<String>()
    val checkoutCartLiveData = MutableLiveData<RespCart>()
    val checkoutCartError = MutableLiveData<String>()
    val commitCartLiveData = MutableLiveData<RespCart>()
    val commitCartError = MutableLiveData<String>()
    /**
     * Null on any failure. Unlike the other requests, no error message is kept.
     */
    val paymentStatus = MutableLiveData<RespPaymentStatus?>()

    /**
     * Read from Prefs on each request, so a token saved after sign-in applies to the next call
     * without recreating the view model.
     */
    private fun token() = "Bearer ${Prefs.getString("token", "")}"

    fun getCartListLiveData(): LiveData<RespCart?> = cartList

    fun removeCouponCodeResponse(): LiveData<RespCart> = removeCouponCode

    fun getCart() {
        cartListLoader.postValue(true)
        // The loader is set before enqueueing so observers see it even if the answer comes back
        // quickly.
        userService.getMarketplaceCart(token()).enqueue(callback({
            cartListLoader.postValue(false)
            cartList.postValue(it)
        }, {
            cartListLoader.postValue(false)
            cartList.postValue(null)
        }))
    }

    fun addTOCart(request: ReqAddToCart) =
        userService.addToMarketplaceCart(token(), request)
            .enqueue(callback({ addToCartLiveData.postValue(it) }, { addToCartError.postValue(it) }))

    /**
     * all is passed to the service together with the product. It defaults to false, removing just
     * the product in the request.
     */
    fun removeFromCart(request: ReqAddToCart, all: Boolean = false) =
        userService.removeFromMarketplaceCart(token(), all, request)
            .enqueue(callback({ removeFromCartLiveData.postValue(it) }, { removeFromCartError.postValue(it) }))

    fun removeCouponCode() =
        userService.removeCouponCode(token())
            .enqueue(callback({ removeCouponCode.postValue(it) }, { removeCouponCodesError.postValue(it) }))

    fun checkoutCart(request: ReqCheckoutCart) =
        userService.checkoutMarketplaceCart(token(), request)
            .enqueue(callback({ checkoutCartLiveData.postValue(it) }, { checkoutCartError.postValue(it) }))

    fun commitCart(request: ReqCommitCart) =
        userService.commitMarketplaceCart(token(), request)
            .enqueue(callback({ commitCartLiveData.postValue(it) }, { commitCartError.postValue(it) }))

    fun getPaymentStatus(cartId: String) =
        userService.getPaymentStatus(token(), cartId)
            .enqueue(callback({ paymentStatus.postValue(it) }, { paymentStatus.postValue(null) }))

    /** A 2xx body goes to [ok]; any other answer or a failure goes to [error] with the server's message. */
    private fun <T> callback(ok: (T) -> Unit, error: (String) -> Unit) = object : Callback<T> {
        // A 2xx answer with no body still goes to error. In that case errorBody() is normally
        // absent, the !! throws inside runCatching, and the fallback text is used. For example, a
        // 400 answer with {"message":"Invalid coupon"} publishes "Invalid coupon", and an HTML
        // error page publishes "Something went wrong".
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            if (response.isSuccessful && body != null) ok(body)
            else error(runCatching { JSONObject(response.errorBody()!!.string()).getString("message") }
                .getOrDefault("Something went wrong"))
        }

        // Network or conversion failures have no server body, so the exception's own message is
        // used when there is one.
        override fun onFailure(call: Call<T>, t: Throwable) = error(t.message ?: "Something went wrong")
    }
}
