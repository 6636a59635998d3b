package com.talnenia.connect.views.payment

import android.util.Log
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.payment.ReqTutorCallback
import com.talnenia.connect.model.ResponseMessage
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The service the payment screens report a finished gateway payment to, and the lecture payment's
 * report (the gateway's payment id, order id and signature for the lecture fee).
 */
object TransactionCallback {

    val userService: UserService get() = ApiUtils.getUserService()

    fun callLectureCallbackApi(request: ReqTutorCallback) {
        userService.lectureCallback("Bearer " + Prefs.getString("token", " "), request)
            .enqueue(object : Callback<ResponseMessage> {
                override fun onResponse(call: Call<ResponseMessage>, response: Response<ResponseMessage>) {
                    Log.i("TransactionCallback", "lecture payment reported: ${response.code()}")
                }

                override fun onFailure(call: Call<ResponseMessage>, t: Throwable) {
                    Log.e("TransactionCallback", "lecture payment not reported", t)
                }
            })
    }
}
