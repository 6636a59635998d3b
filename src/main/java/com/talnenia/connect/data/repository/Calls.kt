package com.talnenia.connect.data.repository

import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The Authorization header of the signed-in user, as the screens build it. */
internal fun bearer(): String = "Bearer " + Prefs.getString("token", " ")

/**
 * Runs the call and hands on its body, or the server's message (or the failure's) as an error.
 * The call is kept in [calls] while it runs, so that a view model can cancel what is pending.
 */
fun <T> Call<T>.deliver(calls: MutableList<Call<*>>, onResult: (T) -> Unit, onError: (String) -> Unit) {
    calls.add(this)
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            calls.remove(call)
            val body = response.body()
            if (response.isSuccessful && body != null) onResult(body) else onError(errorMessage(response))
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            calls.remove(call)
            if (!call.isCanceled) onError(t.message ?: "Your internet connection seems lost or weak.Please check.")
        }
    })
}

/** Cancels every pending call of a view model. */
fun MutableList<Call<*>>.cancelAll() {
    toList().forEach { it.cancel() }
    clear()
}

private fun errorMessage(response: Response<*>): String {
    val text = response.errorBody()?.string().orEmpty()
    return try {
        JsonParser().parse(text).asJsonObject.get("message").asString
    } catch (e: Exception) {
        "Something went wrong (${response.code()})"
    }
}
