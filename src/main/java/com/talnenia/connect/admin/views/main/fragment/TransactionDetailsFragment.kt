/*
 * Shows one revenue transaction in a rounded bottom sheet: student name, an initials badge,
 * payment date, amount and product title. The secondary constructor writes the transaction as JSON
 * into the arguments together with its list position. The lazy property reads it back, so a copy
 * the framework rebuilds through the no-argument constructor still finds its data. onCreateView
 * inflates the layout, then onViewCreated fills each view, and the position picks the badge
 * colors.
 */
package com.talnenia.connect.admin.views.main.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.gson.Gson
import com.talnenia.connect.admin.model.revenue.RespRevenueTop
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.utils.jsonArgument

class TransactionDetailsFragment() : RoundedBottomSheetDialogFragment() {
    /**
     * Parsed once, on first access in onViewCreated, so the arguments must already hold the
     * "transaction" key by then.
     */
    private val transaction: RespRevenueTop.Transaction by lazy {
        jsonArgument<RespRevenueTop.Transaction>("transaction")
    }
    /**
     * Read from the arguments on each access; Bundle.getInt returns 0 when the key is absent.
     */
    private val position: Int get() = requireArguments().getInt("position")

    constructor(
        transaction: RespRevenueTop.Transaction,
        position: Int
    ) : this() {
        arguments = bundleOf("transaction" to Gson().toJson(transaction), "position" to position)
    }

    /**
     * Paired by index with letterColors. Both lists have four entries, which is why onViewCreated
     * uses position % 4.
     */
    private val bgColors = listOf(
        R.drawable.admin_red_circle_bg,
        R.drawable.admin_blue_circle_bg,
        R.drawable.admin_green_circle_bg,
        R.drawable.admin_yellow_circle_bg
    )
    /**
     * For example, position 5 gives 5 % 4 = 1, so the badge gets admin_blue_circle_bg with
     * "#1C3385" text.
     */
    private val letterColors = listOf("#991938", "#1C3385", "#084307", "#875100")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_bottom_sheet_transaction, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(ViewIds.tvStudentName).text = transaction.name
        requireView().findViewById<TextView>(ViewIds.tvStudentInitials).text =
            TextUtils.getInitials(transaction.name ?: "")
        requireView().findViewById<TextView>(ViewIds.tvStudentInitials)
            .setTextColor(Color.parseColor(letterColors[position % 4]))
        requireView().findViewById<TextView>(ViewIds.tvStudentInitials).background =
            ContextCompat.getDrawable(requireContext(), bgColors[position % 4])
        requireView().findViewById<TextView>(ViewIds.tvPaymentDate).text =
            transaction.date?.let { TimeUtility.getDate(it) } ?: ""
        requireView().findViewById<TextView>(ViewIds.tvTransactionAmount).text =
            TextUtils.getIndianCurrencyFormat(transaction.amount ?: 0.00)
        requireView().findViewById<TextView>(ViewIds.tvProductName).text = transaction.title ?: ""
    }
}
