/*
 * Turns one broadcast's extras into an authenticated HTTP call through the shared user service and
 * fires it asynchronously. The notification is cancelled before any answer arrives, so the call's
 * outcome shows up only in the log.
 */
package com.talnenia.connect.firebase

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.retrofit.ApiUtils
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Action "call_endpoint": calls the server endpoint a notification button or a screen names (extras
 * URL, BODY as a map, requestType GET/PUT/POST, POST when absent) with the signed-in user's token,
 * then clears the notification the button sat on (notificationID).
 */
class NotificationBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "call_endpoint") return
        val url = intent.getStringExtra("URL")
        // The early returns come before the cancel below, so a wrong action or a missing URL also
        // leaves the notification showing.
        if (url.isNullOrBlank()) return
        // Null values are dropped, so the map sent holds only non-null entries; a missing extra,
        // or one that is not a map, gives an empty body.
        @Suppress("UNCHECKED_CAST")
        val body = (intent.getSerializableExtra("BODY") as? Map<String, Any?>)
            ?.filterValues { it != null }?.mapValues { it.value!! } ?: emptyMap()
        val token = "Bearer ${Prefs.getString("token", "")}"
        val service = ApiUtils.getUserService()
        // Case is ignored, so "put" selects PUT; unknown values also fall through to POST.
        val call = when (intent.getStringExtra("requestType")?.uppercase()) {
            "GET" -> service.callEndpointGet(token, url, body)
            "PUT" -> service.callEndpointPut(token, url, body)
            else -> service.callEndpointPost(token, url, body)
        }
        // -1 means no id was given, so nothing is cancelled; an intent that actually carries -1 is
        // treated the same way.
        val notificationId = intent.getIntExtra("notificationID", -1)
        if (notificationId != -1) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(notificationId)
        }
        // enqueue returns at once; Retrofit reports every HTTP status, errors included, through
        // onResponse, and only network or conversion failures reach onFailure.
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.d("call_endpoint", "$url -> ${response.code()}")
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("call_endpoint", "$url failed", t)
            }
        })
    }
}
