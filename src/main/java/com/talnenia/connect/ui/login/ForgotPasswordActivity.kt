/*
 * Runs the forgot-password screen: the user expands one of two cards, email or phone, enters an
 * address or number, and asks the view model to send a one-time code. Card taps set `mode` and
 * resize the cards through `expandEmail`/`expandPhone`, which animate a 0–1 progress into each
 * card's height and arrow rotation. View-model observers show the code-entry bottom sheet, keep
 * the returned token, and on successful verification either return it to the caller or open the
 * password change screen. The bottom sheet talks back through EventBus events, which this activity
 * receives only between `onStart` and `onStop`.
 */
package com.talnenia.connect.ui.login

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.talnenia.connect.ui.parent.profile.ChangePasswordActivity
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.utils.events.DismissEvent
import com.talnenia.connect.utils.events.ResendOtpEvent
import com.talnenia.connect.utils.events.SetOtpEvent
import com.talnenia.connect.utils.events.VerifyOtpEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject

class ForgotPasswordActivity : AppCompatActivity() {

    /**
     * Read from the launching intent in `onCreate`; when true, a successful verification returns
     * the token to the caller instead of starting a new screen.
     */
    private var isFromChangePassword = false
    private val loginViewModel: LoginViewModel by inject()
    private val utils: Utils by inject()
    /**
     * Each flag is true while its card may still be expanded by a tap; tapping one card clears its
     * own flag and sets the other's, so repeated taps on an open card do nothing.
     */
    private var shouldExpandEmail = true
    private var shouldExpandPhone = true
    /**
     * True until the first card tap, which reveals the send button instead of collapsing the other
     * card, since both start collapsed.
     */
    private var isFirstTime = true
    /**
     * Chooses which send method the send button calls, the wording of the code prompt, and which
     * field a resend reads; set by card taps and by each send.
     */
    private var mode: Mode = Mode.EMAIL

    /**
     * Which contact channel the code is sent through.
     */
    enum class Mode {
        EMAIL,
        PHONE
    }

    //email views
    internal var expandedEmailHeight = -1
    /**
     * Collapsed card height, measured on the first layout; it stays -1 until then, and
     * `setEmailExpandedProgress` resizes nothing while it is not positive.
     */
    private var originalEmailHeight = -1
    /**
     * Length in milliseconds of each expand or collapse animation.
     */
    private val itemExpandDuration: Long
        get() = 375

    //mobile no views
    internal var expandedPhoneHeight = -1
    private var originalPhoneHeight = -1

    /**
     * Request code used when starting the SMS consent intent, matched again in `onActivityResult`.
     */
    private val SMS_CONSENT_REQUEST = 2
    private var userOtp = ""
    /**
     * Token from the send response; it is passed to verification and forwarded to the next screen,
     * and it stays empty if the response carries none.
     */
    private var tempToken = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        // Defaults to false when the extra is absent.
        isFromChangePassword = intent.getBooleanExtra("is_from_change_password", false)

        setupUI()
        setupObservers()
    }

    private fun setupUI() {
        // The back button goes straight to the superclass back handling.
        findViewById<ImageButton>(ViewIds.ibBack).setOnClickListener { super.onBackPressed() }

        // region email layout setup
        if (expandedEmailHeight < 0) {
            // Setting 0 here keeps this block from running again and lets the later non-animated
            // `expandEmail(true, …)` call mark the field visible.
            expandedEmailHeight = 0
            val view = findViewById<MaterialCardView>(ViewIds.mcvEmail)
            // If the card already has a valid layout its height can be read now; otherwise a
            // one-shot listener waits for the first layout pass.
            if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
                originalEmailHeight = view.height
                findViewById<TextInputLayout>(ViewIds.tilEmail).visibility = View.VISIBLE
                findViewById<MaterialCardView>(ViewIds.mcvEmail)
                    .addOnLayoutChangeListener(EmailLayoutChangeListener(this))
            } else {
                view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        // Removed at once so the height is captured only from the first layout;
                        // this runs after the expand/collapse calls at the end of `setupUI` have
                        // already run.
                        v.removeOnLayoutChangeListener(this)
                        originalEmailHeight = v.height
                        findViewById<TextInputLayout>(ViewIds.tilEmail).visibility =
                            View.VISIBLE
                        // A separate persistent listener is attached only once the collapsed
                        // height is known.
                        findViewById<MaterialCardView>(ViewIds.mcvEmail)
                            .addOnLayoutChangeListener(EmailLayoutChangeListener(this@ForgotPasswordActivity))
                    }

                })
            }
        }

        // region mobile no layout setup
        if (expandedPhoneHeight < 0) {
            expandedPhoneHeight = 0
            val view = findViewById<MaterialCardView>(ViewIds.mcvPhone)
            if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
                originalPhoneHeight = view.height
                findViewById<TextInputLayout>(ViewIds.tilPhone).visibility = View.VISIBLE
                findViewById<MaterialCardView>(ViewIds.mcvPhone)
                    .addOnLayoutChangeListener(PhoneLayoutChangeListener(this))
            } else {
                view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        v.removeOnLayoutChangeListener(this)
                        originalPhoneHeight = v.height
                        findViewById<TextInputLayout>(ViewIds.tilPhone).visibility =
                            View.VISIBLE
                        findViewById<MaterialCardView>(ViewIds.mcvPhone)
                            .addOnLayoutChangeListener(PhoneLayoutChangeListener(this@ForgotPasswordActivity))
                    }

                })
            }
        }

        // Expanding and then collapsing each card without animation leaves both with a grey
        // stroke, grey icon, hidden field and arrow at 0°.
        expandEmail(expand = true, animate = false)
        expandEmail(expand = false, animate = false)
        expandPhone(expand = true, animate = false)
        expandPhone(expand = false, animate = false)

        // Opening the email card closes the phone card (unless this is the first tap), switches
        // `mode` to email and re-arms the phone card for a later tap.
        findViewById<MaterialCardView>(ViewIds.mcvEmail).setOnClickListener {
            if (shouldExpandEmail) {
                if (isFirstTime) {
                    isFirstTime = false
                    ViewUtils.show(findViewById<MaterialButton>(ViewIds.btnSend))
                } else {
                    expandPhone(expand = false, animate = true)
                }
                mode = Mode.EMAIL
                shouldExpandEmail = false
                expandEmail(expand = true, animate = true)
                shouldExpandPhone = true
            }
        }
        // Mirror of the email card handler with the roles swapped.
        findViewById<MaterialCardView>(ViewIds.mcvPhone).setOnClickListener {
            if (shouldExpandPhone) {
                if (isFirstTime) {
                    isFirstTime = false
                    ViewUtils.show(findViewById<MaterialButton>(ViewIds.btnSend))
                } else {
                    expandEmail(expand = false, animate = true)
                }
                mode = Mode.PHONE
                shouldExpandEmail = true
                shouldExpandPhone = false
                expandPhone(expand = true, animate = true)
            }
        }
        findViewById<MaterialButton>(ViewIds.btnSend).setOnClickListener {
            when (mode) {
                Mode.EMAIL -> {
                    sendOtpToEmail()
                }

                Mode.PHONE -> {
                    sendOtpToPhone()
                }
            }
        }
    }

    private fun setupObservers() {
        // Each successful send shows a message, keeps the token and opens a non-cancelable code
        // sheet whose prompt names the current `mode`.
        loginViewModel.sendForgotPasswordOtpResponse().observe(this) {
            utils.showMessage(it.message ?: "OTP sent successfully")
            // An absent token is stored as an empty string rather than null.
            tempToken = it.token ?: ""

            // Show OTP verification bottom sheet
            val otpBottomSheet = ForgotPasswordOtpFragment(
                "The OTP was sent to your ${if (mode == Mode.EMAIL) "email address" else "mobile number"}. Please enter the code:"
            ).apply {
                isCancelable = false
            }
            otpBottomSheet.show(supportFragmentManager, "OTP Bottom Sheet")
        }

        // While the request is loading the progress bar replaces the send button, and the send
        // button comes back when loading ends.
        loginViewModel.sendForgotPasswordOtpLoader.observe(this) {
            findViewById<ProgressBar>(ViewIds.pb).isVisible = it
            findViewById<MaterialButton>(ViewIds.btnSend).isVisible = !it
        }

        loginViewModel.sendForgotPasswordOtpError.observe(this) {
            utils.showError(it)
        }

        // After verification the progress bar is hidden, the send button restored and the code
        // sheet is told through EventBus to close before this screen finishes.
        loginViewModel.verifyForgotPasswordOtpResponse().observe(this) {
            utils.showMessage(it.message ?: "OTP verification successful")
            ViewUtils.hide(findViewById<ProgressBar>(ViewIds.pb))
            ViewUtils.show(findViewById<MaterialButton>(ViewIds.btnSend))

            // The same event is posted with 2 on verification error, so receivers can tell the two
            // outcomes apart.
            EventBus.getDefault().post(DismissEvent(1))

            // Both branches pass `tempToken` and `reset_password`; only the change-password branch
            // also echoes `is_from_change_password` back in the result.
            if (isFromChangePassword) {
                val resultIntent = Intent().apply {
                    putExtra("is_from_change_password", true)
                    putExtra("reset_password", true)
                    putExtra("temp_token", tempToken)
                }
                setResult(RESULT_OK, resultIntent)
                finish()
            } else {
                val intent = Intent(this, ChangePasswordActivity::class.java).apply {
                    putExtra("reset_password", true)
                    putExtra("temp_token", tempToken)
                }
                startActivity(intent)

                finish()
            }
        }

        // On a failed check the error is shown and a `DismissEvent` with code 2 is posted; this
        // activity stays open.
        loginViewModel.verifyForgotPasswordOtpError.observe(this) {
            utils.showError(it)
            EventBus.getDefault().post(DismissEvent(2))
        }
    }

    private fun sendOtpToEmail() {
        val email = findViewById<TextInputEditText>(ViewIds.etEmail).text
            .toString().trim { it <= ' ' }.lowercase()
        if (email.isBlank() || !utils.isValidEmail(email)) {
            findViewById<TextInputEditText>(ViewIds.etEmail).error = "Enter valid email"
            return
        }
        // The button is swapped for the progress bar before the request so it cannot be tapped
        // twice while the loader observer has not yet reacted.
        ViewUtils.hide(findViewById<MaterialButton>(ViewIds.btnSend))
        ViewUtils.show(findViewById<ProgressBar>(ViewIds.pb))
        loginViewModel.sendForgotPasswordOtp(email, "email")
        mode = Mode.EMAIL
    }

    private fun sendOtpToPhone() {
        val phone = findViewById<TextInputEditText>(ViewIds.etPhone).text
            .toString().trim { it <= ' ' }.lowercase()
        // Besides `utils.isValidMobile`, the number must be exactly 10 characters after trimming,
        // so "98765 43210" (11 characters) is rejected.
        if (phone.isBlank() || !utils.isValidMobile(phone) || phone.length != 10) {
            findViewById<TextInputEditText>(ViewIds.etPhone).error = "Enter valid phone number"
            return
        }
        ViewUtils.hide(findViewById<MaterialButton>(ViewIds.btnSend))
        ViewUtils.show(findViewById<ProgressBar>(ViewIds.pb))
        loginViewModel.sendForgotPasswordOtp(phone, "phone")
        mode = Mode.PHONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for the consent request with data is handled; the message's
        // last four digits go to the code sheet through `SetOtpEvent`.
        if (requestCode == SMS_CONSENT_REQUEST && resultCode == RESULT_OK && data != null) {
            val otp = parseOTP(data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE")!!)
            EventBus.getDefault().post(SetOtpEvent(otp))
        }
    }

    /**
     * Returns the last four characters of the message when they are digits with at least one
     * character before them, otherwise an empty string.
     */
    private fun parseOTP(msg: String): String {
        // `matches` needs the whole message to fit, so the code must end the text: "Your code is
        // 4821" yields "4821", while "4821 is your code" yields "".
        val regex = "(.+)(\\d{4})".toRegex()
        return if (regex.matches(msg)) {
            val result = regex.find(msg)
            // Group 2 is the final four digits; `.+` is greedy, so in "code 123456" it takes "code
            // 12" and leaves "3456".
            if (result?.groupValues!!.isNotEmpty()) {
                result.groupValues[2]
            } else ""
        } else ""
    }

    //region expand email
    private fun expandEmail(expand: Boolean, animate: Boolean) {
        (findViewById<MaterialCardView>(ViewIds.mcvEmail)).setStrokeColor(Color.parseColor(if (expand) "#0088FF" else "#DFDFDF"))
        (findViewById<ImageView>(ViewIds.ivEmail)).imageTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    if (expand) R.color.mainblue else R.color.deactivated_grey
                )
            )

        // When animated, progress runs 0→1 to open or 1→0 to close, and each frame is applied
        // through `setEmailExpandedProgress`; stroke and icon colours change at once, not
        // gradually.
        if (animate) {
            val interpolator = AccelerateDecelerateInterpolator()
            val animator =
                if (expand) ValueAnimator.ofFloat(0f, 1f)
                else ValueAnimator.ofFloat(1f, 0f)
            animator.addUpdateListener {
                val value = it.animatedValue as Float
                setEmailExpandedProgress(value)
            }
            animator.duration = itemExpandDuration
            animator.interpolator = interpolator
            // The field is shown when opening starts and hidden only when closing ends, so its
            // content stays visible while the card grows or shrinks.
            if (expand) {
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        findViewById<TextInputLayout>(ViewIds.tilEmail).visibility =
                            View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
            } else {
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        findViewById<TextInputLayout>(ViewIds.tilEmail).visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }
            animator.start()
        } else {
            // Without animation the field and size switch straight to the final state; after
            // `setupUI` has set the height to 0 the height check here is always true.
            findViewById<TextInputLayout>(ViewIds.tilEmail).visibility =
                if (expand && expandedEmailHeight >= 0) View.VISIBLE else View.GONE
            setEmailExpandedProgress(if (expand) 1f else 0f)
        }
    }

    /**
     * Linearly interpolates the card height between the collapsed and expanded heights and rotates
     * the arrow 0° to 90°.
     */
    private fun setEmailExpandedProgress(progress: Float) {
        // Heights are changed only after both have been measured as positive; before that only the
        // arrow turns. For example, 120 and 300 at progress 0.5 give 120 + 180 × 0.5 = 210 and an
        // arrow at 45°.
        if (expandedEmailHeight > 0 && originalEmailHeight > 0) {
            val params = findViewById<MaterialCardView>(ViewIds.mcvEmail)!!.layoutParams
            params.height =
                (originalEmailHeight + (expandedEmailHeight - originalEmailHeight) * progress).toInt()
        }
        // Requested on every frame so a changed height, or any other pending layout change, is
        // applied.
        findViewById<MaterialCardView>(ViewIds.mcvEmail).requestLayout()
        findViewById<ImageView>(ViewIds.ivArrowEmail).rotation = 90 * progress
    }
    //endregion

    //region expand phone
    private fun expandPhone(expand: Boolean, animate: Boolean) {
        (findViewById<MaterialCardView>(ViewIds.mcvPhone)).setStrokeColor(Color.parseColor(if (expand) "#0088FF" else "#DFDFDF"))
        (findViewById<ImageView>(ViewIds.ivPhone)).imageTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    if (expand) R.color.mainblue else R.color.deactivated_grey
                )
            )

        // Same animation scheme as the email card, driving `setPhoneExpandedProgress` and the
        // phone field.
        if (animate) {
            val interpolator = AccelerateDecelerateInterpolator()
            val animator =
                if (expand) ValueAnimator.ofFloat(0f, 1f)
                else ValueAnimator.ofFloat(1f, 0f)
            animator.addUpdateListener {
                val value = it.animatedValue as Float
                setPhoneExpandedProgress(value)
            }
            animator.duration = itemExpandDuration
            animator.interpolator = interpolator
            if (expand) {
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        findViewById<TextInputLayout>(ViewIds.tilPhone).visibility =
                            View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
            } else {
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        findViewById<TextInputLayout>(ViewIds.tilPhone).visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }
            animator.start()
        } else {
            findViewById<TextInputLayout>(ViewIds.tilPhone).visibility =
                if (expand && expandedPhoneHeight >= 0) View.VISIBLE else View.GONE
            setPhoneExpandedProgress(if (expand) 1f else 0f)
        }
    }

    /**
     * Same interpolation as for email: collapsed 100 and expanded 250 at progress 0.2 give 100 +
     * 150 × 0.2 = 130 and an arrow at 18°.
     */
    private fun setPhoneExpandedProgress(progress: Float) {
        if (expandedPhoneHeight > 0 && originalPhoneHeight > 0) {
            val params = findViewById<MaterialCardView>(ViewIds.mcvPhone)!!.layoutParams
            params.height =
                (originalPhoneHeight + (expandedPhoneHeight - originalPhoneHeight) * progress).toInt()
        }
        findViewById<MaterialCardView>(ViewIds.mcvPhone).requestLayout()
        findViewById<ImageView>(ViewIds.ivArrowPhone).rotation = 90 * progress
    }
    //endregion

    @Subscribe
    fun onSmsRetrievedEvent(event: AuthActivity.SmsRetrievedEvent) {
        // Launches the intent carried by the event; its result comes back to `onActivityResult`
        // under `SMS_CONSENT_REQUEST`.
        startActivityForResult(event.intent, SMS_CONSENT_REQUEST)
    }

    /**
     * Sent by the code sheet: the entered code is verified together with the token from the last
     * send response, empty if none has arrived.
     */
    @Subscribe
    fun onVerifyOtpEvent(event: VerifyOtpEvent) {
        userOtp = event.otp
        loginViewModel.verifyForgotPasswordOtp(tempToken, userOtp)
    }

    /**
     * Repeats the send for the current `mode` with the same checks, but leaves the send button and
     * progress bar alone and also reports bad input through `utils.showError`.
     */
    @Subscribe
    fun onResendOtpEvent(event: ResendOtpEvent) {
        when (mode) {
            Mode.EMAIL -> {
                val email = findViewById<TextInputEditText>(ViewIds.etEmail).text
                    .toString().trim { it <= ' ' }.lowercase()
                if (email.isBlank() || !utils.isValidEmail(email)) {
                    findViewById<TextInputEditText>(ViewIds.etEmail).error = "Enter valid email"
                    utils.showError("Enter valid email")
                    return
                }
                loginViewModel.sendForgotPasswordOtp(email, "email")
                mode = Mode.EMAIL
            }
            Mode.PHONE -> {
                val phone = findViewById<TextInputEditText>(ViewIds.etPhone).text
                    .toString().trim { it <= ' ' }.lowercase()
                if (phone.isBlank() || !utils.isValidMobile(phone) || phone.length != 10) {
                    findViewById<TextInputEditText>(ViewIds.etPhone).error = "Enter valid phone number"
                    utils.showError("Enter valid phone number")
                    return
                }
                loginViewModel.sendForgotPasswordOtp(phone, "phone")
                mode = Mode.PHONE
            }
        }
    }

    /**
     * Registering here and unregistering in `onStop` means the subscriber methods receive events
     * only while the activity is started.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The view model's `disposeElements` is called when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        loginViewModel.disposeElements()
    }
}
