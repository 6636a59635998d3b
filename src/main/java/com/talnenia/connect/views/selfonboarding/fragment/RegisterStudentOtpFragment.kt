/*
 * A bottom sheet where the user types a one-time code sent to a phone. It shows the prompt and
 * runs a 45-second countdown that enables resend in the last 15 seconds. It posts a
 * `VerifyOtpEvent` once all digits are in. Other screens talk back through EventBus: `SetOtpEvent`
 * fills in the code, and `DismissEvent` either plays a success animation or hides the spinner. The
 * fragment listens for these only between `onStart` and `onStop`.
 */
package com.talnenia.connect.views.selfonboarding.fragment

import android.animation.Animator
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import com.airbnb.lottie.LottieAnimationView
import com.chirm.connect.R
import com.connect.talnenia.R.id.btnResend
import com.connect.talnenia.R.id.ibClose
import com.connect.talnenia.R.id.lavVerified
import com.connect.talnenia.R.id.llAnimation
import com.connect.talnenia.R.id.llContainer
import com.connect.talnenia.R.id.otp_view
import com.connect.talnenia.R.id.progress
import com.connect.talnenia.R.id.tvNotReceivedOTP
import com.connect.talnenia.R.id.tvPhoneText
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.mukesh.OtpView
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.utils.events.DismissEvent
import com.talnenia.connect.utils.events.ResendOtpEvent
import com.talnenia.connect.utils.events.SetOtpEvent
import com.talnenia.connect.utils.events.VerifyOtpEvent
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RegisterStudentOtpFragment : RoundedBottomSheetDialogFragment() {

    /**
     * Filled from the arguments in `onCreate`. Blank selects the generic prompt text instead of
     * the one naming the number.
     */
    private var phoneNum = ""
    /**
     * At most one countdown runs. It is cancelled on close, on resend, on destroy and before
     * `startTimer` creates another.
     */
    internal var timer: CountDownTimer? = null
    companion object {
        private const val PHONE = "phone"
        /**
         * The phone is put in the arguments bundle, which the fragment gets back when it is
         * recreated.
         */
        fun newInstance(phone: String = ""): RegisterStudentOtpFragment {
            return RegisterStudentOtpFragment().apply {
                arguments = bundleOf(PHONE to phone)
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle or key both give an empty string.
        phoneNum = arguments?.getString(PHONE, "") ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_register_student_otp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // `startTimer` reads views through `requireView`, so it can only run once the view exists,
        // as it does here.
        startTimer()
        if (phoneNum.isBlank()) {
            requireView().findViewById<TextView>(tvPhoneText).text =
                getString(R.string.enter_the_otp_we_sent_to_your_mobile_number)
        } else {
            requireView().findViewById<TextView>(tvPhoneText).text =
                "Enter the OTP we sent to your mobile number ending in $phoneNum"
        }

        requireView().findViewById<ImageButton>(ibClose).setOnClickListener {
            // The countdown is cancelled before closing, so no further tick updates the sheet's
            // views.
            timer?.cancel()
            requireView().findViewById<OtpView>(otp_view).setText("")
            dismiss()
        }

        // Resend asks the screen that opened this sheet for a new code and closes the sheet; the
        // screen opens a new one, with a new countdown, when the code is sent.
        requireView().findViewById<MaterialButton>(btnResend).setOnClickListener {
            EventBus.getDefault().post(ResendOtpEvent())
            requireView().findViewById<OtpView>(otp_view).setText("")
            dismiss()
            timer?.cancel()
        }

        // Fires when the code is fully entered. The spinner then stays visible until a
        // `DismissEvent` with flag 2 hides it or flag 1 swaps the form for the animation.
        requireView().findViewById<OtpView>(otp_view).setOtpCompletionListener {
            val eventBus = EventBus.getDefault()
            eventBus.post(VerifyOtpEvent(it))
            ViewUtils.show(requireView().findViewById<ProgressBar>(progress))

        }
    }

    /**
     * Replaces the code form with the success animation and closes the sheet when the animation
     * ends.
     */
    private fun showVerifiedAnimation() {
        ViewUtils.hide(requireView().findViewById<LinearLayout>(llContainer))
        ViewUtils.show(requireView().findViewById<LinearLayout>(llAnimation))
        requireView().findViewById<LottieAnimationView>(lavVerified).playAnimation()
        requireView().findViewById<LottieAnimationView>(lavVerified)
            .addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                        dismiss()
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })
    }

    private fun startTimer() {

        // Resend starts disabled and is turned on by `onTick` once 15 seconds or less remain.
        requireView().findViewById<MaterialButton>(btnResend).isEnabled = false
        timer?.cancel()
        // Runs 45 seconds with a tick every second, so resend becomes available about 30 seconds
        // after the sheet opens.
        timer = object : CountDownTimer(45_000, 1_000) {
            override fun onTick(millisUntilFinished: Long) {
                // Within the last 15 seconds, the countdown text is replaced by the not-received
                // message and resend is enabled.
                if (millisUntilFinished <= 15_000) {
                    requireView().findViewById<TextView>(tvNotReceivedOTP).text = getString(R.string.otp_not_received)
                    requireView().findViewById<MaterialButton>(btnResend).isEnabled = true
                } else {
                    // For example, 37000 ms left gives 0 minutes and 37 - 0 = 37 seconds, which
                    // shows "Resend OTP in 00:37 sec".
                    val tObj = StringBuffer()
                    tObj.append("Resend OTP in ").append(
                        String.format(
                            "%02d:%02d sec", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MILLISECONDS.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                            )
                        )
                    )
                    requireView().findViewById<TextView>(tvNotReceivedOTP).text = tObj

                }
            }

            // Nothing more is needed here, because resend was already enabled during the last 15
            // seconds of ticks.
            override fun onFinish() {

            }

        }
        timer?.start()
    }


    /**
     * With no thread mode given, EventBus calls this on the thread that posted the event, and it
     * writes the received code into the entry view.
     */
    @Subscribe
    fun onSetOtpEvent(event: SetOtpEvent) {
        requireView().findViewById<OtpView>(otp_view).setText(event.otp)
    }

    /**
     * Flag 1 means verified and plays the closing animation. Flag 2 only hides the spinner so the
     * code can be entered again. Any other flag is ignored.
     */
    @Subscribe
    fun onDismissEvent(event: DismissEvent) {
        when (event.flag) {
            1 -> {
                showVerifiedAnimation()
            }

            2 -> {
                ViewUtils.hide(requireView().findViewById<ProgressBar>(progress))
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Events are received only while the sheet is started. Any posted while it is stopped are
        // not delivered to it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a countdown that is still running, so no tick touches a destroyed fragment.
        timer?.cancel()
    }
}
