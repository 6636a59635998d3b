/*
 * Loads the notifications the signed-in user received for the organization saved in preferences,
 * using one Retrofit call on the injected UserService. fetchReceivedNotifications raises the
 * loader flag and keeps the call so that disposeElements can cancel it. On a reply it lowers the
 * flag and publishes either the list or an error text. A cancelled call lowers the loader but sets
 * no error, so calling disposeElements when the screen goes away shows no failure.
 */
package com.talnenia.connect.views.notification.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.notification.RespReceivedNotification
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Notifications the signed-in student received from the institute, with a loader flag and errors.
 */
class ReceivedNotificationsViewModel(private val userService: UserService = ApiUtils.getUserService()) : ViewModel() {

    val receivedNotificationsList = MutableLiveData<List<RespReceivedNotification>?>()
    val receivedNotificationLoader = MutableLiveData<Boolean>()
    val receivedNotificationError = MutableLiveData<String>()
    /**
     * Holds only the most recently enqueued call; a second fetch replaces it, so disposeElements
     * cancels just the newest request.
     */
    private var call: Call<List<RespReceivedNotification>>? = null

    fun fetchReceivedNotifications() {
        receivedNotificationLoader.value = true
        call = userService.fetchMyReceivedNotifications("Bearer " + Prefs.getString("token", " "), Prefs.getString("my_organization", ""))
        call!!.enqueue(object : Callback<List<RespReceivedNotification>> {
            override fun onResponse(call: Call<List<RespReceivedNotification>>, response: Response<List<RespReceivedNotification>>) {
                receivedNotificationLoader.value = false
                // A successful reply with an empty body publishes null, which the list's nullable
                // LiveData type permits.
                if (response.isSuccessful) receivedNotificationsList.value = response.body()
                else receivedNotificationError.value = "Unable to fetch notifications"
            }

            override fun onFailure(call: Call<List<RespReceivedNotification>>, t: Throwable) {
                receivedNotificationLoader.value = false
                if (!call.isCanceled) receivedNotificationError.value = "Unable to fetch notifications"
            }
        })
    }

    fun disposeElements() {
        call?.cancel()
    }
}
