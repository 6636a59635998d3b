package com.talnenia.connect.utils

import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

/** Keys (Prefs, intent extras, remote config) and the few values the screens share. */
object Constants {

    const val FACEBOOK = "facebook"
    const val TWITTER = "twitter"
    const val YOUTUBE = "youtube"

    const val IS_QOD = "is_qod"
    const val QOD_TIME_SPENT = "qod_time_spent"
    const val ISCHATING = "is_chatting"
    const val IS_COURSE_PURCHASED = "is_course_purchased"
    const val IS_DIRECT_CECKOUT = "is_direct_checkout"
    const val TRANSACTION_ID = "transaction_id"
    // The file a viewer screen shows, and its title.
    const val URL = "url"
    const val TITLE = "title"

    // Remote-config keys.
    const val isUserActive = "isUserActive"
    const val AppVersionCode = "AppVersionCode"

    /** Set when a doubt is asked, so the doubts list reloads. */
    @JvmField
    var RELOAD_DOUBTS = false

    // Answers counted during a practice or challenge session.
    @JvmField
    var RIGHT_COUNT = 0

    @JvmField
    var INCORRECT_COUNT = 0

    /** The server's "message" for an HTTP error with a JSON body, else the error's own message. */
    @JvmStatic
    fun getErrorMessage(e: Throwable): String {
        if (e is HttpException) {
            val body = e.response()?.errorBody()?.string()
            if (!body.isNullOrBlank()) {
                try {
                    val message = JSONObject(body).optString("message")
                    if (message.isNotBlank()) return message
                } catch (ignored: JSONException) {
                    // not JSON: fall back to the status text below
                }
            }
            return "Error ${e.code()}: ${e.message()}"
        }
        return e.message ?: "Something went wrong"
    }
}
