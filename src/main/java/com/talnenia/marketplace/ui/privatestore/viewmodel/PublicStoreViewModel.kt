package com.talnenia.marketplace.ui.privatestore.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.marketplace.RespPackageDetails
import com.talnenia.connect.retrofit.UserService
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** A store package's details with its sections, for the course screens; errors publish the server's message. */
class PublicStoreViewModel(private val userService: UserService) : ViewModel() {
    val productsDetailsLiveData = MutableLiveData<RespPackageDetails>()
    val productDetailsErrorLiveData = MutableLiveData<String>()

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

                override fun onFailure(call: Call<RespPackageDetails>, t: Throwable) {
                    productDetailsErrorLiveData.postValue(t.message ?: "Unable to get content!")
                }
            })
    }
}
