/*
 * Runs a parent self-registration screen. Each edit to the text fields and the relation group is
 * pushed into RegisterParentViewModel, and its LiveData streams drive the progress bars, error
 * messages, the OTP dialog fragment and the result dialogs. The OTP round trip goes through
 * EventBus: the fragment posts VerifyOtpEvent or ResendOtpEvent, and this activity answers with
 * DismissEvent. An SMS that the user consents to share comes in as SmsRetrievedEvent and leaves as
 * SetOtpEvent. Subscriptions exist only between onStart and onStop, so events posted while the
 * activity is stopped are not delivered here.
 */
package com.talnenia.connect.views.selfonboarding

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.chirm.connect.R
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.auth.api.phone.SmsRetrieverClient
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.ui.login.AuthActivity
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.utils.events.DismissEvent
import com.talnenia.connect.utils.events.ResendOtpEvent
import com.talnenia.connect.utils.events.SetOtpEvent
import com.talnenia.connect.utils.events.VerifyOtpEvent
import com.talnenia.connect.views.selfonboarding.fragment.FetchStudentBottomSheetFragment
import com.talnenia.connect.views.selfonboarding.fragment.RegisterStudentOtpFragment
import com.talnenia.connect.views.selfonboarding.viewmodel.RegisterParentViewModel
import java.io.File
import kotlinx.android.synthetic.main.activity_register_parent.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class RegisterParentActivity : AppCompatActivity() {

    private val utils: Utils by inject()
    private val registerViewModel: RegisterParentViewModel by viewModel()
    private lateinit var smsRetrieverClient: SmsRetrieverClient
    /**
     * Set to true only by a "success" verification response. It gates the Get Started click and
     * decides whether that button reappears once either register loader turns off.
     */
    private var isOtpVerified = false
    private var profileImageFile: File? = null

    /**
     * Registered as a field initializer, because activity result launchers must be registered
     * before the activity reaches STARTED. A cancelled consent dialog, or a result with no data,
     * posts nothing.
     */
    private val otpResultContract = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        /**
         * Receives the SMS from the user consent dialog and sets the OTP
         */
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data != null) {
                val sms = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                val otpCode = TextUtils.parseOneTimeCode(sms)
                // The parsed code goes out over EventBus rather than into a view, so the OTP
                // fragment subscribed to SetOtpEvent can fill it in.
                EventBus.getDefault().post(SetOtpEvent(otpCode))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_parent)
        // The org id is forwarded only when the extra is present. Otherwise the view model keeps
        // whatever value it already had.
        intent.getStringExtra("my_organization")?.let {
            registerViewModel.setOrgId(it)
        }
        setupUI()
        setupObservers()

        // This must run before startSmsListener, which reads the lateinit client. Swapping the two
        // lines would throw UninitializedPropertyAccessException.
        smsRetrieverClient = SmsRetriever.getClient(this)

        startSmsListener()
    }

    private fun setupUI() {

        ibBack.setOnClickListener { onBackPressed() }

        etName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = Unit

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) =
                Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every keystroke sends the whole current text, so the view model always holds the
                // latest value and never a diff.
                registerViewModel.setName(s.toString())
            }
        })

        etParentPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                registerViewModel.setPhoneNum(s.toString())
            }
        })

        etStudentPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                registerViewModel.setStudentPhone(s.toString())
            }
        })

        // Any checkedId other than the three buttons, such as -1 when the selection is cleared,
        // leaves the stored relation unchanged.
        rgRelation.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbFather -> registerViewModel.setRelation(1) // father
                R.id.rbMother -> registerViewModel.setRelation(2) // mother
                R.id.rbGuardian -> registerViewModel.setRelation(3) // guardian
            }
        }

        btnSendOtp.setOnClickListener {
            // The reply comes back through the fetchOtpResponse, fetchOtpLoader and fetchOtpError
            // observers, not from this call.
            registerViewModel.fetchOtpFromServer()
        }

        btnGetStarted.setOnClickListener {
            // A tap before verification is ignored without any message.
            if (isOtpVerified) registerViewModel.fetchStudentOfParent()
        }
    }

    private fun setupObservers() {

        registerViewModel.fetchOtpResponse.observe(this) {
            // The current phone number is passed in, or an empty string if the LiveData holds
            // null. The dialog can't be dismissed by back press or an outside touch.
            val dialogFragment = RegisterStudentOtpFragment.newInstance(registerViewModel.phoneNum.value.orEmpty())
            dialogFragment.isCancelable = false
            dialogFragment.show(supportFragmentManager, "OTP Fragment")
        }

        // This observer and otpSendLoader both toggle pbOtp and btnSendOtp, so whichever loader
        // emits last decides their visibility.
        registerViewModel.fetchOtpLoader.observe(this) {
            pbOtp.isVisible = it
            btnSendOtp.isVisible = !it
        }

        registerViewModel.fetchOtpError.observe(this) {
            utils.showError(it)
        }

        /**
         * Response of verifying the OTP sent
         */
        registerViewModel.sendOtpResponse.observe(this) {
            // On "success" the phone field is locked so the verified number can't be edited, and
            // DismissEvent(1) is posted. "error" posts DismissEvent(2). Any other type changes
            // nothing.
            if (it.type == "success") {
                ViewUtils.hide(btnSendOtp)
                ViewUtils.show(btnGetStarted)
                etParentPhone.isEnabled = false
                isOtpVerified = true
                EventBus.getDefault().post(DismissEvent(1))
            } else if (it.type == "error") {
                utils.showError(it.message)
                EventBus.getDefault().post(DismissEvent(2))
            }
        }

        registerViewModel.otpSendLoader.observe(this) {
            pbOtp.isVisible = it
            btnSendOtp.isVisible = !it
        }

        registerViewModel.otpSendError.observe(this) {
            utils.showError(it)
            EventBus.getDefault().post(DismissEvent(2))
        }

        registerViewModel.newRegisterMessage.observe(this) {
            // The pair holds the message first and the share link second.
            showShareLinkDialog(it.first, it.second)
        }

        registerViewModel.fetchStudentDetails.observe(this) {
            val fragment = FetchStudentBottomSheetFragment.newInstance()
            fragment.show(supportFragmentManager, "Details")
        }

        registerViewModel.fetchStudentDetailsLoader.observe(this) {
            pbRegister.isVisible = it
            // The button is hidden while loading. Afterwards it shows only if the OTP was
            // verified. For example, loader false with isOtpVerified false keeps it hidden.
            btnGetStarted.isVisible = if (it) false else isOtpVerified
        }

        registerViewModel.fetchStudentDetailsError.observe(this) {
            utils.showError(it)
        }

        registerViewModel.parentRegisterResponse.observe(this) {
            showReceivedRequestDialog()
        }

        registerViewModel.parentRegisterLoader.observe(this) {
            pbRegister.isVisible = it
            btnGetStarted.isVisible = if (it) false else isOtpVerified
        }

        registerViewModel.parentRegisterError.observe(this) {
            utils.showError(it)
        }

        registerViewModel.avatarUrl.observe(this) {
            // Glide.with(this) ties the image request to the activity's lifecycle.
            Glide.with(this)
                .load(it)
                .into(civProfile)
        }
    }

    /**
     * This reuses the error dialog layout to show a pending-approval notice. Because the dialog is
     * not cancelable, its close button is the only way out, and that button also leaves the screen
     * through onBackPressed.
     */
    private fun showReceivedRequestDialog() {
        val receiveDialog = Dialog(this)
        receiveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        receiveDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        receiveDialog.setContentView(R.layout.error_dialog_layout)

        val ivErrorIcon = receiveDialog.findViewById<ImageView>(R.id.imgErrorIcon)
        Glide.with(this)
            .load(R.drawable.stopwatch_parent)
            .into(ivErrorIcon)

        val tvErrDetail = receiveDialog.findViewById<TextView>(R.id.tvErrorDetail)
        tvErrDetail.text = "Tutor has received your request.\nWe will let you know once approved"
        receiveDialog.findViewById<View>(R.id.tvErrorClose).setOnClickListener {
            receiveDialog.dismiss()
            onBackPressed()
        }
        receiveDialog.setCancelable(false)
        // The isFinishing check avoids attaching a dialog window to an activity that is already
        // finishing.
        if (!isFinishing) receiveDialog.show()
    }

    /**
     * The dialog shows the server message and offers to share the link. Closing it leaves the
     * screen, just as in showReceivedRequestDialog.
     */
    private fun showShareLinkDialog(msg: String, link: String) {
        val linkDialog = Dialog(this)
        linkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        linkDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        linkDialog.setContentView(R.layout.share_link_dialog_layout)

        val tvMessage = linkDialog.findViewById<TextView>(R.id.tvMessage)
        tvMessage.text = msg
        linkDialog.findViewById<View>(R.id.tvErrorClose).setOnClickListener {
            linkDialog.dismiss()
            onBackPressed()
        }

        linkDialog.findViewById<MaterialButton>(R.id.btnShare).setOnClickListener {
            // A plain-text ACTION_SEND intent lets any installed sharing app receive the link
            // sentence.
            val shareOptions = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, "Go to this link: $link")
                type = "text/plain"
            }
            startActivity(shareOptions)
        }
        linkDialog.setCancelable(false)
        if (!isFinishing) linkDialog.show()
    }

    /**
     * Starts listening for an incoming OTP SMS that the user can consent to share
     */
    private fun startSmsListener() {
        // A null sender means messages from any number can trigger the consent prompt. Success
        // needs no handling, and a failure shows its message or a fallback text.
        smsRetrieverClient.startSmsUserConsent(null)
            .addOnSuccessListener { }
            .addOnFailureListener {
                it.printStackTrace()
                utils.showError(it.message ?: "Error reading OTP")
            }
    }

    /**
     * Receives the intent of the SMS sent and launches the contract
     * to set the OTP
     */
    @Subscribe
    fun onSmsRetrievedEvent(event: AuthActivity.SmsRetrievedEvent) {
        // The event carries the consent intent. Its outcome comes back to the otpResultContract
        // callback above.
        otpResultContract.launch(event.intent)
    }

    /**
     * Receives the entered OTP and sends it for verification
     */
    @Subscribe
    fun onVerifyOtpEvent(event: VerifyOtpEvent) {
        // The verification result arrives through the sendOtpResponse and otpSendError observers.
        registerViewModel.sendOtpToServer(event.otp)
    }

    @Subscribe
    fun onResendOtpEvent(event: ResendOtpEvent) {
        // This sends the same request as the Send OTP button, so its reply goes through the same
        // fetchOtp observers.
        registerViewModel.fetchOtpFromServer()
    }

    override fun onStart() {
        super.onStart()
        // Registration here is paired with unregistering in onStop, which keeps subscriptions to
        // the visible lifetime and avoids registering twice.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        registerViewModel.disposeElements()
    }
}
