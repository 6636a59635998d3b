/*
 * Runs the order-summary step of a single-product purchase: it shows the product, signs the user
 * in by phone OTP or email password when needed, and then rebuilds the server cart so that it
 * holds only this product before showing prices, coupon state and the pay button. On a fresh login
 * or first resume it asks CartViewModel to clear the cart. The clear response re-adds the product,
 * the add response fetches the cart, and the cart observer fills the UI from the first cart item.
 * Login follows a fixed order: the organisation is resolved from the package, then the user is
 * checked, registered if needed, and logged in. The resulting session is written to Prefs and
 * Hawk. Shared state lives in activity fields that the network callbacks and LiveData observers
 * read and write, mainly orgId, authMode, userOtp and the two flags isChangingCode and
 * isGoingBack.
 */
package com.talnenia.marketplace.ui.cart

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.github.siyamed.shapeimageview.RoundedImageView
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.auth.api.phone.SmsRetrieverClient
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.mukesh.OnOtpCompletionListener
import com.mukesh.OtpView
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.analysis.Roles
import com.talnenia.connect.data.model.user.Organisation
import com.talnenia.connect.model.marketplace.ReqAddToCart
import com.talnenia.connect.model.selfonboarding.ReqOrgId
import com.talnenia.connect.model.selfonboarding.ReqSelfRegister
import com.talnenia.connect.model.selfonboarding.RespOrgId
import com.talnenia.connect.model.selfonboarding.RespVerifyUser
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.ui.login.AuthMode
import com.talnenia.connect.ui.login.LoginViewModel
import com.talnenia.connect.ui.login.SmsRetrievedEvent
import com.talnenia.connect.utils.StoreList
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.views.homepage.HomepageActivity
import com.talnenia.connect.views.selfonboarding.RegisterStudentActivity
import com.talnenia.marketplace.R
import com.talnenia.marketplace.ui.address.AddressSelectorActivity
import com.talnenia.marketplace.ui.cart.viewmodel.CartViewModel
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject
import org.koin.core.Koin
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Also serves as the OtpView completion listener, so a fully typed or auto-filled code enters the
 * login flow through onOtpCompleted.
 */
class MarketplacePurchaseActivity : AppCompatActivity(),
    OnOtpCompletionListener {

    private val loginViewModel by inject<LoginViewModel>()
    private val utils by inject<Utils>()
    private val applicationDao by inject<ApplicationDao>()
    val userService: UserService = ApiUtils.getUserService()
    private lateinit var smsRetrieverClient: SmsRetrieverClient
    private var timer: CountDownTimer? = null
    /**
     * Created lazily, so loadFeatureInit runs once on the first access; injectFeature in onCreate
     * is what triggers that access.
     */
    private val loadFeature: Koin by lazy { loadFeatureInit() }
    private fun injectFeature() = loadFeature
    private val cartViewModel by inject<CartViewModel>()
    /**
     * Decides in onResume whether the cart is cleared and rebuilt (first visit) or only refreshed
     * (later resumes, such as after returning from the coupon screen).
     */
    private var firstTimeVisit = true
    /**
     * Set just before navigating home so that late cart-clear responses neither re-add the product
     * nor show a clear-cart error.
     */
    private var isGoingBack = false
    /**
     * Holds the whole id list from the intent, while only its first entry is bought and forwarded.
     */
    private var productIdList = ArrayList<String>()
    private var productName = ""
    private var productType = ""
    private var productCoverUrl = ""
    private var productID = ""
    /**
     * Request code that ties the SMS consent screen launched in onMessageEvent to its result in
     * onActivityResult.
     */
    private val SMS_CONSENT_REQUEST = 2
    /**
     * Both prices stay 0.0 until the first cart emission, so the first setupUI pass from onCreate
     * shows zero amounts.
     */
    private var originalPrice = 0.0
    private var payablePrice = 0.0
    var collect_address = false
    /**
     * Tells the coupon-removal observer whether to open the coupon screen next (change) or just
     * refresh the cart (remove).
     */
    private var isChangingCode = false
    private var discount = 0.0
    /**
     * Keeps the typed OTP until the user check finishes, because the OTP login request is only
     * sent from processUserLogin or after self-registration.
     */
    private var userOtp = ""
    /**
     * Empty until fetchOrgFromPkg succeeds; the user check, the registration requests and the
     * org-scoped lookups all read it.
     */
    private var orgId: String = ""
    private var shouldCollectInternetFees: Boolean = false
    private var convenienceCharges = 0.0
    private var isCourseImported = false
    /**
     * Filled from the logged-in user's organisations and saved with Hawk under "orgmap"; the map
     * below keeps only each organisation's amount and is saved through StoreList.
     */
    private var orgMap = HashMap<String, Organisation>()
    var map = HashMap<String, Int>()
    /**
     * Set by the Next button from the kind of input typed; fetchOrgFromPkg, processUserLogin and
     * the login loader observer branch on it.
     */
    private var authMode = AuthMode.NONE

    /**
     * Order matters: the layout must exist before any findViewById, and the organisation fetch is
     * started early so that orgId is usually known before the user finishes the OTP.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_marketplace_purchase)
        injectFeature()
        // Passing true only caches organisation data; it does not start OTP or email verification.
        fetchOrgFromPkg(true)
        findViewById<OtpView>(R.id.otp_view).setOtpCompletionListener(this)
        smsRetrieverClient = SmsRetriever.getClient(this)
        // Starts SMS user consent now so an incoming code can be offered to the user without
        // reading all messages.
        startSmsListener()
        productName = intent.getStringExtra("ProductName") ?: ""
        productType = intent.getStringExtra("product_type") ?: ""
        productCoverUrl = intent.getStringExtra("product_cover_url") ?: ""
        collect_address = intent.getBooleanExtra("collect_address", false)
        // The "productid" extra must hold at least one id when present; its first element becomes
        // the product that is re-added to the cart and passed on to payment or address selection.
        intent.getStringArrayListExtra("productid")?.let { list ->
            productIdList = list
            productID = list[0]
        }

        // Imported products never offer a coupon, whatever the cart later says.
        findViewById<LinearLayout>(R.id.llApplyCouponContainer).visibility =
            if (intent.getBooleanExtra("is_imported", false)) View.GONE else View.VISIBLE

        // Coupon, price and pay sections stay hidden until a cart arrives, so no stale or zero
        // totals can be acted on.
        ViewUtils.hide(findViewById<LinearLayout>(R.id.llApplyCoupon))
        ViewUtils.hide(findViewById<LinearLayout>(R.id.llPriceDetails))
        ViewUtils.hide(findViewById<MaterialButton>(R.id.btnPayNow))

        setupUI()
        setupObservers()
    }

    /**
     * Called from onCreate and again on every cart emission, so it must be safe to repeat: it
     * overwrites texts and replaces click listeners rather than adding to them.
     */
    private fun setupUI() {
        val toolbar = findViewById<View>(R.id.marketplace_toolbar)
        toolbar.findViewById<TextView>(R.id.tvMarketPlaceToolbarHeading).text =
            getString(R.string.order_summary)
        toolbar.setOnClickListener {
            onBackPressed()
        }

        // Logged in means a non-blank "token" in Prefs; the auth panel is swapped for the account
        // summary.
        if (isLoggedIn()) {
            ViewUtils.hide(findViewById<LinearLayout>(R.id.llAuth))
            ViewUtils.show(findViewById<LinearLayout>(R.id.llAccountDetails))
            // Picks the first non-blank identity in the order email, phone, user name, for example
            // an empty email with phone stored shows the phone, and falls back to a generic
            // sentence when all three are blank.
            val checkDetails = if (Prefs.getString("email", "")
                    .isNotBlank()
            )
                "The product would be purchased for the account associated with ${
                    Prefs.getString(
                        "email",
                        ""
                    )
                }"
            else if (Prefs.getString("userphone", "")
                    .isNotBlank()
            )
                "The product would be purchased for the account associated with ${
                    Prefs.getString(
                        "userphone",
                        ""
                    )
                }"
            else if (Prefs.getString(
                    "userName",
                    ""
                ).isNotBlank()
            )
                "The product would be purchased for the account associated with ${
                    Prefs.getString(
                        "userName",
                        ""
                    )
                }"
            else "The product would be purchased for this account"

            findViewById<TextView>(R.id.tvCheckDetails).text = checkDetails

        } else {
            // Logged-out users have no cart to load, so the spinner is dropped and only the auth
            // panel is shown over the product header.
            ViewUtils.hide(findViewById<ProgressBar>(R.id.pbMain))
            ViewUtils.show(findViewById<NestedScrollView>(R.id.nsvContainer))
            ViewUtils.hide(findViewById<LinearLayout>(R.id.llApplyCoupon))
            ViewUtils.hide(findViewById<LinearLayout>(R.id.llPriceDetails))
            ViewUtils.hide(findViewById<MaterialButton>(R.id.btnPayNow))
            ViewUtils.show(findViewById<LinearLayout>(R.id.llAuth))
            ViewUtils.hide(findViewById<LinearLayout>(R.id.llAccountDetails))
        }

        findViewById<TextView>(R.id.tvSignOut).setOnClickListener {
            logout()
        }

        findViewById<TextView>(R.id.tvPackageName).text = productName
        // RGB_565 decoding uses two bytes per pixel instead of four, which halves bitmap memory
        // for the cover at the cost of alpha and colour depth.
        Glide.with(this).setDefaultRequestOptions(
            RequestOptions().format(DecodeFormat.PREFER_RGB_565)
        ).load(productCoverUrl).into(findViewById<RoundedImageView>(R.id.rivCover))
        // Only these five type strings restyle the tag; any other value leaves the tag as the
        // layout defines it.
        when (productType) {
            "admission_fee" -> {
                findViewById<TextView>(R.id.tvPackageTag).text = "Admission Fee"
                findViewById<TextView>(R.id.tvPackageTag).setTextColor(
                    Color.parseColor(
                        "#084307"
                    )
                )
                findViewById<TextView>(R.id.tvPackageTag).backgroundTintList =
                    ColorStateList.valueOf(Color.parseColor("#EDF3ED"))
            }

            "online_course" -> {
                findViewById<TextView>(R.id.tvPackageTag).text = "Online Course"
                findViewById<TextView>(R.id.tvPackageTag).setTextColor(
                    Color.parseColor(
                        "#1C3385"
                    )
                )
                findViewById<TextView>(R.id.tvPackageTag).backgroundTintList =
                    ColorStateList.valueOf(Color.parseColor("#ECF0FE"))
            }

            "test_series" -> {
                findViewById<TextView>(R.id.tvPackageTag).text = "Test Series"
                findViewById<TextView>(R.id.tvPackageTag).setTextColor(
                    Color.parseColor(
                        "#991938"
                    )
                )
                findViewById<TextView>(R.id.tvPackageTag).backgroundTintList =
                    ColorStateList.valueOf(Color.parseColor("#fbebef"))
            }

            "offline_product" -> {
                findViewById<TextView>(R.id.tvPackageTag).text = "Books"
                findViewById<TextView>(R.id.tvPackageTag).setTextColor(
                    Color.parseColor(
                        "#991938"
                    )
                )
                findViewById<TextView>(R.id.tvPackageTag).backgroundTintList =
                    ColorStateList.valueOf(Color.parseColor("#FBEBEF"))
            }

            "webinar" -> {
                findViewById<TextView>(R.id.tvPackageTag).text = "Webinar"
                findViewById<TextView>(R.id.tvPackageTag).setTextColor(
                    Color.parseColor(
                        "#1C3385"
                    )
                )
                findViewById<TextView>(R.id.tvPackageTag).backgroundTintList =
                    ColorStateList.valueOf(Color.parseColor("#ECF0FE"))
            }

        }

        // Amounts go through the shared Indian currency formatter; the convenience fee further
        // down is shown with plain toString instead.
        findViewById<TextView>(R.id.tvPrice).text = TextUtils
            .getIndianCurrencyFormat(originalPrice)
        findViewById<TextView>(R.id.tvTotalCost).text = TextUtils
            .getIndianCurrencyFormat(payablePrice)

        findViewById<MaterialButton>(R.id.btnSendOtp).setOnClickListener {
            val input = findViewById<TextInputEditText>(R.id.etPhoneNum)
                .text.toString().trim { it <= ' ' }.lowercase(Locale.ROOT)
            when {
                input.isBlank() -> {
                    findViewById<TextInputEditText>(R.id.etPhoneNum).error = "Please enter phone number!"
                }
                utils.isValidEmail(input) -> {
                    ViewUtils.hide(findViewById<MaterialButton>(R.id.btnSendOtp))
                    authMode = AuthMode.EMAIL
                    // Re-fetches the organisation with false so that its callback continues with
                    // verifyUserByEmail once orgId is fresh.
                    fetchOrgFromPkg(false)
                    ViewUtils.show(findViewById<ProgressBar>(R.id.pbNext))
                }
                utils.isValidMobile(input) -> {
                    ViewUtils.hide(findViewById<MaterialButton>(R.id.btnSendOtp))
                    authMode = AuthMode.PHONE
                    // For phone the OTP request is sent from the fetchOrgFromPkg callback; the
                    // button stays hidden until an OTP error shows it again.
                    fetchOrgFromPkg(false)
                    ViewUtils.show(findViewById<ProgressBar>(R.id.progress))
                    findViewById<MaterialButton>(R.id.btnSendOtp).text =
                        getString(com.chirm.connect.R.string.resend_otp)
                    // Cancels any running countdown first so that repeated taps never leave two
                    // timers alive.
                    timer?.cancel()
                    startTimer()
                }
                else -> {
                    findViewById<TextInputEditText>(R.id.etPhoneNum).error =
                        "Invalid Input"
                }
            }
        }

        // Runs after the imported-product check, so for parent accounts the coupon entry is hidden
        // in every case.
        if (isParent())
            ViewUtils.hide(findViewById<LinearLayout>(R.id.llApplyCouponContainer))
    }

    private fun setupObservers() {
        // Only the first cart item is read, which matches the flow of keeping exactly one product
        // in the cart; an empty cart leaves the screen unchanged.
        cartViewModel.getCartListLiveData().observe(this) {
            it?.let { cart ->
                if (cart.data.items.isNotEmpty()) {
                    val pack = cart.data.items[0]
                    productName = pack.title
                    productType = pack.type
                    productCoverUrl = pack.image_gallery.cover_image
                    // Item cost is shown as the price, while the total payable comes from the cart
                    // level, which already reflects discount and fees.
                    originalPrice = pack.payable_cost
                    payablePrice = cart.data.payable!!
                    discount = cart.data.discount ?: 0.0
                    // The discount row appears only for a strictly positive amount; a null
                    // discount counts as zero.
                    if (discount > 0.0) {
                        ViewUtils.show(findViewById<LinearLayout>(R.id.llDiscountContainer))
                        findViewById<TextView>(R.id.tvDiscountLabel).text = "Discount"
                        findViewById<TextView>(R.id.tvDiscount).text = "- " +
                                TextUtils.getIndianCurrencyFormat(discount)
                    } else {
                        ViewUtils.hide(findViewById<LinearLayout>(R.id.llDiscountContainer))
                    }
                    // A zero fee hides the row and leaves convenienceCharges at its previous
                    // value.
                    shouldCollectInternetFees = cart.data.convenience_fee > 0
                    if (shouldCollectInternetFees) {
                        ViewUtils.show(findViewById<LinearLayout>(R.id.llConvenienceContainer))
                        convenienceCharges = cart.data.convenience_fee
                        findViewById<TextView>(R.id.tvConvenienceFee).text =
                            convenienceCharges.toString()
                    } else {
                        ViewUtils.hide(findViewById<LinearLayout>(R.id.llConvenienceContainer))
                    }
                    // Re-runs setupUI so that the header, tag and price texts pick up the cart
                    // values just copied into the fields.
                    setupUI()
                    ViewUtils.hide(findViewById<ProgressBar>(R.id.pbMain))
                    ViewUtils.show(findViewById<NestedScrollView>(R.id.nsvContainer))
                    ViewUtils.show(findViewById<LinearLayout>(R.id.llApplyCoupon))
                    ViewUtils.show(findViewById<LinearLayout>(R.id.llPriceDetails))
                    ViewUtils.hide(findViewById<LinearLayout>(R.id.llAuth))
                    ViewUtils.show(findViewById<MaterialButton>(R.id.btnPayNow))
                    // Without address collection the flow goes straight to payment and closes this
                    // screen; with it, the address selector opens and this screen stays on the
                    // back stack.
                    findViewById<MaterialButton>(R.id.btnPayNow).setOnClickListener {
                        if (!collect_address) {
                            val intent = Intent(
                                this,
                                MarketplacePaymentActivity::class.java
                            )
                            intent.putExtra("ProductName", productName)
                            intent.putExtra("ProductId", productID)
                            startActivity(intent)
                            finish()
                        } else {
                            val intent = Intent(
                                this,
                                AddressSelectorActivity::class.java
                            )
                            intent.putExtra("ProductName", productName)
                            intent.putExtra("productid", productID)
                            startActivity(intent)
                        }
                    }

                    // A non-blank coupon code on the cart switches from the apply entry to the
                    // applied-code row.
                    if (cart.data.coupon_code.isNotBlank()) {
                        ViewUtils.hide(findViewById<LinearLayout>(R.id.llApplyCoupon))
                        ViewUtils.show(findViewById<LinearLayout>(R.id.llAppliedCode))
                        findViewById<TextView>(R.id.tvCode).text = cart.data.coupon_code
                    } else {
                        ViewUtils.show(findViewById<LinearLayout>(R.id.llApplyCoupon))
                        ViewUtils.hide(findViewById<LinearLayout>(R.id.llAppliedCode))
                        findViewById<TextView>(R.id.tvCode).text = ""
                    }

                    findViewById<LinearLayout>(R.id.llApplyCoupon).setOnClickListener {
                        startActivity(
                            Intent(
                                this,
                                ApplyCouponCodeActivity::class.java
                            )
                        )
                    }

                    // Change and remove both clear the coupon on the server; only isChangingCode
                    // decides what happens after the response.
                    findViewById<MaterialButton>(R.id.btnChangeCode).setOnClickListener {
                        isChangingCode = true
                        cartViewModel.removeCouponCode()
                    }

                    findViewById<MaterialButton>(R.id.btnRemoveCode).setOnClickListener {
                        isChangingCode = false
                        cartViewModel.removeCouponCode()
                    }
                }
            }

        }

        cartViewModel.cartListLoader.observe(this) {
            findViewById<ProgressBar>(R.id.pbCart).visibility =
                if (it) View.VISIBLE else View.GONE
        }

        // Second step of the rebuild chain: once the cart is cleared, the single product is added
        // again unless the user is leaving.
        cartViewModel.removeFromCartLiveData.observe(this) {
            if (!isGoingBack) {
                ViewUtils.show(findViewById<ProgressBar>(R.id.pbCart))
                cartViewModel.addTOCart(
                    ReqAddToCart(
                        listOf(productID)
                    )
                )
            }
        }

        cartViewModel.removeFromCartError.observe(this) {
            if (!isGoingBack) {
                this.utils.showError("Unable to clear cart!")
            }
        }

        // Third step: any successful add is followed by a fresh cart fetch, which drives the main
        // cart observer.
        cartViewModel.addToCartLiveData.observe(this) {
            cartViewModel.getCart()
        }

        cartViewModel.addToCartError.observe(this) {
            utils.showError(it)
        }

        // Change opens the coupon screen and resets the flag; remove just reloads the cart so the
        // new totals appear.
        cartViewModel.removeCouponCodeResponse().observe(this) { response ->
            if (isChangingCode) {
                startActivity(
                    Intent(
                        this,
                        ApplyCouponCodeActivity::class.java
                    )
                )
                isChangingCode = false
            } else
                cartViewModel.getCart()
        }

        cartViewModel.removeCouponCodesError.observe(this) {
            utils.showError(it)
        }

        // The result of verifyUserExistence or verifyUserByEmail; the next step is chosen in
        // processUserLogin.
        loginViewModel.verifyUserLiveData.observe(this) { login ->
            ViewUtils.hide(findViewById<ProgressBar>(R.id.pbNext))
            login?.apply {
                processUserLogin(this)
            }
        }

        loginViewModel.verifyUserErrorLiveData.observe(this) {
            utils.showError("Unable to verify user!")
        }

        // Successful login. Organisations are cached first, then roles are kept only when active
        // and when their orgId is in "allorgforpackage", the list written by fetchOrgFromPkg. If
        // that list was never stored, no session is saved and an error is shown.
        loginViewModel.userResult().observe(this) { userResponse ->
            if (userResponse == null) {
                utils.showError("Unable to get user")
            } else {
                for (i in 0 until userResponse.user.organisations.size) {
                    map.put(
                        userResponse.user.organisations[i].id,
                        userResponse.user.organisations[i].amount
                    )
                    orgMap?.put(
                        userResponse.user.organisations[i].id,
                        userResponse.user.organisations[i]
                    )
                }
                StoreList.saveMap(map, this)
                Hawk.put("orgmap", orgMap)
                Hawk.put("organisation", userResponse.user.organisations)

                val list: ArrayList<String>? =
                    Hawk.get("allorgforpackage")
                if (list != null) {
                    val listRoles = ArrayList<Roles>()
                    for (i in 0 until userResponse.user.roles.size) {
                        if (list.contains(userResponse.user.roles[i].orgId)) {
                            if (userResponse.user.roles[i].active) {
                                listRoles.add(userResponse.user.roles[i])
                            }
                        }
                    }
                    Hawk.put("roleslist", listRoles)

                    Prefs.putString("token", userResponse.token)
                    Prefs.putBoolean("loggedIn", true)
                    Prefs.putString("user_id", userResponse.user.userId)
                    Prefs.putString("userName", userResponse.user.name)
                    Prefs.putString("usercity", userResponse.user.extras.city)
                    Prefs.putString("userstate", userResponse.user.extras.state)
                    Prefs.putString("userImage", userResponse.user.extras.avatar)
                    Prefs.putBoolean("NotShownWelcomeActivity", true)
                    Prefs.putString("address", userResponse.user.extras.address)
                    Prefs.putString("fathresname", userResponse.user.extras.fathersName)
                    // Email precedence: a non-blank account email wins, otherwise the extras email
                    // is stored, including when the account email is null.
                    if (userResponse.user.email != null) {
                        if (!userResponse.user.email.isNullOrBlank())
                            Prefs.putString(
                                "email",
                                userResponse.user.email
                            )
                        else
                            Prefs.putString(
                                "email",
                                userResponse.user.extras.email
                            )
                    } else Prefs.putString("email", userResponse.user.extras.email)
                    Prefs.putString("userphone", userResponse.user.phone)
                    // After the session is stored, the push token is sent and the cart clear
                    // starts the rebuild chain for this product.
                    loginViewModel.sendTokenOnServer(Prefs.getString("firebase_token", ""))
                    cartViewModel.removeFromCart(
                        ReqAddToCart(listOf("")),
                        true
                    )
                } else {
                    utils.showError("Some error occurred. Login again")
                }

            }
        }

        loginViewModel.userError().observe(this) {
            it?.let { error ->
                if (error == "Not Registered") {
                    startActivity(
                        Intent(
                            this,
                            RegisterStudentActivity::class.java
                        )
                    )
                    finish()
                } else
                    utils.showError(error)
            }
        }

        loginViewModel.userLoader().observe(this) {
            // The password spinner and button toggle only in email mode; phone mode uses its own
            // progress views.
            if (authMode == AuthMode.EMAIL) {
                findViewById<ProgressBar>(R.id.pbPasswordLogin).visibility =
                    if (it) View.VISIBLE else View.GONE
                findViewById<MaterialButton>(R.id.btnProceedPassword).visibility =
                    if (it) View.GONE else View.VISIBLE
            }
        }

        // Clears any old code, shows the OTP field and moves focus to it unless it already has
        // focus.
        loginViewModel.otpSendSuccess().observe(this) {
            utils.showMessage("OTP sent successfully")
            findViewById<OtpView>(R.id.otp_view).setText("")
            ViewUtils.show(findViewById<OtpView>(R.id.otp_view))
            ViewUtils.hide(findViewById<ProgressBar>(R.id.progress))
            if (!findViewById<OtpView>(R.id.otp_view).isFocused) {
                findViewById<TextInputEditText>(R.id.etPhoneNum).clearFocus()
                findViewById<OtpView>(R.id.otp_view).requestFocus()
            }
        }

        // Restores the Next button so that the user can retry after a failed OTP request.
        loginViewModel.loginOtpError().observe(this) {
            utils.showError(it)
            ViewUtils.show(findViewById<MaterialButton>(R.id.btnSendOtp))
            ViewUtils.hide(findViewById<ProgressBar>(R.id.progress))
            findViewById<OtpView>(R.id.otp_view).setText("")
        }

        loginViewModel.loginOtpSuccess().observe(this) {
            if (it.message.contentEquals("otp_verified")) {
                utils.showMessage("Otp Verification Successful")
                findViewById<OtpView>(R.id.otp_view).setText("")
            }
        }

        // After phone self-registration, the OTP saved in onOtpCompleted is used to log in
        // straight away.
        loginViewModel.selfRegisterResponse().observe(this) {
            loginViewModel.makeLoginOnServer(
                findViewById<TextInputEditText>(R.id.etPhoneNum).text.toString().trim { it <= ' ' }
                    .lowercase(Locale.ROOT), userOtp, "loginviaotp"
            )
        }

        loginViewModel.selfRegisterError().observe(this) {
            utils.showError(it)
        }

        // Mirrors the login handler for email self-registration, with three differences: it writes
        // "loggedIn" as false, stores no phone, and also switches the panel to the account summary
        // for the typed email.
        loginViewModel.selfRegisterViaEmailResponse().observe(this) { response ->
            if (response == null) {
                utils.showError("Unable to get user")
            } else {
                for (i in 0 until response.user.organisations.size) {
                    map.put(
                        response.user.organisations[i].id,
                        response.user.organisations[i].amount
                    )
                    orgMap?.put(
                        response.user.organisations[i].id,
                        response.user.organisations[i]
                    )
                }
                StoreList.saveMap(map, this)
                Hawk.put("orgmap", orgMap)
                Hawk.put("organisation", response.user.organisations)

                val list: ArrayList<String>? =
                    Hawk.get("allorgforpackage")
                if (list != null) {
                    val listRoles = ArrayList<Roles>()
                    for (i in 0 until response.user.roles.size) {
                        if (list.contains(response.user.roles[i].orgId)) {
                            if (response.user.roles[i].active) {
                                listRoles.add(response.user.roles[i])
                            }
                        }
                    }
                    Hawk.put("roleslist", listRoles)

                    Prefs.putString("token", response.token)
                    Prefs.putBoolean("loggedIn", false)
                    Prefs.putString("user_id", response.user.userId)
                    Prefs.putString("userName", response.user.name)
                    Prefs.putString("usercity", response.user.extras.city)
                    Prefs.putString("userstate", response.user.extras.state)
                    Prefs.putString("userImage", response.user.extras.avatar)
                    Prefs.putBoolean("NotShownWelcomeActivity", true)
                    Prefs.putString("address", response.user.extras.address)
                    Prefs.putString("fathresname", response.user.extras.fathersName)
                    if (response.user.email != null) {
                        if (!response.user.email.isNullOrBlank())
                            Prefs.putString(
                                "email",
                                response.user.email
                            )
                        else
                            Prefs.putString(
                                "email",
                                response.user.extras.email
                            )
                    } else Prefs.putString("email", response.user.extras.email)
                    loginViewModel.sendTokenOnServer(Prefs.getString("firebase_token", ""))
                    cartViewModel.removeFromCart(
                        ReqAddToCart(listOf("")),
                        true
                    )

                    ViewUtils.hide(findViewById<LinearLayout>(R.id.llAuth))
                    ViewUtils.show(findViewById<LinearLayout>(R.id.llAccountDetails))
                    findViewById<TextView>(R.id.tvCheckDetails).text =
                        "The product would be purchased for the account " +
                                "associated with ${
                                    findViewById<TextInputEditText>(R.id.etPhoneNum).text.toString()
                                        .trim { it <= ' ' }
                                        .lowercase(Locale.ROOT)
                                }"
                } else {
                    utils.showError("Some error occurred. Login again")
                }
            }
        }

        loginViewModel.selfRegisterViaEmailError().observe(this) {
            utils.showError(it)
        }
    }

    /**
     * Completing the code does not check it by itself: it first asks whether the typed user exists
     * in orgId and keeps the code for the later login or registration step.
     */
    override fun onOtpCompleted(otp: String?) {
        otp?.let {
            loginViewModel.verifyUserExistence(
                findViewById<TextInputEditText>(R.id.etPhoneNum).text.toString().trim { it <= ' ' }
                        .lowercase(Locale.ROOT), orgId
            )
            utils.showMessage("Verifying OTP")
            userOtp = otp
        }
    }

    // Resolves the organisation for this app's package and caches its branding;
    // outside of onCreate it also continues the login flow for the chosen auth mode.
    private fun fetchOrgFromPkg(isFromOnCreate: Boolean = false) {
        // Asynchronous Retrofit call keyed by the app's package name; on Android, its callbacks
        // arrive on the main thread, so they can touch views directly.
        val call =
            userService.fetchOrgFromPkg(applicationContext.packageName, ReqOrgId(""))
        call.enqueue(object : Callback<RespOrgId> {
            override fun onResponse(call: Call<RespOrgId>, response: Response<RespOrgId>) {
                // Only HTTP 200 is processed; any other status shows the response message, and the
                // auth flow stays stopped with the Next button hidden.
                if (response.code() == 200) {
                    response.body()?.let {
                        // The auth continuation runs only when an organisation id is returned and
                        // this call came from the Next button; the mode chosen there picks OTP or
                        // email verification.
                        it._id?.let {
                            orgId = it
                            Prefs.putString("my_organization", orgId)
                            if (!isFromOnCreate) {
                                when (authMode) {
                                    AuthMode.PHONE -> {
                                        loginViewModel.getOtpFromServer(
                                            findViewById<TextInputEditText>(
                                                R.id.etPhoneNum
                                            ).text.toString().trim { it <= ' ' }.lowercase(Locale.ROOT)
                                        )
                                    }
                                    AuthMode.EMAIL -> {
                                        loginViewModel.verifyUserByEmail(
                                            findViewById<TextInputEditText>(
                                                R.id.etPhoneNum
                                            ).text.toString().trim { it <= ' ' }.lowercase(Locale.ROOT), orgId
                                        )
                                    }
                                    else -> {

                                    }
                                }
                            }
                        }
                        // Builds the organisation id set used to filter roles at login: the
                        // returned organisation first, then any child organisations.
                        val packageList = ArrayList<String>()
                        packageList.add(it._id!!)
                        it.childOrganisation?.let { childOrgs ->
                            if (childOrgs.isNotEmpty()) {
                                packageList.addAll(it.childOrganisation as ArrayList<String>)
                            }
                        }
                        Hawk.put("allorgforpackage", packageList)
                        // A blank logo leaves any earlier stored logo in place.
                        if (!it.appLogo.isNullOrBlank()) {
                            Prefs.putString("applogo", it.appLogo)
                        }
                        // A non-blank appName is stored; otherwise the organisation name is stored
                        // as the app name.
                        if (it.appName != null) {
                            if (!it.appName.isNullOrBlank())
                                Prefs.putString("app_name", it.appName)
                            else Prefs.putString("app_name", it.name)
                        } else {
                            Prefs.putString("app_name", it.name)
                        }
                        // A blank theme stores the default colour; a null store or theme writes
                        // nothing, so any earlier value stays.
                        if (it.store?.theme?.isBlank() == true)
                            Prefs.putString("publicstorethemecolor", "#0088FF")
                        else {
                            it.store?.theme?.let { self ->
                                Prefs.putString(
                                    "publicstorethemecolor",
                                    self
                                )
                            }
                        }

                        if (it.store != null) {
                            Prefs.putString("storeorgname", it.name)
                        }
                    }
                } else {
                    utils.showError(response.message())
                }
            }

            // Transport failures show a generic error without retrying.
            override fun onFailure(call: Call<RespOrgId>, t: Throwable) {
                utils.showError("Error")
            }
        })
    }

    /**
     * Shows the timer text and starts a 45-second countdown that ticks every second; only one
     * instance is kept, in the timer field, so that it can be cancelled on resend, logout or
     * destroy.
     */
    private fun startTimer() {
        val tvTimer = findViewById<TextView>(R.id.tvTimer)
        ViewUtils.show(tvTimer)
        timer = object : CountDownTimer(45000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
            }
        }
        timer!!.start()
    }

    /**
     * A null sender means SMS from any sender can trigger the consent prompt; a failure to start
     * only logs and shows the message, and manual entry still works.
     */
    private fun startSmsListener() {
        smsRetrieverClient.startSmsUserConsent(null)
            .addOnSuccessListener { }
            .addOnFailureListener { e: Exception ->
                e.printStackTrace()
                utils.showError(e.message ?: "")
            }
    }

    /**
     * Takes the result of the user check. New users are registered with the Student role in orgId
     * under the batch the server returned. Existing phone users log in with the saved OTP, and
     * existing email users are shown the password form.
     */
    private fun processUserLogin(loginInfo: RespVerifyUser) {
        if (loginInfo.shouldRegister) {
            when (authMode) {
                AuthMode.PHONE -> {
                    val register = ReqSelfRegister(
                        batchId = loginInfo.batchId,
                        organisationId = orgId,
                        phone = findViewById<TextInputEditText>(R.id.etPhoneNum)
                            .text.toString().trim { it <= ' ' }.lowercase(Locale.ROOT),
                        role = "Student",
                        email = ""
                    )

                    // Its success observer then logs in with the saved OTP, finishing the phone
                    // path.
                    loginViewModel.selfRegisterStudent(register)
                }
                AuthMode.EMAIL -> {
                    val register = ReqSelfRegister(
                        batchId = loginInfo.batchId,
                        organisationId = orgId,
                        phone = "",
                        role = "Student",
                        email = findViewById<TextInputEditText>(R.id.etPhoneNum)
                            .text.toString().trim { it <= ' ' }.lowercase(Locale.ROOT)
                    )

                    // The email registration response stores the session itself, so no login call
                    // follows.
                    loginViewModel.registerNewUserViaEmail(register)
                }
                else -> {
                }
            }
        } else {
            when (authMode) {
                AuthMode.PHONE -> {
                    loginViewModel.makeLoginOnServer(
                        findViewById<TextInputEditText>(R.id.etPhoneNum).text.toString().trim { it <= ' ' }
                            .lowercase(Locale.ROOT), userOtp, "loginviaotp"
                    )
                }
                AuthMode.EMAIL -> {
                    ViewUtils.show(findViewById<LinearLayout>(R.id.llAccountDetails))
                    findViewById<TextView>(R.id.tvCheckDetails).text =
                        "The product would be purchased for the account " +
                                "associated with ${
                                    findViewById<TextInputEditText>(R.id.etPhoneNum).text.toString()
                                        .trim { it <= ' ' }
                                        .lowercase(Locale.ROOT)
                                }"

                    // Swaps the identity input for the password form; logout reverses this swap.
                    ViewUtils.hide(findViewById<LinearLayout>(R.id.llEmailPhoneContainer))
                    ViewUtils.show(findViewById<LinearLayout>(R.id.llPasswordContainer))
                    findViewById<MaterialButton>(R.id.btnProceedPassword).setOnClickListener {
                        val password = findViewById<TextInputEditText>(
                            R.id.etPassword
                        ).text.toString()
                        // A blank password never reaches the server; it only sets a field error.
                        if (password.isNotBlank()) {
                            loginViewModel.makeLoginOnServer(
                                findViewById<TextInputEditText>(R.id.etPhoneNum).text.toString()
                                    .trim { it <= ' ' }
                                    .lowercase(Locale.ROOT), password, "loginviaemail"
                            )

                            // Shows the spinner right away; the loader observer later turns it
                            // off, but only in email mode.
                            ViewUtils.show(findViewById<ProgressBar>(R.id.pbPasswordLogin))
                            ViewUtils.hide(findViewById<MaterialButton>(R.id.btnProceedPassword))
                        } else {
                            findViewById<TextInputEditText>(R.id.etPassword).error =
                                "Enter valid password"
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Handles the SMS consent screen: on approval the code taken from the message text is put into
     * the OtpView; on denial or missing data the user is asked to type it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            SMS_CONSENT_REQUEST ->
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                    val otp = parseOneTimeCode(message)
                    findViewById<OtpView>(R.id.otp_view).setText(otp)
                } else {
                    utils.showMessage("Enter OTP")
                }
        }
    }

    // Pulls the 4-digit code out of the consented SMS text.
    private fun parseOneTimeCode(message: String?): String {
        message!!.let {
            // The whole message must match, so at least one character is needed before and after
            // the code. The first group is greedy, so the last four digits that still leave a
            // character after them are taken. "Code 123456 sent" gives "3456", while a message
            // that is only "1234" gives "".
            val otpPattern = "(.+)(\\d{4})(.+)".toRegex()
            if (otpPattern.matches(it)) {
                otpPattern.find(it)!!.let {
                    if (it.groupValues.isNotEmpty()) {
                        return it.groupValues[2]
                    }
                }
            }
        }
        return ""
    }

    private fun isLoggedIn(): Boolean {
        return Prefs.getString(
            "token",
            ""
        ).isNotBlank()
    }

    /**
     * A missing role defaults to 1, so only a stored role of exactly 6 counts here.
     */
    private fun isParent(): Boolean {
        return Prefs.getInt("user_role", 1) == 6
    }

    /**
     * Keeps the push token and the charges value across the full wipe, restoring them afterwards;
     * charges falls back to 2.95 when none was stored. It also re-marks the showcase flags and
     * resets every auth view to its starting state.
     */
    private fun logout() {
        val fcm = Prefs.getString("firebase_token", "")
        val charges = Prefs.getDouble("charges", 2.95)
        if (clearAppData()) {
            Prefs.putString("firebase_token", fcm)
            Prefs.putDouble("charges", charges)
            Prefs.putBoolean("dashboardshowcase", true)
            Prefs.putBoolean("quizshowcase", true)
            Prefs.putBoolean("practiceshowcase", true)
            Prefs.putBoolean("askdoubtshowcase", true)
            utils.showMessage("Logged out")
            ViewUtils.hide(findViewById<LinearLayout>(R.id.llAccountDetails))
            ViewUtils.hide(findViewById<LinearLayout>(R.id.llApplyCoupon))
            ViewUtils.hide(findViewById<LinearLayout>(R.id.llAppliedCode))
            ViewUtils.hide(findViewById<LinearLayout>(R.id.llPriceDetails))
            ViewUtils.hide(findViewById<MaterialButton>(R.id.btnPayNow))
            ViewUtils.show(findViewById<LinearLayout>(R.id.llAuth))
            ViewUtils.show(findViewById<LinearLayout>(R.id.llEmailPhoneContainer))
            ViewUtils.hide(findViewById<LinearLayout>(R.id.llPasswordContainer))
            findViewById<TextInputEditText>(R.id.etPassword).setText("")
            ViewUtils.show(findViewById<MaterialButton>(R.id.btnSendOtp))
            findViewById<MaterialButton>(R.id.btnSendOtp).text = getString(R.string.next)
            ViewUtils.hide(findViewById<ProgressBar>(R.id.pbNext))
            findViewById<TextInputEditText>(R.id.etPhoneNum).setText("")
            findViewById<OtpView>(R.id.otp_view).setText("")
            ViewUtils.hide(findViewById<OtpView>(R.id.otp_view))
            timer?.cancel()
            findViewById<TextView>(R.id.tvTimer).text = ""
        } else {
            utils.showError("Error while logging out")
        }
    }

    /**
     * Clears Prefs, all Hawk entries and the local database through the DAO, in that order, then
     * reports success.
     */
    private fun clearAppData(): Boolean {
        Prefs.clear()

        Hawk.deleteAll()

        applicationDao.deleteAllData()

        return true
    }

    /**
     * Delivered only while the activity is registered between onStart and onStop; it opens the
     * consent screen with the request code that onActivityResult checks.
     */
    @Subscribe
    fun onMessageEvent(event: SmsRetrievedEvent) {
        startActivityForResult(event.intent, SMS_CONSENT_REQUEST)
    }

    override fun onBackPressed() {
        // Logged-in non-parent users go to the home screen, which clears the activities above it;
        // isGoingBack is set first so that pending cart responses are ignored.
        if (isLoggedIn() && !isParent()) {
            isGoingBack = true
            val intent = Intent(this, HomepageActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
        super.onBackPressed()
    }

    /**
     * The first resume with a session clears the cart to start the rebuild chain; later resumes
     * only reload the cart. Logged-out resumes load nothing but still end the first visit.
     */
    override fun onResume() {
        super.onResume()
        if (isLoggedIn()) {
            if (firstTimeVisit) {
                firstTimeVisit = false
                cartViewModel.removeFromCart(
                    ReqAddToCart(listOf("")),
                    true
                )
            } else
                cartViewModel.getCart()
        }
        firstTimeVisit = false
    }

    override fun onStart() {
        super.onStart()
        // Registration is bound to the visible lifetime, so SMS consent events that arrive while
        // stopped are not handled here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the login view model's resources and stops any running countdown so that it
        // cannot outlive the screen.
        loginViewModel.disposeElements()
        timer?.cancel()
    }
}
