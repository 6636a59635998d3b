package com.talnenia.connect.utils

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.pixplicity.easyprefs.library.Prefs
import java.math.BigDecimal
import java.util.Currency

/**
 * The app's Facebook app events: the organisation's pixel id (Prefs "fb_pixel_id", stored at start) is the events
 * SDK's application id. A public-store registration, and each purchase's success (as a purchase of its price, in
 * rupees unless the data names a currency) or failure, are logged with the product's id, name and type. Nothing is
 * logged for an organisation without a pixel id (the SDK is then not initialized).
 */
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

    private val logger: AppEventsLogger?
        get() = if (FacebookSdk.isInitialized()) AppEventsLogger.newLogger(context) else null

    fun logPublicStoreRegistration(phone: String?) {
        val logger = logger ?: return
        AppEventsLogger.setUserData(null, null, null, phone, null, null, null, null, null, null)
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION,
            Bundle().apply { putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, "phone") })
    }

    fun logProductPurchaseSuccessEvent(data: FacebookEventData) {
        logger?.logPurchase(price(data), Currency.getInstance(currency(data)), parameters(data))
    }

    fun logProductPurchaseFailureEvent(data: FacebookEventData) {
        logger?.logEvent(PURCHASE_FAILED, price(data).toDouble(), parameters(data).apply {
            putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency(data))
        })
    }

    private fun price(data: FacebookEventData) = data.price?.toString()?.toBigDecimalOrNull() ?: BigDecimal.ZERO

    private fun currency(data: FacebookEventData) = data.currency?.toString()?.takeIf { it.isNotBlank() } ?: "INR"

    private fun parameters(data: FacebookEventData) = Bundle().apply {
        putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, data.productId?.toString())
        putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, data.productName?.toString())
        putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, data.contentType?.toString()?.takeIf { it.isNotBlank() } ?: "product")
    }

    companion object {
        private const val PURCHASE_FAILED = "purchase_failed"

        /** Starts the events SDK with the organisation's pixel id, once; an organisation without one logs nothing. */
        fun initialize(context: Context, application: Application) {
            val appId = Prefs.getString("fb_pixel_id", "")
            if (appId.isNullOrBlank() || FacebookSdk.isInitialized()) return
            FacebookSdk.setApplicationId(appId)
            FacebookSdk.sdkInitialize(context.applicationContext)
            AppEventsLogger.activateApp(application)
        }
    }
}
