/*
 * Fetches course content and sends progress updates through the user service, each call enqueued
 * with the shared callback, which posts the body to one LiveData or a message to its paired error
 * LiveData. getCourse pairs courseLiveData with courseError; updateContentProgress pairs
 * updateProgressLiveData with updateErrorLiveData.
 */
package com.talnenia.marketplace.ui.accesscourse

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.marketplace.RespContentProgress
import com.talnenia.connect.model.marketplace.RespPackageDetails
import com.talnenia.connect.retrofit.UserService
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** A purchased course's contents and the learner's progress in it; errors publish the server's message. */
class ViewCourseViewModel(private val userService: UserService) : ViewModel() {
    val courseLiveData = MutableLiveData<RespPackageDetails?>()
    val courseError = MutableLiveData<String>()
    val attemptQuizErrorLiveData = MutableLiveData<String>()
    val updateProgressLiveData = MutableLiveData<RespContentProgress?>()
    val updateErrorLiveData = MutableLiveData<String>()

    /**
     * The token is read at every call, so a token stored after a later login is used.
     */
    private fun token() = "Bearer ${Prefs.getString("token", "")}"

    fun getCourse(courseId: String) =
        userService.getCourseContent(token(), courseId)
            .enqueue(callback({ courseLiveData.postValue(it) }, { courseError.postValue(it) }))

    fun updateContentProgress(courseId: String, contentId: String) =
        userService.updateContentProgress(token(), courseId, hashMapOf("contentId" to contentId))
            .enqueue(callback({ updateProgressLiveData.postValue(it) }, { updateErrorLiveData.postValue(it) }))

    /**
     * Error text is the "message" field of the JSON error body; a missing body, non-JSON text or
     * no such key ends in the default "Something went wrong".
     */
    private fun <T> callback(ok: (T) -> Unit, error: (String) -> Unit) = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            // Success needs both a 2xx code and a body; a 2xx reply without a body takes the error
            // branch.
            if (response.isSuccessful && body != null) ok(body)
            else error(runCatching { JSONObject(response.errorBody()!!.string()).getString("message") }
                .getOrDefault("Something went wrong"))
        }

        // Network failures publish the exception's message, or the default when it has none.
        override fun onFailure(call: Call<T>, t: Throwable) = error(t.message ?: "Something went wrong")
    }
}
