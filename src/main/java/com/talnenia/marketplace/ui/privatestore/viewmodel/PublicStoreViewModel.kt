/*
 * A view model that fetches two kinds of data through the user service, each with its own pair of
 * success and error LiveData. It fetches a store package's details by id and meeting keys by
 * meeting id. Each request sends the session token read at call time. Non-2xx answers publish the
 * "message" field of the server's JSON error body, or a fixed fallback. Screens observe the
 * LiveData and then call the fetch methods.
 */
package com.talnenia.marketplace.ui.privatestore.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.marketplace.RespPackageDetails
import com.talnenia.connect.model.marketplace.RespZoomTokens
import com.talnenia.connect.retrofit.UserService
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A store package's details with its sections, and the meeting keys of a course's live class, for the course screens;
 * errors publish the server's message.
 */
class PublicStoreViewModel(private val userService: UserService) : ViewModel() {
    val productsDetailsLiveData = MutableLiveData<RespPackageDetails>()
    val productDetailsErrorLiveData = MutableLiveData<String>()
    /**
     * Nullable because a 2xx answer is published even when its body is null.
     */
    val zoomTokensResponse = MutableLiveData<RespZoomTokens?>()
    val zoomTokenError = MutableLiveData<String>()

    fun fetchZoomTokens(zoomMeetingId: String) {
        userService.fetchZoomTokens("Bearer ${Prefs.getString("token", "")}", mapOf<String, Any>("zoomMeetingId" to zoomMeetingId))
            .enqueue(object : Callback<RespZoomTokens> {
                override fun onResponse(call: Call<RespZoomTokens>, response: Response<RespZoomTokens>) {
                    // Unlike getProductDetails, a 2xx answer is not checked for a body.
                    if (response.isSuccessful) zoomTokensResponse.postValue(response.body())
                    else zoomTokenError.postValue(
                        runCatching { JSONObject(response.errorBody()!!.string()).getString("message") }
                            .getOrDefault("Unable to join the live class")
                    )
                }

                override fun onFailure(call: Call<RespZoomTokens>, t: Throwable) {
                    zoomTokenError.postValue(t.message ?: "Unable to join the live class")
                }
            })
    }

    /**
     * A 2xx answer without a body is treated as an error and gets the fallback text, because
     * errorBody() is then absent.
     */
    fun getProductDetails(id: String) {
        userService.getPackageDetails("Bearer ${Prefs.getString("token", "")}", id)
            .enqueue(object : Callback<RespPackageDetails> {
                override fun onResponse(call: Call<RespPackageDetails>, response: Response<RespPackageDetails>) {
                    val body = response.body()
                    if (response.isSuccessful && body != null) productsDetailsLiveData.postValue(body)
                    else productDetailsErrorLiveData.postValue(
                        runCatching { JSONObject(response.errorBody()!!.string()).getString("message") }
                            .getOrDefault("Unable to get content!")
                    )
                }

                // A transport failure publishes the exception's message, or the fallback if it has
                // none.
                override fun onFailure(call: Call<RespPackageDetails>, t: Throwable) {
                    productDetailsErrorLiveData.postValue(t.message ?: "Unable to get content!")
                }
            })
    }
}
