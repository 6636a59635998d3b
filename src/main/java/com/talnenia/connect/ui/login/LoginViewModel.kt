package com.talnenia.connect.ui.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.batch.RespChangePassword
import com.talnenia.connect.data.model.analysis.RespResetPassword
import com.talnenia.connect.data.model.analysis.UserResponse
import com.talnenia.connect.model.ResponseMessage
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

/**
 * Login, login OTP and forgot-password calls of the login screens; results and errors are published through LiveData.
 */
class LoginViewModel(private val userService: UserService = ApiUtils.getUserService()) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val userResult = MutableLiveData<UserResponse?>()
    private val userError = MutableLiveData<String?>()
    private val userLoader = MutableLiveData<Boolean>()
    private val sendForgotPasswordOtpResponse = MutableLiveData<ResponseMessage>()
    private val verifyForgotPasswordOtpResponse = MutableLiveData<ResponseMessage>()
    val sendForgotPasswordOtpLoader = MutableLiveData<Boolean>()
    val sendForgotPasswordOtpError = MutableLiveData<String>()
    val verifyForgotPasswordOtpError = MutableLiveData<String>()
    private val changePasswordResponse = MutableLiveData<RespChangePassword>()
    val changePasswordLoader = MutableLiveData<Boolean>()
    val changePasswordError = MutableLiveData<String>()
    private val resetPasswordResponse = MutableLiveData<RespResetPassword>()
    val resetPasswordLoader = MutableLiveData<Boolean>()
    val resetPasswordError = MutableLiveData<String>()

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
        body[if (loginType == "loginviaemail") "email" else "phone"] = userName.trim()
        userLoader.value = true
        run(userService.loginUser(loginType, body), {
            userLoader.value = false
            userResult.value = it
        }, {
            userLoader.value = false
            userError.value = it
        })
    }

    fun sendTokenOnServer(firebaseToken: String) {
        run(userService.storeFcmToken("Bearer " + Prefs.getString("token", ""), hashMapOf("token" to firebaseToken)), {}, {})
    }

    fun isLoggedIn(): Boolean = Prefs.getString("token", "").isNotBlank()

    fun sendForgotPasswordOtp(value: String, type: String) {
        sendForgotPasswordOtpLoader.value = true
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

    fun disposeElements() = disposables.clear()

    private fun <T : Any> run(call: Single<T>, onResult: (T) -> Unit, onError: (String) -> Unit) {
        disposables.add(
            call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onResult(it) }, { onError(errorMessage(it)) })
        )
    }

    /** The server's {"message": ...} of an error answer, else the failure's own text. */
    private fun errorMessage(t: Throwable): String {
        val body = (t as? HttpException)?.response()?.errorBody()?.string()
        val message = body?.let { Regex("\"message\"\\s*:\\s*\"([^\"]*)\"").find(it)?.groupValues?.get(1) }
        return message ?: t.message ?: "Something went wrong"
    }

    override fun onCleared() {
        disposables.clear()
    }
}
