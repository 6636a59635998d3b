/*
 * Shows a bottom-sheet fee reminder for a tutor or a student. When "Pay" is tapped, it asks the
 * server to start a payment and then opens TutorPaymentActivity with the returned order id. The
 * secondary constructor stores every value except the listener in the arguments Bundle, and the
 * getters read them back on each access. onViewCreated fills the texts first by flag and then by
 * type, so the student block overwrites what the flag block set. Closing the sheet and a
 * successful start both call mListener.click(1) and then dismiss.
 */
package com.talnenia.connect.admin.views.tutorpayment.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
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
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.tutorpayment.ReqTutorPaymentInit
import com.talnenia.connect.admin.model.tutorpayment.RespTutorPaymentInit
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.tutorpayment.activity.TutorPaymentActivity
import com.talnenia.connect.model.fees.ReqStudentfeeInit
import com.talnenia.connect.model.fees.RespStudentFeeInit
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.ViewUtils

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TutorPaymentDialog() : BottomSheetDialogFragment() {
    /**
     * requireArguments throws if the fragment has no Bundle, and the !! throws if the key is
     * missing, so reading id or type needs the secondary constructor.
     */
    val id: String get() = requireArguments().getString("id")!!
    /**
     * Flag 1 is the dismissible reminder and 2 is the expired state with the close icon hidden;
     * any other value leaves the layout as inflated.
     */
    val flag: Int get() = requireArguments().getInt("flag")
    val type: String get() = requireArguments().getString("type")!!
    val days: Int get() = requireArguments().getInt("days")
    val amount: Double get() = requireArguments().getDouble("amount")
    /**
     * Set only by the secondary constructor and not kept in the Bundle, so a fragment rebuilt
     * through the no-argument constructor has no listener.
     */
    lateinit var mListener: EventListeners
    val isStudentPayable: Boolean get() = requireArguments().getBoolean("isStudentPayable")

    constructor(
        id: String,
        flag: Int,
        type: String,
        days: Int,
        amount: Double,
        mListener: EventListeners,
        isStudentPayable: Boolean = false
    ) : this() {
        this.mListener = mListener
        // Kept in arguments rather than fields so these values survive the framework recreating
        // the fragment.
        arguments = bundleOf(
            "id" to id, "flag" to flag, "type" to type, "days" to days, "amount" to amount,
            "isStudentPayable" to isStudentPayable
        )
    }

    val userService: UserService = ApiUtils.getUserService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The close and payment handlers call mListener, so a sheet without one is dismissed
        // before it can show any UI.
        if (!::mListener.isInitialized) dismiss()
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tutor_payment_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Splits the gross amount into base and charge for display. For amount 103.0 at rate 2.95,
        // the base is 100.0486 and is shown as 100.05, and the charge is 2.9514 and is shown as
        // 2.96.
        if (isStudentPayable) {
            requireView().findViewById<LinearLayout>(ViewIds.llPaymentbreakUp).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.tvActualAmount).text = "Amount: ${roundOffDecimal(amount - getGSTAmount(amount))}"
            requireView().findViewById<TextView>(ViewIds.tvGSTAmount).text = "Internet charges: ${roundOffDecimal(getGSTAmount(amount))}"
        }
        // Uses Double's own formatting, so 103.0 shows as "Pay ₹103.0", not rounded like the
        // break-up.
        requireView().findViewById<TextView>(ViewIds.tvPayNow).text = "Pay ₹$amount"
        when (flag) {
            1 -> {
                requireView().findViewById<ImageView>(ViewIds.imgClose).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.tvDays).text = "$days day(s)"
            }
            2 -> {
                requireView().findViewById<ImageView>(ViewIds.imgClose).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(ViewIds.tvDays).text = "$days day(s)"
                requireView().findViewById<TextView>(ViewIds.tvDays)
                    .setTextColor(Color.parseColor("#DC644A"))
                requireView().findViewById<TextView>(ViewIds.tvTitle).text =
                    "You Subscription has expired"
                requireView().findViewById<TextView>(ViewIds.tvTitle)
                    .setTextColor(Color.parseColor("#DC644A"))
            }
            else -> {

            }
        }

        // Runs after the flag block, so for students it overrides the title and close-icon
        // visibility and always hides the break-up panel on flags 1 and 2.
        if (type == "student") {
            when (flag) {
                1 -> {
                    ViewUtils.show(requireView().findViewById<ImageView>(ViewIds.imgClose))
                    requireView().findViewById<LinearLayout>(ViewIds.llDaysLeft).visibility =
                        View.INVISIBLE
                    requireView().findViewById<TextView>(ViewIds.tvTitle).text = "Happy Learning!"
                    requireView().findViewById<TextView>(ViewIds.tvTitle)
                        .setTextColor(Color.parseColor("#000000"))
                    // Last day the fee can be paid without interruption
                    val futureDate: Long =
                        if (days > 0)
                            // With days = 3 the date is today plus 2 days, the last day of the
                            // window; for 0 or negative days it is today.
                            System.currentTimeMillis() + ((days - 1) * 24L * 3600 * 1000)
                        else
                            System.currentTimeMillis()
                    // Has no explicit locale, so month names follow the device's default locale,
                    // e.g. "5 March".
                    val dateFormat = SimpleDateFormat("d MMMM")
                    val feeBlockDate = dateFormat.format(futureDate)
                    requireView().findViewById<TextView>(ViewIds.tvMessage).text =
                        "In order to avail uninterrupted learning, pay your fee before $feeBlockDate"
                    ViewUtils.hide(requireView().findViewById<TextView>(ViewIds.tvSubtitle))
                    ViewUtils.hide(requireView().findViewById<LinearLayout>(ViewIds.llPaymentbreakUp))
                }
                2 -> {
                    ViewUtils.hide(requireView().findViewById<ImageView>(ViewIds.imgClose))
                    requireView().findViewById<TextView>(ViewIds.tvTitle).text =
                        "Please resume the service after your payment\n" +
                                "Happy Learning!"
                    requireView().findViewById<LinearLayout>(ViewIds.llDaysLeft).visibility =
                        View.INVISIBLE
                    requireView().findViewById<TextView>(ViewIds.tvMessage).text =
                        "Your cooperation is inevitable for us to satisfy your requirements and help you to achieve your dreams!"
                    requireView().findViewById<TextView>(ViewIds.tvSubtitle).text =
                        "But it seems like you forgot to pay this month's fee 🙁"
                    requireView().findViewById<TextView>(ViewIds.tvTitle)
                        .setTextColor(Color.parseColor("#000000"))
                    ViewUtils.hide(requireView().findViewById<LinearLayout>(ViewIds.llPaymentbreakUp))
                }
                else -> {}
            }
        }

        // Reports the same click code, 1, as a successful payment start, so the listener cannot
        // tell closing from paying.
        requireView().findViewById<ImageView>(ViewIds.imgClose).setOnClickListener {
            mListener.click(1)
            this.dismiss()
        }

        // A type other than "tutor" or "student" makes this button do nothing.
        requireView().findViewById<TextView>(ViewIds.tvPayNow).setOnClickListener {
            if (type == "tutor") {
                callTransactionInit(id)
            } else if (type == "student") {
                callStudentTransactionInit(id)
            }
        }
    }

    // Portion of the total amount that makes up the configured percentage charge
    private fun getGSTAmount(totalAmount: Double): Double {
        // Reads the charge percentage from preferences, defaulting to 2.95. The total is treated
        // as already including the charge, so base = total × 100 / (100 + rate).
        val gstRate = Prefs.getDouble("charges", 2.95)
        // With total 103.0 and rate 2.95: 100 / 102.95 × 103.0 = 100.0486, leaving 2.9514 as the
        // charge.
        val baseAmount = 100 / (gstRate + 100) * totalAmount
        return totalAmount - baseAmount
    }

    private fun roundOffDecimal(number: Double): Double? {
        val decimalFormat = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
        // CEILING rounds toward positive infinity: 2.9514 becomes 2.96, and -1.234 becomes -1.23.
        decimalFormat.roundingMode = RoundingMode.CEILING
        return decimalFormat.format(number).toDouble()
    }

    fun callTransactionInit(id: String) {
        // With no stored token the header becomes "Bearer" followed by a blank. The organisation
        // id falls back to an empty string.
        val token = "Bearer ${Prefs.getString("token", " ")}"
        val req = ReqTutorPaymentInit()
        req.orgId = Prefs.getString("my_organization", "")
        req.tutorFeeId = id
        // The request runs asynchronously. Only HTTP 200 is handled, so any other status leaves
        // the sheet open without a message.
        userService.initTutorPayment(token, req).enqueue(object : Callback<RespTutorPaymentInit> {
            override fun onResponse(
                call: Call<RespTutorPaymentInit>,
                response: Response<RespTutorPaymentInit>
            ) {
                when (response.code()) {
                    200 -> {
                        val resp = response.body()
                        // The response can arrive after the sheet was dismissed; without this
                        // check, the context would be null and startActivity would throw. The !!
                        // below throws if a 200 response has no body.
                        if (!isAdded) return
                        Toast.makeText(context, resp!!.message, Toast.LENGTH_SHORT).show()
                        mListener.click(1)
                        val intent = Intent(context, TutorPaymentActivity::class.java)
                        intent.putExtra("type", "tutor")
                        intent.putExtra("tutorfeeId", id)
                        // The tutor path passes the fee id as "tutorfeeId", while the student path
                        // uses "studentfeeid", next to the matching "type" extra.
                        intent.putExtra("razorpayOrderId", resp.razorpayOrderId)
                        startActivity(intent)
                        this@TutorPaymentDialog.dismiss()
                    }
                }
            }

            // Reached on network or response-conversion errors, and shows a generic toast only if
            // the sheet is still attached.
            override fun onFailure(call: Call<RespTutorPaymentInit>, t: Throwable) {
                if (!isAdded) return
                Toast.makeText(context, "Error initiating transaction", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Follows the tutor flow but sends a student fee id and shows no server message before opening
     * the payment screen.
     */
    fun callStudentTransactionInit(id: String) {
        val token = "Bearer ${Prefs.getString("token", " ")}"
        val req = ReqStudentfeeInit()
        req.orgId = Prefs.getString("my_organization", "")
        req.studentFeeId = id
        userService.studentPaymentInit(token, req).enqueue(object : Callback<RespStudentFeeInit> {
            override fun onResponse(
                call: Call<RespStudentFeeInit>,
                response: Response<RespStudentFeeInit>
            ) {
                when (response.code()) {
                    200 -> {
                        val resp = response.body()
                        // Same attachment guard as the tutor path. resp!! below throws if a 200
                        // response has no body.
                        if (!isAdded) return
                        mListener.click(1)
                        val intent = Intent(context, TutorPaymentActivity::class.java)
                        intent.putExtra("type", "student")
                        intent.putExtra("studentfeeid", id)
                        intent.putExtra("razorpayOrderId", resp!!.razorpayOrderId)
                        startActivity(intent)
                        this@TutorPaymentDialog.dismiss()
                    }
                }
            }

            // Like the tutor failure path, this only shows a toast, leaving the sheet open for
            // another try.
            override fun onFailure(call: Call<RespStudentFeeInit>, t: Throwable) {
                if (!isAdded) return
                Toast.makeText(context, "Error initiating transaction", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
