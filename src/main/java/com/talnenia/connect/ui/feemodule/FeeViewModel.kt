/*
 * Fetches the fee details of the organisation stored under "my_organization". It publishes them
 * through feeResult, or an error text through feeError. Each request is handed to deliver together
 * with the calls list, and onCleared cancels that list through cancelAll when the ViewModel is
 * cleared.
 */
package com.talnenia.connect.ui.feemodule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.fee.FeeModel
import com.talnenia.connect.data.repository.bearer
import com.talnenia.connect.data.repository.cancelAll
import com.talnenia.connect.data.repository.deliver
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import retrofit2.Call

/** The signed-in student's fee details and payment history. */
class FeeViewModel(private val service: UserService = ApiUtils.getUserService()) : ViewModel() {
    private val calls = mutableListOf<Call<*>>()
    private val fee = MutableLiveData<FeeModel>()
    private val error = MutableLiveData<String>()

    fun feeResult(): LiveData<FeeModel> = fee
    fun feeError(): LiveData<String> = error

    fun fetchDetailOfFees() {
        // If no organisation has been picked yet, the orgId goes as an empty string.
        service.getLearnerFee(bearer(), mapOf("orgId" to Prefs.getString("my_organization", "")))
            .deliver(calls, { fee.value = it }, { error.value = it })
    }

    override fun onCleared() = calls.cancelAll()
}
