/*
 * Drives a parent's self-registration through four server steps, each with its own result, loader
 * flag and error text in LiveData. The screen fills the form fields through the setters.
 * fetchOtpFromServer sends an OTP to the parent's phone, and sendOtpToServer checks the code
 * through a Retrofit callback. fetchStudentOfParent looks the child up by the student phone, and
 * selfRegisterParent sends the form with the child id from the last successful lookup. The Rx
 * calls share load, which subscribes on the io scheduler, delivers on the main thread, and keeps
 * every subscription in one CompositeDisposable.
 */
package com.talnenia.connect.views.selfonboarding.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.ResponseMessage
import com.talnenia.connect.model.selfonboarding.ReqVerifyOtp
import com.talnenia.connect.model.selfonboarding.RespStudentOfParent
import com.talnenia.connect.model.selfonboarding.RespVerifyOtp
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.Constants
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A parent's self-registration: the form's values, the OTP to the parent's phone and its check, the child found by
 * phone, and the request to the institute to join as that child's parent. Results go out through LiveData.
 */
class RegisterParentViewModel(private val userService: UserService = ApiUtils.getUserService()) : ViewModel() {
    private val disposables = CompositeDisposable()
    /**
     * Read from preferences when the ViewModel is built; setOrgId replaces it for later lookups
     * and for registration.
     */
    private var orgId = Prefs.getString("my_organization", "")
    val name = MutableLiveData<String>()
    val phoneNum = MutableLiveData<String>()
    val studentPhone = MutableLiveData<String>()
    /** 1 father, 2 mother, 3 guardian. */
    val relation = MutableLiveData<Int>()
    val avatarUrl = MutableLiveData<String>()

    val fetchOtpResponse = MutableLiveData<ResponseMessage>()
    val fetchOtpLoader = MutableLiveData<Boolean>()
    val fetchOtpError = MutableLiveData<String>()
    val sendOtpResponse = MutableLiveData<RespVerifyOtp>()
    val otpSendLoader = MutableLiveData<Boolean>()
    val otpSendError = MutableLiveData<String>()
    val fetchStudentDetails = MutableLiveData<RespStudentOfParent>()
    val fetchStudentDetailsLoader = MutableLiveData<Boolean>()
    val fetchStudentDetailsError = MutableLiveData<String>()
    /** The message and the link to share when the child has not registered yet. */
    val newRegisterMessage = MutableLiveData<Pair<String, String>>()
    val parentRegisterResponse = MutableLiveData<ResponseMessage>()
    val parentRegisterLoader = MutableLiveData<Boolean>()
    val parentRegisterError = MutableLiveData<String>()

    fun setOrgId(id: String) { orgId = id }
    fun setName(value: String) { name.value = value }
    fun setPhoneNum(value: String) { phoneNum.value = value }
    fun setStudentPhone(value: String) { studentPhone.value = value }
    fun setRelation(value: Int) { relation.value = value }

    fun fetchOtpFromServer() =
        load(userService.sendOtp(hashMapOf("mobile" to phoneNum.value.orEmpty().trim())), fetchOtpLoader, fetchOtpError) {
            fetchOtpResponse.value = it
        }

    fun sendOtpToServer(otp: String) {
        otpSendLoader.value = true
        // The code is checked against the same trimmed number that fetchOtpFromServer sent it to.
        val request = ReqVerifyOtp(phoneNum.value.orEmpty().trim(), otp)
        userService.verifyOtp("Bearer " + Prefs.getString("token", ""), request).enqueue(object : Callback<RespVerifyOtp> {
            override fun onResponse(call: Call<RespVerifyOtp>, response: Response<RespVerifyOtp>) {
                otpSendLoader.value = false
                val body = response.body()
                // A successful reply with no body is reported as an error, using an HttpException
                // built from the response.
                if (response.isSuccessful && body != null) sendOtpResponse.value = body
                else otpSendError.value = Constants.getErrorMessage(retrofit2.HttpException(response))
            }

            override fun onFailure(call: Call<RespVerifyOtp>, t: Throwable) {
                otpSendLoader.value = false
                otpSendError.value = Constants.getErrorMessage(t)
            }
        })
    }

    fun fetchStudentOfParent() =
        load(userService.fetchStudentOfParent(hashMapOf("orgId" to orgId, "phone" to studentPhone.value.orEmpty().trim())),
            fetchStudentDetailsLoader, fetchStudentDetailsError) { answer ->
            val student = answer.userDetails
            // A reply without userDetails means the child has no account yet. Its message and link
            // go to newRegisterMessage, and fetchStudentDetails keeps its previous value.
            if (student == null) {
                newRegisterMessage.value = Pair(answer.message.orEmpty(), answer.link.orEmpty())
            } else {
                // A blank or missing avatar leaves avatarUrl unchanged.
                student.extras?.avatar?.takeIf { it.isNotBlank() }?.let { avatarUrl.value = it }
                fetchStudentDetails.value = answer
            }
        }

    fun selfRegisterParent() {
        // Missing text values are sent as empty strings and a missing relation as 0. studentId
        // stays empty until a lookup has found a child.
        val request = hashMapOf<String, Any>(
            "orgId" to orgId, "name" to name.value.orEmpty().trim(), "phone" to phoneNum.value.orEmpty().trim(),
            "relation" to (relation.value ?: 0), "studentId" to fetchStudentDetails.value?.userDetails?.id.orEmpty()
        )
        load(userService.registerParent(request), parentRegisterLoader, parentRegisterError) { parentRegisterResponse.value = it }
    }

    /**
     * clear disposes pending subscriptions but leaves the container usable, so later loads still
     * work. sendOtpToServer's enqueued call is not held here, so it is not cancelled.
     */
    fun disposeElements() = disposables.clear()

    /**
     * Raises the loader flag at once; both the success and the error path lower it before
     * reporting. Error text comes from Constants.getErrorMessage.
     */
    private fun <T : Any> load(call: Single<T>, loader: MutableLiveData<Boolean>, error: MutableLiveData<String>, onResult: (T) -> Unit) {
        loader.value = true
        disposables.add(call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            loader.value = false
            onResult(it)
        }, {
            loader.value = false
            error.value = Constants.getErrorMessage(it)
        }))
    }

    override fun onCleared() = disposables.clear()
}
