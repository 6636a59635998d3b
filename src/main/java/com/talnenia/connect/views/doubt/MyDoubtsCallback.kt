package com.talnenia.connect.views.doubt

import android.util.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Callback of the plain my-doubts call: logs how the call ended (the list itself comes through DoubtsViewModel). */
class MyDoubtsCallback : Callback<Any> {
    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        Log.i("MyDoubts", "my doubts: " + response.code())
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {
        Log.e("MyDoubts", "my doubts failed", t)
    }
}
