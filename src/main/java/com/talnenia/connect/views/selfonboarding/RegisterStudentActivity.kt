/*
 * Runs self-service student sign-up. The screen collects a name, an email or phone number, a
 * password and an optional square-cropped avatar, registers the student through LoginViewModel,
 * stores the returned session in Prefs and Hawk, then opens SelectOrganisation on a cleared task.
 * Email input registers at once. Phone input first requests an OTP and shows
 * RegisterStudentOtpFragment; EventBus then carries the entered code back, and registration starts
 * only after respVerifyOtp reports success. fetchOrgFromPkg supplies orgId and the
 * "allorgforpackage" list, which a registration response needs before it can be saved. EventBus
 * delivers events to this activity only between onStart and onStop.
 */
package com.talnenia.connect.views.selfonboarding

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toFile
import com.chirm.connect.R
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.auth.api.phone.SmsRetrieverClient
import com.google.android.gms.tasks.Task
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.squareup.picasso.Picasso
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.talnenia.connect.data.model.analysis.Roles
import com.talnenia.connect.data.model.user.Organisation
import com.talnenia.connect.model.selfonboarding.ReqOrgId
import com.talnenia.connect.model.selfonboarding.RespOrgId
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.ui.login.AuthActivity
import com.talnenia.connect.ui.login.LoginViewModel
import com.talnenia.connect.ui.organisation.SelectOrganisation
import com.talnenia.connect.utils.StoreList
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils.hide
import com.talnenia.connect.utils.ViewUtils.show
import com.talnenia.connect.utils.events.DismissEvent
import com.talnenia.connect.utils.events.ResendOtpEvent
import com.talnenia.connect.utils.events.SetOtpEvent
import com.talnenia.connect.utils.events.VerifyOtpEvent
import com.talnenia.connect.views.selfonboarding.fragment.RegisterStudentOtpFragment
import java.io.File
import java.util.UUID
import kotlinx.android.synthetic.main.activity_register_student.*
import kotlinx.android.synthetic.main.error_dialog_layout.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterStudentActivity : AppCompatActivity() {
    private val loginViewModel: LoginViewModel by inject()
    private val utils: Utils by inject()
    val userService = ApiUtils.userService
    /**
     * Request codes let onActivityResult tell the gallery pick (1001), the cropper (1002) and the
     * SMS consent screen (SMS_CONSENT_REQUEST, 2) apart, so these three values must stay distinct.
     */
    private var REQUEST_CODE_PICK_IMAGE = 1001
    private var REQUEST_CODE_CUSTOM_CROPPER = 1002
    /**
     * isCustomPic and profileImageFile are set only after a successful crop. Both are checked
     * before an image part is built; otherwise the registration overload without an image is used.
     */
    private var isCustomPic = false
    private var profileImageFile: File? = null

    private lateinit var smsRetrieverClient: SmsRetrieverClient
    /**
     * Starts empty and is filled only by a 200 response in fetchOrgFromPkg. Registration sends
     * whatever value it holds when called, so a click before that response arrives sends "".
     */
    var orgId: String = ""
    /**
     * Maps organisation id to amount, and orgMap maps the same id to the whole Organisation. A
     * repeated id keeps the last entry, and neither map is cleared between responses.
     */
    var map: HashMap<String, Int> = HashMap()
    var orgMap: HashMap<String, Organisation> = HashMap()
    private val SMS_CONSENT_REQUEST = 2
    private var userOtp: String = ""
    /**
     * Only displayed as the initial avatar in setupUI; it is never uploaded.
     */
    private val defaultProfilePic =
        "https://assets.onboarding.example/app-defaults/default-blue.png"
    /**
     * Re-evaluated on every Get Started click; NONE blocks registration.
     */
    private var authMode: AuthMode = AuthMode.NONE
    /**
     * Snapshot of the inputs from the last valid click. mEmailPhone is trimmed and lowercased,
     * while mPhoneNum is only trimmed; the OTP fragment and resend use mPhoneNum.
     */
    private var mName: String = ""
    private var mEmailPhone: String = ""
    private var mPhoneNum: String = ""
    private var mPassword: String = ""
    var batchId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_student)
        // The activity requires a "batchId" extra; without one, the !! throws during onCreate.
        batchId = intent.getStringExtra("batchId")!!

        // smsRetrieverClient must be assigned before startSmsListener runs, because it is lateinit
        // and would throw if read first.
        setupUI()
        fetchOrgFromPkg()
        smsRetrieverClient = SmsRetriever.getClient(this)
        startSmsListener()
        // Handles the phone-path registration result. A null value shows an error, and any other
        // value is persisted and leads to SelectOrganisation.
        loginViewModel.respRegisterStudentV2.observe(this, { response ->
            if (response == null) {
                utils.showError("Unable to get user")
            } else {
                utils.showMessage("Welcome")

                //save org to map
                for (i in 0 until response.user.organisations.size) {
                    map.put(
                        response.user.organisations[i].id,
                        response.user.organisations[i].amount
                    )
                    orgMap.put(response.user.organisations[i].id, response.user.organisations[i])
                }
                // The amount map goes through StoreList, while Hawk keeps both the Organisation
                // map and the raw list.
                StoreList.saveMap(map, this)
                Hawk.put("orgmap", orgMap)
                Hawk.put("organisation", response.user.organisations)
                val tempList = Hawk.get<ArrayList<String>>("allorgforpackage")
                // The role filter needs the package organisation list written by fetchOrgFromPkg.
                // Until that list is stored, nothing from this response is saved and no navigation
                // happens; the list is fetched again instead, and its arrival hands this response
                // back here.
                if (tempList != null) {
                    // Keeps only active roles whose orgId belongs to the package organisations.
                    // With tempList [P, C1] and roles (P, active), (C1, inactive), (X, active),
                    // only the P role is stored.
                    val temp: ArrayList<Roles> = ArrayList()
                    for (j in 0 until response.user.roles.size) {
                        if (tempList.contains(response.user.roles[j].orgId) && response.user.roles[j].active) {
                            temp.add(response.user.roles[j])
                        }
                    }
                    Hawk.put("roleslist", temp)

                    Prefs.putString("userName", response.user.name)

                    Prefs.putString("usercity", response.user.extras.city)
                    Prefs.putString("userstate", response.user.extras.state)
                    Prefs.putString("userImage", response.user.extras.avatar)
                    Prefs.putString("token", response.token)
                    Prefs.putString("user_id", response.user.userId)
                    Prefs.putBoolean("NotShownWelcomeActivity", true)

                    Prefs.putString("address", response.user.extras.address)
                    Prefs.putString("fathresname", response.user.extras.fathersName)
                    // A non-blank user.email wins; a null or blank one falls back to extras.email.
                    if (response.user.email != null) {
                        if (!response.user.email.isBlank()) {
                            Prefs.putString("email", response.user.email)
                        } else {
                            Prefs.putString("email", response.user.extras.email)

                        }
                    } else {
                        Prefs.putString("email", response.user.extras.email)

                    }
                    // The stored Firebase token is sent even when it is absent, in which case it
                    // defaults to "".
                    val token = Prefs.getString("firebase_token", "")
                    loginViewModel.sendTokenOnServer(token)
                    val intent = Intent(
                        this@RegisterStudentActivity,
                        SelectOrganisation::class.java
                    )
                    // NEW_TASK with CLEAR_TASK removes this screen from the back stack, so Back
                    // from SelectOrganisation cannot return to sign-up.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

                    startActivity(intent)
                    finish()
                } else {
                    fetchOrgFromPkg()
                }
            }

        })
        // Same persistence and navigation as the phone-path observer, using the email registration
        // result. Both write the same Prefs and Hawk keys, so whichever runs last wins.
        loginViewModel.respRegisterStudentWithEmailV2.observe(this, { response ->
            if (response == null) {
                utils.showError("Unable to get user")
            } else {
                utils.showMessage("Welcome")
                //save org to map
                for (i in 0 until response.user.organisations.size) {
                    map.put(
                        response.user.organisations[i].id,
                        response.user.organisations[i].amount
                    )
                    orgMap.put(response.user.organisations[i].id, response.user.organisations[i])
                }
                StoreList.saveMap(map, this)
                Hawk.put("orgmap", orgMap)
                Hawk.put("organisation", response.user.organisations)
                val tempList = Hawk.get<ArrayList<String>>("allorgforpackage")
                if (tempList != null) {
                    val temp: ArrayList<Roles> = ArrayList()
                    for (j in 0 until response.user.roles.size) {
                        if (tempList.contains(response.user.roles[j].orgId) && response.user.roles[j].active) {
                            temp.add(response.user.roles[j])
                        }
                    }
                    Hawk.put("roleslist", temp)

                    Prefs.putString("userName", response.user.name)

                    Prefs.putString("usercity", response.user.extras.city)
                    Prefs.putString("userstate", response.user.extras.state)
                    Prefs.putString("userImage", response.user.extras.avatar)
                    Prefs.putString("token", response.token)
                    Prefs.putString("user_id", response.user.userId)
                    Prefs.putBoolean("NotShownWelcomeActivity", true)

                    Prefs.putString("address", response.user.extras.address)
                    Prefs.putString("fathresname", response.user.extras.fathersName)
                    if (response.user.email != null) {
                        if (!response.user.email.isBlank()) {
                            Prefs.putString("email", response.user.email)
                        } else {
                            Prefs.putString("email", response.user.extras.email)

                        }
                    } else {
                        Prefs.putString("email", response.user.extras.email)

                    }
                    val token = Prefs.getString("firebase_token", "")
                    loginViewModel.sendTokenOnServer(token)
                    val intent = Intent(
                        this@RegisterStudentActivity,
                        SelectOrganisation::class.java
                    )
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    finish()
                } else {
                    fetchOrgFromPkg()
                }
            }

        })
        // Restores the button hidden by the register calls and shows the server message in a
        // dialog.
        loginViewModel.registerError.observe(this, {
            hide(pb)
            show(btnGetStarted)
            showMessageDialog(it)
        })
        // The OTP bottom sheet is non-cancelable, so Back or an outside tap will not close it.
        loginViewModel.otpSendSuccess().observe(this, {
            show(btnGetStarted)
            hide(pb)
            val fragment = RegisterStudentOtpFragment.newInstance(mPhoneNum)
            fragment.isCancelable = false
            fragment.show(supportFragmentManager, "OTP Bottom Sheet")
        })
        // Undoes the progress state set when the OTP request was made.
        loginViewModel.loginOtpError().observe(this, {
            utils.showError("Error sending OTP")
            show(btnGetStarted)
            hide(pb)
        })
        // On success the phone field is locked so the verified number cannot be edited, and the
        // sheet gets DismissEvent(1) before registration starts. Errors send DismissEvent(2)
        // instead and do not register.
        loginViewModel.respVerifyOtp.observe(this) {
            if (it.type == "success") {
                hide(pb)
                show(btnGetStarted)
                etPhoneNum.isEnabled = false
                EventBus.getDefault().post(DismissEvent(1))
                callRegisterViaPhone()
            } else if (it.type == "error") {
                utils.showError(it.message)
                EventBus.getDefault().post(DismissEvent(2))
            }
        }
        // A transport-level verify failure is handled like an "error" response.
        loginViewModel.verifyOtpError.observe(this) {
            utils.showError(it)
            EventBus.getDefault().post(DismissEvent(2))
        }
    }

    /**
     * Email registration. When a cropped file exists it is uploaded as multipart field "file"
     * named with a random UUID plus ".jpg", so two uploads never share a name.
     */
    private fun callRegisterViaEmail() {
        hide(btnGetStarted)
        show(pb)

        if (isCustomPic && profileImageFile != null) {
            profileImageFile?.let {
                val requestBody = RequestBody.create(MediaType.parse("image/*"), it)
                val image: MultipartBody.Part =
                    MultipartBody.Part.createFormData(
                        "file",
                        UUID.randomUUID().toString() + ".jpg",
                        requestBody
                    )
                loginViewModel.registerStudentWithEmailV2(
                    mName, mEmailPhone, mPassword, orgId,
                    image,
                    batchId
                )
            }
        } else {
            loginViewModel.registerStudentWithEmailV2(
                mName, mEmailPhone, mPassword, orgId,
                batchId
            )
        }
    }

    /**
     * Phone registration, reached only from a successful OTP verification. It sends mEmailPhone as
     * the identifier; lowercasing leaves digits unchanged.
     */
    private fun callRegisterViaPhone() {
        hide(btnGetStarted)
        show(pb)

        if (isCustomPic && profileImageFile != null) {
            profileImageFile?.let {
                val requestBody = RequestBody.create(MediaType.parse("image/*"), it)
                val image: MultipartBody.Part =
                    MultipartBody.Part.createFormData(
                        "file",
                        UUID.randomUUID().toString() + ".jpg",
                        requestBody
                    )
                loginViewModel.registerStudentV2(
                    mName, mEmailPhone, mPassword, orgId,
                    image,
                    batchId
                )
            }
        } else {
            loginViewModel.registerStudentV2(
                mName, mEmailPhone, mPassword, orgId,
                batchId
            )
        }

    }

    /**
     * Looks up the organisation configured for this app's package name, with an empty ReqOrgId
     * body. Besides orgId, it stores branding and store settings and the package organisation list
     * used by the role filter.
     */
    private fun fetchOrgFromPkg() {
        val reqOrgId = ReqOrgId("")
        val call: Call<RespOrgId> =
            userService.fetchOrgFromPkg(
                this@RegisterStudentActivity.applicationContext.packageName,
                reqOrgId
            )
        call.enqueue(object : Callback<RespOrgId> {
            override fun onResponse(call: Call<RespOrgId>, response: Response<RespOrgId>) {
                if (response.code() == 200) {
                    val tempOrgList = response.body()
                    if (tempOrgList != null) {
                        if (tempOrgList._id != null) {
                            orgId = tempOrgList._id
                        }
                        if (tempOrgList.appLogo != null) {
                            if (!tempOrgList.appLogo.isBlank()) {
                                Prefs.putString("applogo", tempOrgList.appLogo)
                            }
                        }
                        // The list holds the parent id first, then any children. For example, _id
                        // P with children [C1, C2] gives [P, C1, C2].
                        val list = ArrayList<String>()
                        list.add(tempOrgList._id!!)
                        if (!tempOrgList.childOrganisation.isNullOrEmpty()) {
                            list.addAll(tempOrgList.childOrganisation)
                        }
                        Hawk.put("allorgforpackage", list)
                        // A non-blank appName is used; otherwise the organisation name is used.
                        // When appName is null, app_name is written only if name is non-null.
                        if (tempOrgList.appName != null) {
                            if (!tempOrgList.appName.isBlank()) {
                                Prefs.putString("app_name", tempOrgList.appName)
                            } else {
                                Prefs.putString("app_name", tempOrgList.name)
                            }
                        } else {
                            if (tempOrgList.name != null) {
                                Prefs.putString("app_name", tempOrgList.name)
                            }
                        }
                        // isPublic is written only when present. A null or blank theme falls back
                        // to "#0088FF".
                        if (tempOrgList.store != null) {
                            if (tempOrgList.store.isPublic != null) {
                                Prefs.putBoolean(
                                    "publicstorevisible",
                                    tempOrgList.store.isPublic
                                )
                            }
                            if (tempOrgList.store.theme.isNullOrBlank()) {
                                Prefs.putString("publicstorethemecolor", "#0088FF")
                            } else {
                                Prefs.putString("publicstorethemecolor", tempOrgList.store.theme)
                            }
                        }

                        Prefs.putString("storeorgname", tempOrgList.name)
                        // A registration answered before this list was stored goes on now.
                        loginViewModel.respRegisterStudentV2.value?.let { loginViewModel.respRegisterStudentV2.value = it }
                        loginViewModel.respRegisterStudentWithEmailV2.value?.let { loginViewModel.respRegisterStudentWithEmailV2.value = it }
                    }
                } else {
                    utils.showError(response.message())
                }
            }

            override fun onFailure(call: Call<RespOrgId>, t: Throwable) {
                if (t.localizedMessage == "Unable to resolve host \"dev.onboarding.example\": No address associated with hostname") {
                    utils.showError("You Internet connection seems \n weak or poor!!")
                } else {
                    utils.showError("Invalid Request")
                }
            }
        })
    }

    /**
     * Wires the back button, the default avatar, image picking and the Get Started validation.
     */
    private fun setupUI() {

        ibBack.setOnClickListener {
            super.onBackPressed()
        }
        Picasso.get()
            .load(defaultProfilePic)
            .into(civProfile)
        btnChange.setOnClickListener {
            pickImage()
        }

        btnGetStarted.setOnClickListener {
            val name: String = etName.text.toString()
            val phone: String = etPhoneNum.text.toString().trim()
            var emailPhone = etPhoneNum.text.toString().trim().lowercase()
            if (emailPhone.isNotBlank()) {
                // Email is tested first, so input that passes both checks is treated as email.
                when {
                    utils.isValidEmail(emailPhone) -> {
                        authMode = AuthMode.EMAIL
                    }
                    utils.isValidMobile(emailPhone) -> {
                        authMode = AuthMode.PHONE

                    }
                    else -> {
                        authMode = AuthMode.NONE
                        etPhoneNum.error = "Invalid input"

                    }
                }
            } else {
                etPhoneNum.error = "Please enter email or phone number"
            }
            val password: String = etPassword.text.toString()
            // All five conditions must hold, and a password needs at least 6 characters. A blank
            // identifier keeps the previous authMode, but the isNotBlank check still blocks it.
            if (name.isNotBlank() && emailPhone.isNotBlank() && authMode != AuthMode.NONE && password.isNotBlank() && password.length > 5) {
                mName = name
                mEmailPhone = emailPhone
                mPhoneNum = phone
                mPassword = password


                // EMAIL registers immediately. PHONE only requests an OTP; registration waits for
                // respVerifyOtp success.
                when (authMode) {
                    AuthMode.EMAIL -> {
                        callRegisterViaEmail()
                    }
                    AuthMode.PHONE -> {
                        loginViewModel.getOtpFromServer(phone)
                    }
                    AuthMode.NONE -> {
                    }
                }

            } else {
                if (name.isBlank()) {
                    etName.error = "Enter name"
                }
                if (emailPhone.isBlank()) {
                    etPhoneNum.error = "Please enter email or phone number"
                }
                // The blank check runs after the length check, so an empty password shows "Enter
                // password" rather than the length message.
                if (password.length <= 5) {
                    etPassword.error = "Password must be at least 6 characters"
                }
                if (password.isBlank()) {
                    etPassword.error = "Enter password"
                }
            }
        }


    }


    /**
     * Starts the SMS User Consent listener with a null sender, so a message from any sender can
     * trigger it. The consent intent comes back through onSmsRetrievedEvent.
     */
    private fun startSmsListener() {
        val task: Task<Void> = smsRetrieverClient.startSmsUserConsent(null)
        task.addOnSuccessListener { }
            .addOnFailureListener {
                it.printStackTrace()
                utils.showError(it.message ?: "Error reading OTP")
            }
    }

    private fun pickImage() {
        // Restricted to images from external media so that only images can be picked.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE)
    }

    /**
     * The crop is fixed at a 1:1 rectangle, so the uploaded avatar is always square.
     */
    private fun startCropperFromCustom(imageUri: Uri) {
        val cropIntent = CropImage.activity(imageUri)
            .setAspectRatio(1, 1)
            .setFixAspectRatio(true)
            .setCropShape(CropImageView.CropShape.RECTANGLE)
            .getIntent(this)
        startActivityForResult(cropIntent, REQUEST_CODE_CUSTOM_CROPPER)
    }

    /**
     * Dispatches on request code. The SMS consent result posts the parsed code as SetOtpEvent, a
     * picked image goes on to the cropper, and the crop result becomes profileImageFile.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SMS_CONSENT_REQUEST) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                val code = TextUtils.parseOneTimeCode(message)
                EventBus.getDefault().post(SetOtpEvent(code))
            }
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val imageUri = data.data
                if (imageUri != null) {
                    startCropperFromCustom(imageUri)
                }
            }
        } else if (requestCode == REQUEST_CODE_CUSTOM_CROPPER) {
            val result: CropImage.ActivityResult? = CropImage.getActivityResult(data)
            if (result != null) {
                if (resultCode == Activity.RESULT_OK) {
                    val resultUri: Uri = result.getUri()
                    // toFile requires a file-scheme Uri and throws otherwise.
                    profileImageFile = resultUri.toFile()

                    Picasso.get()
                        .load(profileImageFile!!)
                        .into(civProfile)
                    // Set only after the file is assigned and shown, keeping the pair consistent
                    // for the register calls.
                    isCustomPic = true
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    val error: Exception? = result.getError()
                    Log.d(
                        "RegisterStudentTAG",
                        error?.localizedMessage.toString()
                    )
                    utils.showError("Some error occurred")
                }
            }
        }
    }

    /**
     * Launches the consent screen with SMS_CONSENT_REQUEST so the chosen message returns to
     * onActivityResult.
     */
    @Subscribe
    fun onSmsRetrievedEvent(event: AuthActivity.SmsRetrievedEvent) {
        startActivityForResult(event.intent, SMS_CONSENT_REQUEST)
    }

    /**
     * Receives the code entered in the OTP sheet. The phone is re-read from etPhoneNum, trimmed
     * the same way as mPhoneNum; this matters because the field is still editable before
     * verification.
     */
    @Subscribe
    fun onVerifyOtpEvent(event: VerifyOtpEvent) {
        userOtp = event.otp
        val phone: String =
            etPhoneNum.text.toString().trim()
        loginViewModel.sendOtpToServer(userOtp, phone)
    }

    /**
     * Resends to the number captured at the last valid click, not the current field text.
     */
    @Subscribe
    fun onResendOtpEvent(event: ResendOtpEvent) {
        loginViewModel.getOtpFromServer(mPhoneNum)
    }


    /**
     * EventBus registration is limited to onStart through onStop, so events posted while the
     * activity is stopped are not delivered here.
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
     * Releases the view model's held resources when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        loginViewModel.disposeElements()
    }

    /**
     * Shows an error in a titleless dialog with a transparent window and a close button.
     */
    fun showMessageDialog(error: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.error_dialog_layout)
        dialog.tvErrorDetail.text = error
        dialog.tvErrorClose.setOnClickListener {
            dialog.dismiss()
        }
        dialog.setCancelable(true)

        // Showing a dialog on a finishing activity can fail, so it is skipped then.
        if (!this.isFinishing) dialog.show()
    }

    /**
     * Which identifier the user typed; NONE means neither validator accepted it.
     */
    enum class AuthMode {
        EMAIL, PHONE, NONE
    }
}
