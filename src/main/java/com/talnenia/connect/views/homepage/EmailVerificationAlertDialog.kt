/*
 * Bottom sheet telling the user that a verification link was sent to an email address, with
 * actions to resend it, change the address or close the sheet. The address travels in the fragment
 * arguments, so it outlives recreation. The Context comes from the two-argument constructor or, if
 * that was not used, from onAttach. Views are bound in onCreateView and filled and wired in
 * onViewCreated. The resend action posts a token-authenticated request and shows the outcome as a
 * Toast.
 */
package com.talnenia.connect.views.homepage

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import com.chirm.connect.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.dashboard.RespResendEmailOtp
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.views.profile.ModifyEmailPhoneBottomSheet
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EmailVerificationAlertDialog() :
    BottomSheetDialogFragment() {
    lateinit var ctx: Context
    /**
     * Read from the arguments on every access rather than stored, so a fragment the system
     * rebuilds through the no-argument constructor still has it. The !! throws if the email key is
     * absent.
     */
    val email: String get() = requireArguments().getString("email")!!

    /**
     * Convenience constructor. The empty primary constructor is still needed so the framework can
     * recreate the fragment, which is why the address goes into arguments.
     */
    constructor(ctx: Context, email: String) : this() {
        this.ctx = ctx
        arguments = bundleOf("email" to email)
    }

    lateinit var tvEmailText: TextView
    lateinit var tvResendEmail: TextView
    val userService: UserService = ApiUtils.userService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeps a context passed to the constructor and otherwise uses the attach context, so ctx
        // is set before resendEmail shows any Toast.
        if (!::ctx.isInitialized) ctx = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.email_verfification_dialog_layout, container, false)
        tvResendEmail = view.findViewById<TextView>(R.id.tvResendEmail)!!
        tvEmailText = view.findViewById<TextView>(R.id.tvEmailText)!!
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Once the string is parsed as HTML, the font and b tags show the address in blue bold.
        val text =
            "We've sent a verification link on your email <font color=\"#0088FF\"><b>$email</b></font>. Please verify to continue."
        // The Html.fromHtml overload with a flags argument exists from API 24 onward. Older
        // devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvEmailText.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY))
        } else {
            tvEmailText.setText(Html.fromHtml(text))
        }
        tvResendEmail.setOnClickListener{resendEmail()}
        // Changing the address opens ModifyEmailPhoneBottomSheet in email mode with the current
        // address, then closes this sheet.
        requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvEmailChange).setOnClickListener {
            ModifyEmailPhoneBottomSheet(
                "email",
                email
            ).show(requireActivity().supportFragmentManager, "email")
            dismiss()
        }
        requireView().findViewById<ImageView>(com.connect.talnenia.R.id.imgClose).setOnClickListener {
            dialog!!.dismiss()
        }
    }

    fun resendEmail() {
        // Sends the stored user_id. If the token or user_id was never saved, the Prefs defaults
        // are sent instead.
        val auth = "Bearer ${Prefs.getString("token", " ")}"
        userService.resendEmailOtp(
            auth,
            Prefs.getString(
                "user_id",
                ""
            )
        ).enqueue(object : Callback<RespResendEmailOtp> {
            override fun onResponse(
                call: Call<RespResendEmailOtp>,
                response: Response<RespResendEmailOtp>
            ) {
                // Only HTTP 200 shows the server's message, which relies on a non-null body. Every
                // other code and any network failure show the same generic error text.
                if (response.code() == 200) {
                    Toast.makeText(ctx, response.body()!!.message, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(ctx, "Error sending OTP", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<RespResendEmailOtp>, t: Throwable) {
                Toast.makeText(ctx, "Error sending OTP", Toast.LENGTH_SHORT).show()
            }

        })
    }
}
