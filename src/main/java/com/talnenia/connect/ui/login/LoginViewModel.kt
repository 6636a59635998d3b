/*
 * Holds the login screens' server calls: password login, OTP send and check, user lookup by
 * organisation, registration with or without a photo, and the forgot, change and reset password
 * flows. Each Single goes through run, which subscribes on the IO scheduler, observes on the main
 * thread, adds the subscription to one CompositeDisposable and turns any failure into a text
 * through errorMessage. Results, errors and loader flags land in separate LiveData, and each flow
 * with a loader sets it true before the call and false in both outcomes. disposeElements and
 * onCleared clear the disposable, which drops pending results.
 */
package com.talnenia.connect.ui.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.batch.RespChangePassword
import com.talnenia.connect.data.model.analysis.RespResetPassword
import com.talnenia.connect.data.model.analysis.UserResponse
import com.talnenia.connect.model.ResponseMessage
import com.talnenia.connect.model.selfonboarding.ReqSelfRegister
import com.talnenia.connect.model.selfonboarding.ReqVerifyOtp
import com.talnenia.connect.model.selfonboarding.RespSelfRegister
import com.talnenia.connect.model.selfonboarding.RespUpdateBatchInterest
import com.talnenia.connect.model.selfonboarding.RespVerifyOtp
import com.talnenia.connect.model.selfonboarding.RespVerifyUser
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.HttpException

/**
 * Login, login OTP and forgot-password calls of the login screens; results and errors are published through LiveData.
 */
class LoginViewModel(private val userService: UserService = ApiUtils.getUserService()) : ViewModel() {

    /**
     * Shared by every run call. clear disposes all of them but leaves the container usable for
     * later calls.
     */
    private val disposables = CompositeDisposable()
    private val userResult = MutableLiveData<UserResponse?>()
    private val userError = MutableLiveData<String?>()
    private val userLoader = MutableLiveData<Boolean>()
    private val sendForgotPasswordOtpResponse = MutableLiveData<ResponseMessage>()
    private val verifyForgotPasswordOtpResponse = MutableLiveData<ResponseMessage>()
    /**
     * Unlike the private fields read through getter functions, these are public MutableLiveData
     * that can be observed or set from outside.
     */
    val sendForgotPasswordOtpLoader = MutableLiveData<Boolean>()
    val sendForgotPasswordOtpError = MutableLiveData<String>()
    val verifyForgotPasswordOtpError = MutableLiveData<String>()
    private val changePasswordResponse = MutableLiveData<RespChangePassword>()
    val changePasswordLoader = MutableLiveData<Boolean>()
    val changePasswordError = MutableLiveData<String>()
    private val resetPasswordResponse = MutableLiveData<RespResetPassword>()
    val resetPasswordLoader = MutableLiveData<Boolean>()
    val resetPasswordError = MutableLiveData<String>()

    // OTP to a phone or e-mail, the user check by organisation, and self-registration (registration, public payment
    // and store screens).
    private val otpSendSuccess = MutableLiveData<ResponseMessage>()
    private val loginOtpError = MutableLiveData<String>()
    val respVerifyOtp = MutableLiveData<RespVerifyOtp>()
    val verifyOtpError = MutableLiveData<String>()
    /**
     * Both verifyUserExistence and verifyUserByEmail fill this, so an observer cannot tell which
     * lookup answered; the same holds for verifyUserErrorLiveData.
     */
    val verifyUserLiveData = MutableLiveData<RespVerifyUser?>()
    val verifyUserErrorLiveData = MutableLiveData<String>()
    val respRegisterStudentV2 = MutableLiveData<UserResponse?>()
    val respRegisterStudentWithEmailV2 = MutableLiveData<UserResponse?>()
    /**
     * All four registration calls, by phone or by e-mail, share this.
     */
    val registerError = MutableLiveData<String>()
    val respUpdateBatchInterest = MutableLiveData<RespUpdateBatchInterest>()
    val updateInterestLoader = MutableLiveData<Boolean>()
    val updateInterestError = MutableLiveData<String>()
    private val selfRegisterResponse = MutableLiveData<RespSelfRegister>()
    private val selfRegisterError = MutableLiveData<String>()
    private val selfRegisterViaEmailResponse = MutableLiveData<UserResponse?>()
    private val selfRegisterViaEmailError = MutableLiveData<String>()

    fun otpSendSuccess(): LiveData<ResponseMessage> = otpSendSuccess
    fun loginOtpError(): LiveData<String> = loginOtpError
    fun loginOtpSuccess(): LiveData<RespVerifyOtp> = respVerifyOtp
    fun selfRegisterResponse(): LiveData<RespSelfRegister> = selfRegisterResponse
    fun selfRegisterError(): LiveData<String> = selfRegisterError
    fun selfRegisterViaEmailResponse(): LiveData<UserResponse?> = selfRegisterViaEmailResponse
    fun selfRegisterViaEmailError(): LiveData<String> = selfRegisterViaEmailError
    fun userResult(): LiveData<UserResponse?> = userResult
    fun userError(): LiveData<String?> = userError
    fun userLoader(): LiveData<Boolean> = userLoader
    fun sendForgotPasswordOtpResponse(): LiveData<ResponseMessage> = sendForgotPasswordOtpResponse
    fun verifyForgotPasswordOtpResponse(): LiveData<ResponseMessage> = verifyForgotPasswordOtpResponse
    fun changePasswordResponse(): LiveData<RespChangePassword> = changePasswordResponse
    fun resetPasswordResponse(): LiveData<RespResetPassword> = resetPasswordResponse

    /** loginType is "loginviaemail" or "loginviaphoneno"; the user name goes as email or phone accordingly. */
    fun makeLoginOnServer(userName: String, password: String, loginType: String) {
        val body = hashMapOf("password" to password)
        // Any loginType other than "loginviaemail" files the name under phone. For example,
        // "loginviaphoneno" with " 98765 " gives {password, phone: "98765"}; the password is not
        // trimmed.
        body[if (loginType == "loginviaemail") "email" else "phone"] = userName.trim()
        userLoader.value = true
        // The loader is cleared before the result is set, so an observer of the result sees that
        // loading has finished.
        run(userService.loginUser(loginType, body), {
            userLoader.value = false
            userResult.value = it
        }, {
            userLoader.value = false
            userError.value = it
        })
    }

    fun sendTokenOnServer(firebaseToken: String) {
        // Fire and forget: both the result and the error are ignored, though the subscription
        // still joins disposables.
        run(userService.storeFcmToken("Bearer " + Prefs.getString("token", ""), hashMapOf("token" to firebaseToken)), {}, {})
    }

    /** Sends an OTP to the phone number, or to the address when it holds an "@". */
    fun getOtpFromServer(phoneOrEmail: String) {
        val key = phoneOrEmail.trim()
        run(userService.sendOtp(hashMapOf((if (key.contains("@")) "email" else "mobile") to key)),
            { otpSendSuccess.value = it }, { loginOtpError.value = it })
    }

    /** Verifies the OTP sent to the phone; the answer's type is "success" or "error". */
    fun sendOtpToServer(otp: String, phone: String) {
        val request = ReqVerifyOtp().also { it.mobile = phone.trim(); it.otp = otp }
        // This is a Retrofit Call, not a Single. It is not added to disposables, so
        // disposeElements and onCleared do not stop it, and its callbacks post to LiveData
        // directly.
        userService.verifyOtp("Bearer " + Prefs.getString("token", ""), request).enqueue(object : retrofit2.Callback<RespVerifyOtp> {
            override fun onResponse(call: retrofit2.Call<RespVerifyOtp>, response: retrofit2.Response<RespVerifyOtp>) {
                val body = response.body()
                // A success with no body also takes the error branch, and as it has no error body
                // either, it reports "Invalid OTP". A non-2xx answer reports its "message" when
                // the error body holds one.
                if (response.isSuccessful && body != null) respVerifyOtp.value = body
                else verifyOtpError.value = response.errorBody()?.string()?.let { messageOf(it) } ?: "Invalid OTP"
            }

            override fun onFailure(call: retrofit2.Call<RespVerifyOtp>, t: Throwable) {
                verifyOtpError.value = t.message ?: "Unable to verify OTP"
            }
        })
    }

    fun verifyUserExistence(phone: String, orgId: String) =
        run(userService.verifyUserExistence(hashMapOf("mobile" to phone, "orgId" to orgId)),
            { verifyUserLiveData.value = it }, { verifyUserErrorLiveData.value = it })

    fun verifyUserByEmail(email: String, orgId: String) =
        run(userService.verifyUserByEmail(hashMapOf("email" to email, "orgId" to orgId)),
            { verifyUserLiveData.value = it }, { verifyUserErrorLiveData.value = it })

    fun registerStudentV2(name: String, phone: String, password: String, orgId: String, batchId: String) =
        run(userService.registerStudentV2(registration(name, "phone", phone, password, orgId, batchId)),
            { respRegisterStudentV2.value = it }, { registerError.value = it })

    /**
     * The multipart form turns each text field into a text/plain part, sent next to the image
     * part.
     */
    fun registerStudentV2(name: String, phone: String, password: String, orgId: String, image: MultipartBody.Part, batchId: String) =
        run(userService.registerStudentV2(parts(registration(name, "phone", phone, password, orgId, batchId)), image),
            { respRegisterStudentV2.value = it }, { registerError.value = it })

    fun registerStudentWithEmailV2(name: String, email: String, password: String, orgId: String, batchId: String) =
        run(userService.registerStudentV2(registration(name, "email", email, password, orgId, batchId)),
            { respRegisterStudentWithEmailV2.value = it }, { registerError.value = it })

    fun registerStudentWithEmailV2(name: String, email: String, password: String, orgId: String, image: MultipartBody.Part, batchId: String) =
        run(userService.registerStudentV2(parts(registration(name, "email", email, password, orgId, batchId)), image),
            { respRegisterStudentWithEmailV2.value = it }, { registerError.value = it })

    /**
     * Unlike registerNewUserViaEmail, this call sends the stored token as a bearer header.
     */
    fun selfRegisterStudent(request: ReqSelfRegister) =
        run(userService.selfRegister("Bearer " + Prefs.getString("token", ""), request),
            { selfRegisterResponse.value = it }, { selfRegisterError.value = it })

    fun registerNewUserViaEmail(request: ReqSelfRegister) =
        run(userService.registerViaEmail(request),
            { selfRegisterViaEmailResponse.value = it }, { selfRegisterViaEmailError.value = it })

    private fun registration(name: String, contactKey: String, contact: String, password: String, orgId: String, batchId: String) =
        hashMapOf("name" to name, contactKey to contact.trim(), "password" to password, "orgId" to orgId, "batchId" to batchId)

    private fun parts(fields: Map<String, String>): Map<String, RequestBody> =
        fields.mapValues { RequestBody.create(MediaType.parse("text/plain"), it.value) }

    /**
     * A blank token, whether missing or only whitespace, counts as logged out.
     */
    fun isLoggedIn(): Boolean = Prefs.getString("token", "").isNotBlank()

    fun sendForgotPasswordOtp(value: String, type: String) {
        sendForgotPasswordOtpLoader.value = true
        // The loader and the result follow the same order as login: the loader goes off first,
        // then the result or error is set.
        run(userService.sendForgotPasswordOtp(hashMapOf("value" to value, "type" to type)), {
            sendForgotPasswordOtpLoader.value = false
            sendForgotPasswordOtpResponse.value = it
        }, {
            sendForgotPasswordOtpLoader.value = false
            sendForgotPasswordOtpError.value = it
        })
    }

    fun verifyForgotPasswordOtp(token: String, otp: String) {
        run(userService.verifyForgotPasswordOtp(hashMapOf("token" to token, "otp" to otp)), {
            verifyForgotPasswordOtpResponse.value = it
        }, { verifyForgotPasswordOtpError.value = it })
    }

    fun changePassword(isAdmin: Boolean, organisation: String, newPassword: String, oldPassword: String) {
        // Using Any as the value type lets the boolean isAdmin share the map with the string
        // fields.
        val body = hashMapOf<String, Any>(
            "isAdmin" to isAdmin, "organisation" to organisation, "newPassword" to newPassword, "oldPassword" to oldPassword
        )
        changePasswordLoader.value = true
        run(userService.changePassword("Bearer " + Prefs.getString("token", ""), body), {
            changePasswordLoader.value = false
            changePasswordResponse.value = it
        }, {
            changePasswordLoader.value = false
            changePasswordError.value = it
        })
    }

    /** tempToken is the token of a verified forgot-password OTP. */
    fun resetPassword(tempToken: String, newPassword: String) {
        resetPasswordLoader.value = true
        run(userService.resetPassword(hashMapOf("token" to tempToken, "password" to newPassword)), {
            resetPasswordLoader.value = false
            resetPasswordResponse.value = it
        }, {
            resetPasswordLoader.value = false
            resetPasswordError.value = it
        })
    }

    /**
     * Does the same as onCleared, so a screen can drop pending results while the ViewModel lives
     * on.
     */
    fun disposeElements() = disposables.clear()

    /**
     * T is bound to Any because RxJava 2 allows no null items in a Single. Both callbacks run on
     * the main thread, so they may set LiveData value directly.
     */
    private fun <T : Any> run(call: Single<T>, onResult: (T) -> Unit, onError: (String) -> Unit) {
        disposables.add(
            call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onResult(it) }, { onError(errorMessage(it)) })
        )
    }

    /** The server's {"message": ...} of an error answer, else the failure's own text. */
    private fun errorMessage(t: Throwable): String {
        // Only an HttpException carries a server response, and its error body is read once here.
        // Network and parse failures skip straight to t.message.
        val body = (t as? HttpException)?.response()?.errorBody()?.string()
        // The order is the body's message, then the exception's text, then a fixed fallback. An
        // error body without a message field falls through to t.message, for example "HTTP 404 Not
        // Found".
        return body?.let { messageOf(it) } ?: t.message ?: "Something went wrong"
    }

    private fun messageOf(body: String): String? =
        Regex("\"message\"\\s*:\\s*\"([^\"]*)\"").find(body)?.groupValues?.get(1)

    override fun onCleared() {
        disposables.clear()
    }
}
