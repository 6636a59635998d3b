/*
 * Bottom sheet for changing the user's email or phone, chosen by the "type" argument. For "email",
 * the validated address is sent straight to the update call. For "phone", the button first asks
 * LoginViewModel for an OTP. When that succeeds, the OTP entry appears, and finishing the OTP
 * sends the phone and code. The update uses the stored token and user id, and a 200 reply posts
 * DismissEvent and closes the sheet. Between onStart and onStop the sheet is registered on
 * EventBus, so a SetOtpEvent can fill in the OTP.
 */
package com.talnenia.connect.views.profile

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.mukesh.OtpView
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.ResponseMessage
import com.talnenia.connect.model.profile.ReqModifyEmailPassword
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.ui.login.LoginViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.DismissEvent
import com.talnenia.connect.utils.events.SetOtpEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ModifyEmailPhoneBottomSheet() : RoundedBottomSheetDialogFragment() {
    /**
     * Read from the arguments on every access. It throws if the sheet was built without arguments
     * or without this key.
     */
    val type: String get() = requireArguments().getString("type")!!
    val input: String get() = requireArguments().getString("input")!!

    /**
     * Keeps the values in the arguments bundle rather than in fields, so a copy rebuilt through
     * the no-argument constructor still has them.
     */
    constructor(type: String, input: String) : this() {
        arguments = bundleOf("type" to type, "input" to input)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.modify_email_phone_fragment, container, false)
    }

    /**
     * Counts down the resend lock. It is replaced on each start and cancelled in onDestroy.
     */
    internal var timer: CountDownTimer? = null
    internal val utils: Utils by inject()
    internal val loginViewModel: LoginViewModel by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(ViewIds.tvModifyTitle).text = "Modify $type"
        requireView().findViewById<TextInputLayout>(ViewIds.etModifyField).hint = type
        requireView().findViewById<TextInputEditText>(ViewIds.etField).setText(input)

        // Only the phone type changes the button text and prompt. Email keeps the layout's
        // defaults.
        if (type == "phone") {
            requireView().findViewById<MaterialButton>(ViewIds.btnModify).text = "Get OTP"
            // Seeds the number so that resend and OTP completion have a phone before the user
            // edits the field.
            latestPhone = input
            if (input.isBlank()) {
                requireView().findViewById<TextView>(ViewIds.tvPhoneTextModify).text = getString(R.string.enter_the_otp_we_sent_to_your_mobile_number)
            }else{
                requireView().findViewById<TextView>(ViewIds.tvPhoneTextModify).text = "Enter the OTP we sent to your mobile number ending in $input"
            }
        }

        requireView().findViewById<ImageView>(ViewIds.ivClose).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<MaterialButton>(ViewIds.btnModfyResend).setOnClickListener {
            // Resends to the last number that was accepted, not to whatever is in the field now.
            loginViewModel.getOtpFromServer(latestPhone)
        }

        requireView().findViewById<OtpView>(ViewIds.otp_view).setOtpCompletionListener {
            // Passes an empty email, so the request carries only the phone and the code.
            modifyEmailPhone("", latestPhone, it)
        }

        requireView().findViewById<MaterialButton>(ViewIds.btnModify).setOnClickListener {
            if (type == "email") {
                // Blank or whitespace-only text gets the "mandatory" error. Text that is not blank
                // must still pass the format check.
                if (!requireView().findViewById<TextInputEditText>(ViewIds.etField).text!!
                        .isBlank()
                ) {
                    if (utils.isValidEmail(requireView().findViewById<TextInputEditText>(ViewIds.etField).text.toString())) {
                        modifyEmailPhone(
                            requireView().findViewById<TextInputEditText>(ViewIds.etField).text.toString(),
                            "",
                            ""
                        )
                    } else {
                        requireView().findViewById<TextInputEditText>(ViewIds.etField)
                            .setError("Invalid email format")
                    }
                } else {
                    requireView().findViewById<TextInputEditText>(ViewIds.etField)
                        .setError("Email is Mandatory")
                }
            } else if (type == "phone") {
                if (!requireView().findViewById<TextInputEditText>(ViewIds.etField).text!!
                        .isBlank()
                ) {
                    if (utils.isValidMobile(requireView().findViewById<TextInputEditText>(ViewIds.etField).text.toString())) {

                        // Stored before the OTP is requested, so the later completion and resend
                        // use this same number.
                        latestPhone =
                            requireView().findViewById<TextInputEditText>(ViewIds.etField).text.toString()

                        loginViewModel.getOtpFromServer(requireView().findViewById<TextInputEditText>(ViewIds.etField).text.toString())

                    } else {
                        requireView().findViewById<TextInputEditText>(ViewIds.etField)
                            .setError("Invalid phone number format")
                    }
                } else {
                    requireView().findViewById<TextInputEditText>(ViewIds.etField)
                        .setError("Phone Number is Mandatory")
                }
            }
        }

        // Bound to the fragment's lifecycle. Hiding the Modify button after success leaves Resend
        // as the only way to ask for another code.
        loginViewModel.otpSendSuccess().observe(this) {
            requireView().findViewById<LinearLayout>(ViewIds.llOtp).visibility = View.VISIBLE
            requireView().findViewById<MaterialButton>(ViewIds.btnModify).visibility =
                View.INVISIBLE
            startTimer()
        }

        loginViewModel.loginOtpError().observe(this) {
            utils.showError("Error sending OTP")
        }
    }


    private fun startTimer() {
        requireView().findViewById<MaterialButton>(ViewIds.btnModfyResend).isEnabled = false
        // Cancels any running countdown, so that an older timer cannot enable Resend early.
        timer?.cancel()
        // Resend stays disabled until the countdown finishes
        timer = object : CountDownTimer(45000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                requireView().findViewById<MaterialButton>(ViewIds.btnModfyResend).isEnabled = true
            }
        }
        timer?.start()
    }

    /**
     * Phone number used for resend and for OTP submission. It is updated only when a number passes
     * validation.
     */
    var latestPhone = ""

    fun modifyEmailPhone(email: String, phone: String, otp: String) {
        // If no token is stored, the header becomes "Bearer " followed by a single space.
        val auth = "Bearer ${Prefs.getString("token", " ")}"
        val req = ReqModifyEmailPassword()
        // Only non-blank values are set. An email change leaves phone and otp unset, and an OTP
        // submit leaves email unset.
        if (email.isNotBlank())
            req.email = email
        if (phone.isNotBlank())
            req.phone = phone
        if (otp.isNotBlank())
            req.otp = otp
        req.userId = Prefs.getString("user_id", "")
        userService.updateEmailAndPhone(auth, req).enqueue(object: Callback<ResponseMessage> {
            override fun onResponse(call: Call<ResponseMessage>, response: Response<ResponseMessage>) {
                // Only status 200 counts as success. Any other code, including other 2xx codes,
                // goes to the error branch.
                if (response.code() == 200) {
                    val msg= response.body() as ResponseMessage
                    if (isAdded) Toast.makeText(context, msg.message, Toast.LENGTH_SHORT).show()
                    // Posted even when the sheet is no longer added, so subscribers still hear
                    // that the update succeeded.
                    EventBus.getDefault().post(DismissEvent(0))
                    if (isAdded) dismiss()
                } else if (isAdded) {
                    // Reads the server's "message" field from the error body. If the body is not
                    // JSON or has no such field, a generic toast is shown instead.
                    val errorResp = response.errorBody()!!.string()
                    try {
                        val jsonResp = JSONObject(errorResp)
                        val msg =jsonResp.get("message").toString()
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        Toast.makeText(context, "Failed to update", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun onFailure(call: Call<ResponseMessage>, t: Throwable) {
                // Transport failures, such as no connection, get one generic toast and no retry.
                if (isAdded) Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Receives events only while registered, between onStart and onStop. No thread mode is given,
     * so it runs on the thread that posted the event.
     */
    @Subscribe
    fun onSetOtpEvent(event: SetOtpEvent) {
        requireView().findViewById<OtpView>(ViewIds.otp_view).setText(event.otp)
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so events are never delivered to a stopped sheet.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown, so onFinish does not run after the sheet is destroyed.
        timer?.cancel()
    }

    /**
     * Taken from ApiUtils when the fragment is constructed and used for every update call.
     */
    val userService: UserService = ApiUtils.userService
}
