/*
 * Stand-in for the app's Facebook app-events helper. The Facebook SDK it reports to is not served,
 * and ad/analytics services are not rebuilt: the calls are accepted and nothing is recorded or sent.
 * Only the members the app calls.
 */
package com.talnenia.connect.utils

import android.app.Application
import android.content.Context

class FacebookEventHelper(private val context: Context, private val application: Application) {

    /** What a purchase event carries: product id, name, price and three optional fields. */
    data class FacebookEventData(
        val productId: Any?,
        val productName: Any?,
        val price: Any?,
        val currency: Any?,
        val contentType: Any?,
        val extra: Any?
    )

    fun logPublicStoreRegistration(phone: String?) = Unit

    fun logProductPurchaseSuccessEvent(data: FacebookEventData) = Unit

    fun logProductPurchaseFailureEvent(data: FacebookEventData) = Unit

    companion object {
        fun initialize(context: Context, application: Application) = Unit
    }
}
