/*
 * Runs the payment screen for one product: it checks the cart out against the delivery address,
 * lets the user pick a payment method, opens the Razorpay checkout and then shows the server's
 * payment status. The checkout result either commits a free order at once or fills the method
 * list. Picking a method stores the order id and the method, then opens a contact-details sheet
 * whose callback starts the payment. Apart from a cancel, the gateway callbacks only request the
 * payment status, and the status observer shows the processing, success or failure panel. A retry
 * clears the cart, adds the product again and checks out again, which restarts the same chain.
 */
package com.talnenia.marketplace.ui.cart

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.pixplicity.easyprefs.library.Prefs
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import com.talnenia.connect.model.marketplace.ReqAddToCart
import com.talnenia.connect.model.marketplace.ReqCheckoutCart
import com.talnenia.connect.model.marketplace.ReqCommitCart
import com.talnenia.connect.model.marketplace.RespCart
import com.talnenia.connect.persistance.Address
import com.talnenia.connect.ui.organisation.SelectOrganisation
import com.talnenia.connect.utils.FacebookEventHelper
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils.hide
import com.talnenia.connect.utils.ViewUtils.show
import com.talnenia.connect.utils.featuremodule.ModuleNavigationHelper
import com.talnenia.connect.views.homepage.HomepageActivity
import com.talnenia.marketplace.R
import com.talnenia.marketplace.ui.cart.payment.ContactDetailsBottomSheet
import com.talnenia.marketplace.ui.cart.payment.PaymentMethod
import com.talnenia.marketplace.ui.cart.payment.PaymentMethodAdapter
import com.talnenia.marketplace.ui.cart.viewmodel.CartViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.koin.android.ext.android.inject
import org.koin.core.Koin
import org.koin.standalone.StandAloneContext.loadKoinModules

/**
 * Razorpay reports the gateway's outcome to this activity through onPaymentSuccess and
 * onPaymentError, because it implements PaymentResultWithDataListener.
 */
class MarketplacePaymentActivity : AppCompatActivity(), PaymentResultWithDataListener {

    /**
     * The cart id from each checkout result is saved under this preference key.
     */
    private val KEY_TEMP_CART_ID = "cart id"
    private var selectedAddress: Address? = null
    /**
     * Holds at most the one product id read from the intent. Its first element is the product id
     * in the purchase events, and a fixed id is used when it is empty.
     */
    private var productIdList: ArrayList<String> = ArrayList()
    private val loadFeature: Koin by lazy { loadKoinModules(emptyList()) }

    /**
     * Reading the lazy value loads an empty module list through Koin on the first call only; later
     * calls return the cached Koin.
     */
    private fun injectFeature(): Koin {
        return loadFeature
    }

    /**
     * Koin resolves this lazily on first access, and that first access comes in onCreate after
     * injectFeature has run.
     */
    val cartViewModel: CartViewModel by inject()
    /**
     * Latest checkout response; its data.id is the key for every payment-status request, so it
     * stays null until the first checkout result arrives.
     */
    var cart: RespCart? = null

    /**
     * Role check read from the "user_role" preference, with 1 as the default. It chooses where the
     * user goes after a purchase or on back.
     */
    fun isParent(): Boolean {
        return Prefs.getInt("user_role", 1) == 6
    }

    // Data class for storing payment methods
    data class PaymentMethods(
            var isDebitCard: Boolean = false,
            var isCreditCard: Boolean = false,
            var netbanking: Boolean = false,
            var isUpi: Boolean = false,
            var isWallet: Boolean = false,
            var isPaylater: Boolean = false
    )

    /**
     * Set only for paid orders. It is the amount sent to the gateway and the value in the purchase
     * events, and it stays 0.00 for a free order.
     */
    private var payableCost = 0.00

    // Razorpay order and the chosen payment method
    private var razorpayOrderId: String? = null
    /**
     * Both fields are filled together when a method is clicked in the list, before the contact
     * sheet opens.
     */
    private var selectedPaymentMethod: String? = null

    /**
     * The listener is attached whenever a ContactDetailsBottomSheet is attached to this activity,
     * so the sheet can hand the entered email and phone back without holding a direct reference.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        if (fragment is ContactDetailsBottomSheet) {
            fragment.setContactListener(object : ContactDetailsBottomSheet.ContactDetailsListener {
                override fun onDataReady(email: String, phone: String) {
                    // If the user has not picked a method yet, these are still null and the
                    // contact data is dropped without starting a payment.
                    if (razorpayOrderId != null && selectedPaymentMethod != null) {
                        startPayment(razorpayOrderId!!, payableCost, email, phone, selectedPaymentMethod!!)
                        // Swaps the method list for the status container with the processing panel
                        // showing, while the gateway screen is open.
                        findViewById<NestedScrollView>(R.id.ll_payment_methods).hide()
                        findViewById<FrameLayout>(R.id.flContainer).show()
                        findViewById<ConstraintLayout>(R.id.clProcessing).show()
                        findViewById<ConstraintLayout>(R.id.clSuccess).hide()
                        findViewById<ConstraintLayout>(R.id.clFailure).hide()
                        findViewById<ConstraintLayout>(R.id.clCancelled).hide()
                    }
                }

            })
        }
    }

    private val utils: Utils by inject()

    private val facebookEventHelper: FacebookEventHelper by inject()

    /**
     * A single Checkout instance opens the gateway for every payment attempt on this screen.
     */
    private val co = Checkout()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_marketplace_payment)
        injectFeature()

        // Both product extras are optional. A missing name leaves the label empty, and a missing
        // id leaves productId empty and productIdList empty.
        if (intent.getStringExtra("ProductName") != null) {
            productName = intent.getStringExtra("ProductName").toString()
        }

        if (intent.getStringExtra("ProductId") != null) {
            productId = intent.getStringExtra("ProductId")!!
            productIdList.add(productId)
        }

        // The delivery address arrives as a Serializable persistence Address and is converted to
        // the marketplace model below.
        if (intent.getSerializableExtra("Address") != null) {
            selectedAddress = intent.getSerializableExtra("Address") as Address
        }

        setupUI()

        val address: com.talnenia.connect.model.marketplace.Address = if (selectedAddress != null) {
            com.talnenia.connect.model.marketplace.Address(
                selectedAddress!!.name,
                selectedAddress!!.line_1,
                selectedAddress!!.line_2,
                selectedAddress!!.pin_code,
                selectedAddress!!.state,
                selectedAddress!!.city,
                selectedAddress!!.contact
            )
        } else {
            com.talnenia.connect.model.marketplace.Address("", "", "", "", "")
        }

        // The checkout call comes before its observers are registered. LiveData still delivers the
        // latest value to each observer once the activity becomes active.
        cartViewModel.checkoutCart(ReqCheckoutCart(address))
        utils.showMessage("Initiating Payment!")

        // Cart checked out: commit a free order or offer the payment methods
        cartViewModel.checkoutCartLiveData.observe(this, {
            // The stored cart id is overwritten on every checkout, including each re-checkout
            // after a retry.
            Prefs.putString(
                KEY_TEMP_CART_ID,
                it.data.id
            )

            cart = it

            // A free order skips the method list and the gateway: it goes straight to commitCart
            // with the ids and signature from the response, and the commit observers then show
            // success or failure.
            if (it.data.orderId == "free_order") {
                val reqCommitCart =
                    ReqCommitCart(
                        it.data.id,
                        it.data.orderId,
                        it.data.razorpay_payment_id,
                        it.data.razorpay_signature
                    )
                cartViewModel.commitCart(reqCommitCart)
            } else {
                // Paid orders must carry payable, because the !! throws on null. The same value is
                // shown as the price further down, and is the amount the gateway is opened with.
                payableCost = it.data.payable!!
                getPaymentMethods(it.data.orderId, it.data.payable!!)
            }

            // The logo comes from the "applogo" preference, with a fixed URL as the default. The
            // same value is passed to the gateway as its image in startPayment.
            val image = Prefs.getString(
                "applogo",
                "https://files.example/app_logo.png"
            )

            // Shows the method list and hides the status container. The processing panel is set
            // visible inside the hidden container so it is ready when the container appears.
            findViewById<NestedScrollView>(R.id.ll_payment_methods).show()
            findViewById<FrameLayout>(R.id.flContainer).hide()
            findViewById<ConstraintLayout>(R.id.clProcessing).show()
            findViewById<ConstraintLayout>(R.id.clFailure).hide()
            findViewById<ConstraintLayout>(R.id.clSuccess).hide()
            findViewById<ConstraintLayout>(R.id.clCancelled).hide()

            findViewById<TextView>(R.id.tv_payment_prod_name).text = productName
            // The price label shows the payable amount through the currency formatter.
            findViewById<TextView>(R.id.tv_payment_prod_price).text = java.lang.String.format(
                "%s",
                TextUtils.getIndianCurrencyFormat(it.data.payable!!)
            )

            Glide.with(this).load(image).into(findViewById<ImageView>(R.id.img_product_image))
        })

        // Error checking out Product
        cartViewModel.checkoutCartError.observe(this, {
            utils.showError("Error checking out Product!")
        })

        // The purchase is completed successfully
        cartViewModel.commitCartLiveData.observe(this, {
            postTransactionSuccess()

            // Uses the intent's product id for the event, or the fixed fallback id when none was
            // given.
            val productID = if (productIdList.isNotEmpty()) {
                productIdList[0]
            } else {
                "10292"
            }

            facebookEventHelper.logProductPurchaseSuccessEvent(
                FacebookEventHelper.FacebookEventData(
                    productID,
                    productName,
                    payableCost,
                    "",
                    "",
                    ""
                )
            )

            // The three-second pause leaves the success panel visible before leaving. Because the
            // coroutine runs in lifecycleScope, no navigation happens if the activity is destroyed
            // first.
            lifecycleScope.launch {
                delay(3000)
                if (isParent()) {
                    ModuleNavigationHelper.startActivityAndClearTask(
                        this@MarketplacePaymentActivity,
                        "com.talnenia.parentmodule.ui.dashboard.activity.ParentDashboardActivity",
                        null,
                        "parentModule"
                    )

                    finish()
                } else {
                    val intent =
                        Intent(this@MarketplacePaymentActivity, SelectOrganisation::class.java)
                    intent.putExtra("purchased_courses_activity", true)
                    startActivity(intent)
                    finish()
                }
            }
        })

        // Error completing the purchase
        cartViewModel.commitCartError.observe(this, {
            postTransactionFailure()

            val productID = if (productIdList.isNotEmpty()) {
                productIdList[0]
            } else {
                "10292"
            }

            facebookEventHelper.logProductPurchaseFailureEvent(
                FacebookEventHelper.FacebookEventData(
                    productID,
                    productName,
                    payableCost,
                    "",
                    "",
                    ""
                )
            )
        })

        // Once the cart is cleared, add the product again
        cartViewModel.removeFromCartLiveData.observe(this, {
            // Re-adds the product from the intent, and its success observer checks the cart out
            // again, so a retry ends in a fresh order and a fresh method list.
            val product = ReqAddToCart(listOf(productId))
            cartViewModel.addTOCart(product)
        })

        // Error Clearing Cart
        cartViewModel.removeFromCartError.observe(this, {
            utils.showError("Unable to clear cart!")
        })

        // When the given Product is successfully added to cart
        cartViewModel.addToCartLiveData.observe(this, {
            cartViewModel.checkoutCart(ReqCheckoutCart(address))
            utils.showMessage("Initiating Payment!")
        })

        // Error adding the Product to cart
        cartViewModel.addToCartError.observe(this, {
            utils.showError("Purchase failed!")
        })

        // Every status request (after a gateway result, a poll or a retry) ends here. Statuses
        // other than the three handled ones change nothing on screen.
        cartViewModel.paymentStatus.observe(this, {
            if (it != null) {
                when (it.status) {

                    "Processing" -> {
                        // Poll interval in milliseconds.
                        val delayDuration = 4000

                        findViewById<ConstraintLayout>(R.id.clProcessing).show()
                        findViewById<ConstraintLayout>(R.id.clFailure).hide()
                        findViewById<ConstraintLayout>(R.id.clSuccess).hide()
                        findViewById<ConstraintLayout>(R.id.clCancelled).hide()
                        // Lets the toolbar back arrow work while waiting. System back is not gated
                        // by this flag.
                        isBackEnabled = true
                        // Poll the payment status until the retry limit is reached
                        lifecycleScope.launch {
                            // numRetries only grows, and nothing in this class resets it. With the
                            // limit at 3, the first three Processing results each request the
                            // status again 4000 ms later; the fourth shows the long-wait message
                            // and polling stops.
                            withContext(Dispatchers.Default) {
                                numRetries += 1
                                if (numRetries > totalRetriesAllowed) {
                                    // The wait message is set through runOnUiThread because this
                                    // block runs on the Default dispatcher.
                                    runOnUiThread {
                                        findViewById<TextView>(R.id.tvProcessingSubTitle).text =
                                            getString(
                                                R.string.this_payment_is_taking_a_really_long_time_to_process_we_are_at_it_please_have_patience
                                            )
                                    }
                                } else {
                                    delay(delayDuration.toLong())
                                    cartViewModel.getPaymentStatus(cart?.data?.id ?: "")
                                }
                            }
                        }
                    }

                    "Complete" -> {
                        postTransactionSuccess()

                        val productID = if (productIdList.isNotEmpty()) {
                            productIdList[0]
                        } else {
                            "10292"
                        }

                        facebookEventHelper.logProductPurchaseSuccessEvent(
                            FacebookEventHelper.FacebookEventData(
                                productID,
                                productName,
                                payableCost,
                                "",
                                "",
                                ""
                            )
                        )

                        // The purchased dialog is shown only for the role that isParent checks,
                        // and it is dismissed after the dashboard is started.
                        val productPurchasedFragment = ProductPurchasedFragment.newInstance()

                        if (isParent()) {
                            productPurchasedFragment.show(supportFragmentManager, "success")
                        }

                        lifecycleScope.launch {
                            delay(3000)
                            if (isParent()) {
                                ModuleNavigationHelper.startActivityAndClearTask(
                                    this@MarketplacePaymentActivity,
                                    "com.talnenia.parentmodule.ui.dashboard.activity.ParentDashboardActivity",
                                    null,
                                    "parentModule"
                                )

                                productPurchasedFragment.dismiss()

                                finish()
                            } else {
                                val intent = Intent(
                                    this@MarketplacePaymentActivity,
                                    SelectOrganisation::class.java
                                )
                                intent.putExtra("purchased_courses_activity", true)
                                startActivity(intent)
                                finish()
                            }
                        }
                    }

                    "Failed" -> {
                        // Failure shows the failure panel, whose retry button starts
                        // tryAgainPayment and whose return button goes through onBackPressed.
                        postTransactionFailure()

                        val productID = if (productIdList.isNotEmpty()) {
                            productIdList[0]
                        } else {
                            "10292"
                        }

                        facebookEventHelper.logProductPurchaseFailureEvent(
                            FacebookEventHelper.FacebookEventData(
                                productID,
                                productName,
                                payableCost,
                                "",
                                "",
                                ""
                            )
                        )
                    }
                }
            }

        })
    }

    /**
     * Back always leaves this screen for a new task, so the user does not return to the cart.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        if (isParent()) {
            // The parent dashboard is started by class name and module name through the navigation
            // helper, which also clears the task.
            ModuleNavigationHelper.startActivityAndClearTask(
                this@MarketplacePaymentActivity,
                "com.talnenia.parentmodule.ui.dashboard.activity.ParentDashboardActivity",
                null,
                "parentModule"
            )

            finish()
        } else {
            // NEW_TASK together with CLEAR_TASK makes the homepage the only activity left in the
            // task.
            val intent = Intent(this, HomepageActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }

    }

    private fun setupUI() {
        // The toolbar title and back arrow sit inside the included toolbar_payment view, so they
        // are found through it.
        findViewById<View>(R.id.toolbar_payment).findViewById<TextView>(R.id.tvMarketPlaceToolbarHeading).text =
            "Payment status"

        // The toolbar arrow works only after isBackEnabled has been set to true by a processing,
        // success or failure result. The return buttons below call onBackPressed with no such
        // check.
        findViewById<View>(R.id.toolbar_payment).findViewById<ImageView>(R.id.button_back_toolbar)
            .setOnClickListener {
                if (isBackEnabled) {
                    onBackPressed()
                }
            }

        // The failure panel and the cancelled panel each have their own retry and return buttons,
        // and the two pairs call the same methods.
        findViewById<MaterialButton>(R.id.btnRetry).setOnClickListener {
            tryAgainPayment()
        }

        findViewById<MaterialButton>(R.id.btnReturn).setOnClickListener {
            onBackPressed()
        }

        findViewById<MaterialButton>(R.id.btnCancelledRetry).setOnClickListener {
            tryAgainPayment()
        }

        findViewById<MaterialButton>(R.id.btnCancelledReturn).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Failure and success differ only in which result panel is shown. Both hide the method list,
     * show the status container and enable the toolbar back arrow.
     */
    private fun postTransactionFailure() {
        findViewById<FrameLayout>(R.id.flContainer).show()
        findViewById<ConstraintLayout>(R.id.clProcessing).hide()
        findViewById<ConstraintLayout>(R.id.clFailure).show()
        findViewById<ConstraintLayout>(R.id.clSuccess).hide()
        findViewById<ConstraintLayout>(R.id.clCancelled).hide()
        findViewById<NestedScrollView>(R.id.ll_payment_methods).hide()
        isBackEnabled = true
    }

    private fun postTransactionSuccess() {
        findViewById<FrameLayout>(R.id.flContainer).show()
        findViewById<ConstraintLayout>(R.id.clProcessing).hide()
        findViewById<ConstraintLayout>(R.id.clFailure).hide()
        findViewById<ConstraintLayout>(R.id.clSuccess).show()
        findViewById<ConstraintLayout>(R.id.clCancelled).hide()
        findViewById<NestedScrollView>(R.id.ll_payment_methods).hide()
        isBackEnabled = true
    }

    /**
     * Count of Processing results seen, compared with totalRetriesAllowed in the status observer.
     */
    var numRetries = 0
    var totalRetriesAllowed = 3

    /**
     * Starts the retry chain: the remove-from-cart observer re-adds the product and the
     * add-to-cart observer checks out again. The processing panel is shown straight away while the
     * chain runs.
     */
    private fun tryAgainPayment() {
        val product = ReqAddToCart(listOf(""))
        cartViewModel.removeFromCart(product)

        findViewById<ConstraintLayout>(R.id.clProcessing).show()
        findViewById<ConstraintLayout>(R.id.clFailure).hide()
        findViewById<ConstraintLayout>(R.id.clSuccess).hide()
        findViewById<ConstraintLayout>(R.id.clCancelled).hide()
    }

    /**
     * Stays false until a processing, success or failure result arrives, so the toolbar back arrow
     * does nothing before then.
     */
    private var isBackEnabled = false

    private var productName = ""
    private var productId = ""

    /**
     * Builds the option JSON for Checkout from the stored app name and logo, the product name, the
     * order id and the amount. Email, phone and the chosen method are prefilled in the gateway
     * form.
     */
    private fun startPayment(
        orderId: String,
        payable: Double,
        email: String,
        phone: String,
        method: String
    ) {
        try {
            val options = JSONObject()
            options.put("name", Prefs.getString("app_name", ""))
            options.put("description", productName)
            options.put(
                "image", Prefs.getString(
                    "applogo",
                    "https://files.example/app_logo.png"
                )
            )
            options.put("currency", "INR")
            options.put("order_id", orderId)
            // The gateway takes subunits, so for example 499.50 rupees is sent as 49950.0.
            options.put("amount", payable * 100)//pass amount in currency subunits

            val prefill = JSONObject()
            prefill.put("email", email)
            prefill.put("contact", phone)
            prefill.put("method", method)

            options.put("prefill", prefill)
            co.open(this, options)
        } catch (e: Exception) {
            utils.showError("Error in payment: " + e.message)
            e.printStackTrace()
            Log.d("PAYMENT", "startPayment: ${e.message} ")
        }
    }

    /**
     * All flags are set to true, so every entry built in updatePaymentMethodUI appears.
     */
    private fun getPaymentMethods(orderId: String, payable: Double) {
        // Accepted payment methods
        val paymentMethods = PaymentMethods(
            isDebitCard = true,
            isCreditCard = true,
            isUpi = true,
            isWallet = true,
            isPaylater = true,
            netbanking = true
        )

        updatePaymentMethodUI(paymentMethods, orderId, payable)

    }

    /**
     * Maps the flags to list entries in a fixed order: card, UPI, pay later, netbanking, wallet.
     * The card entry depends only on isDebitCard. Each entry's id is the method string later sent
     * to the gateway prefill.
     */
    private fun updatePaymentMethodUI(
        paymentMethods: PaymentMethods,
        orderId: String,
        payable: Double
    ) {
        val paymentMethodsList = ArrayList<PaymentMethod>()
        if (paymentMethods.isDebitCard) paymentMethodsList.add(
            PaymentMethod(
                "card",
                "Card",
                R.drawable.ic_credit_card,
                "Visa, Mastercard, Rupay & more"
            )
        )
        if (paymentMethods.isUpi) paymentMethodsList.add(
            PaymentMethod(
                "upi",
                "UPI",
                R.drawable.ic_upi_payment,
                "Instant payment using UPI app"
            )
        )
        if (paymentMethods.isPaylater) paymentMethodsList.add(
            PaymentMethod(
                "paylater",
                "Pay later",
                R.drawable.ic_credit_card,
                "Pay using paylater"
            )
        )
        if (paymentMethods.netbanking) paymentMethodsList.add(
            PaymentMethod(
                "netbanking",
                "Netbanking",
                R.drawable.ic_credit_card,
                "Pay using Internet banking "
            )
        )
        if (paymentMethods.isWallet) paymentMethodsList.add(
            PaymentMethod(
                "wallet",
                "Wallet",
                R.drawable.ic_credit_card,
                "Paytm, GPay & more "
            )
        )

        findViewById<RecyclerView>(R.id.rv_payment_methods).layoutManager = LinearLayoutManager(this)
        // The click handler closes over this call's orderId, so a re-checkout after a retry builds
        // a new adapter with the new order id.
        findViewById<RecyclerView>(R.id.rv_payment_methods).adapter = PaymentMethodAdapter(
            this,
            paymentMethodsList,
            object : PaymentMethodAdapter.PaymentMethodClickListener {
                override fun onClick(paymentMethod: PaymentMethod) {
                    razorpayOrderId = orderId
                    selectedPaymentMethod = paymentMethod.id
                    // newInstance may return null, and then no sheet is shown and the payment does
                    // not start.
                    ContactDetailsBottomSheet.newInstance(paymentMethod.id)?.show(
                        this@MarketplacePaymentActivity.supportFragmentManager,
                        "CONTACTS"
                    )
                }

            }
        )
    }

    /**
     * The gateway's payment id and data are not used. The outcome comes from the server status for
     * the current cart, handled by the paymentStatus observer.
     */
    @SuppressWarnings("unused")
    override fun onPaymentSuccess(rzpPaymentId: String?, paymentData: PaymentData?) {
        cartViewModel.getPaymentStatus(cart?.data?.id ?: "")
    }

    @SuppressWarnings("unused")
    override fun onPaymentError(errorCode: Int, errorDescription: String?, paymentData: PaymentData?) {
        // Only error code 0 with exactly "Payment Cancelled" as its text counts as a user cancel,
        // and it shows the cancelled panel with its retry and return buttons.
        if (errorCode == 0 && errorDescription == "Payment Cancelled") {
            findViewById<ConstraintLayout>(R.id.clProcessing).hide()
            findViewById<ConstraintLayout>(R.id.clFailure).hide()
            findViewById<ConstraintLayout>(R.id.clSuccess).hide()
            findViewById<ConstraintLayout>(R.id.clCancelled).show()
        } else {
            // Any other gateway error is not taken as a failure yet. The server status decides
            // between processing, complete and failed.
            cartViewModel.getPaymentStatus(cart?.data?.id ?: "")
        }
    }
}
