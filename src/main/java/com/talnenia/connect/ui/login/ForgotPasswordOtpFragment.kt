/*
 * Bottom sheet that collects a one-time code and talks to the rest of the app only through the
 * default EventBus. A completed code is posted as VerifyOtpEvent and the progress bar is shown; an
 * incoming SetOtpEvent fills the code field, and a DismissEvent either closes the sheet or hides
 * the progress bar. A 45-second countdown keeps the resend button disabled, then lets it post
 * ResendOtpEvent and close the sheet. Events are received only between onStart and onStop.
 */
package com.talnenia.connect.ui.login

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import com.connect.talnenia.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.mukesh.OtpView
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.utils.events.DismissEvent
import com.talnenia.connect.utils.events.ResendOtpEvent
import com.talnenia.connect.utils.events.SetOtpEvent
import com.talnenia.connect.utils.events.VerifyOtpEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ForgotPasswordOtpFragment () : RoundedBottomSheetDialogFragment() {

    /**
     * Keeps the title in arguments rather than a field, so it can still be read when the system
     * recreates the fragment through the no-arg constructor.
     */
    constructor(title: String) : this() {
        arguments = bundleOf("title" to title)
    }

    /**
     * Throws if the fragment was built without the title constructor, because the bundle then has
     * no such key.
     */
    private val title: String get() = requireArguments().getString("title")!!

    var timer: CountDownTimer? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(com.chirm.connect.R.layout.fragment_register_student_otp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        startTimer()
        requireView().findViewById<TextView>(R.id.tvPhoneText).text = title
        //Setting on click handlers

        requireView().findViewById<ImageButton>(R.id.ibClose).setOnClickListener {
            timer?.cancel()
            requireView().findViewById<OtpView>(R.id.otp_view).setText("")
            dismiss()
        }

        // Fires once every digit is entered; the progress bar stays visible until a DismissEvent
        // with flag 2 hides it.
        requireView().findViewById<OtpView>(R.id.otp_view).setOtpCompletionListener { otp ->
            EventBus.getDefault().post(VerifyOtpEvent(otp))
            ViewUtils.show(requireView().findViewById<ProgressBar>(R.id.progress))
        }
    }

    private fun startTimer() {
        requireView().findViewById<MaterialButton>(R.id.btnResend).isEnabled = false
        // Cancelling any earlier countdown first keeps two timers from writing to the same button.
        timer?.cancel()

        timer = object : CountDownTimer(45000, 1000) {
            override fun onTick(p0: Long) {
                // Integer division truncates, so 30500 ms left shows 30 sec.
                requireView().findViewById<MaterialButton>(R.id.btnResend).text = "Resend in ${((p0 / 1000).toInt())} sec"

            }

            override fun onFinish() {
                requireView().findViewById<MaterialButton>(R.id.btnResend).isEnabled = true
                requireView().findViewById<MaterialButton>(R.id.btnResend).text = "Resend OTP"
                // The click handler is attached only after the countdown finishes, so a resend
                // cannot be posted any earlier.
                requireView().findViewById<MaterialButton>(R.id.btnResend).setOnClickListener {
                    EventBus.getDefault().post(ResendOtpEvent())
                    requireView().findViewById<OtpView>(R.id.otp_view).setText("")
                    dismiss()
                    timer?.cancel()
                }
            }

        }

        timer?.start()
    }

    @Subscribe
    fun onSetOtpEvent(setOtpEvent: SetOtpEvent) {
        requireView().findViewById<OtpView>(R.id.otp_view).setText(setOtpEvent.otp)
    }

    @Subscribe
    fun onDismissEvent(dismissEvent: DismissEvent) {
        // Flag 1 closes the sheet and flag 2 hides the progress bar; any other value is ignored.
        when(dismissEvent.flag) {
            1 -> dismiss()
            2 -> {
                ViewUtils.hide(requireView().findViewById<ProgressBar>(R.id.progress))
            }
        }

    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }
}
