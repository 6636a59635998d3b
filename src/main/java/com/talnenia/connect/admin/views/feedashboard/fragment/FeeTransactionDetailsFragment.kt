/*
 * Shows one fee transaction in a rounded bottom sheet. It reuses the list's four-color initials
 * badge, chosen by the row position. The secondary constructor stores the transaction as Gson JSON
 * and the position in the arguments bundle. If the framework recreates the sheet through the
 * no-argument constructor, the saved bundle still supplies both values. The product-name row is
 * hidden every time the view is created.
 */
package com.talnenia.connect.admin.views.feedashboard.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.chirm.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.gson.Gson
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransactions
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.utils.jsonArgument

class FeeTransactionDetailsFragment() : RoundedBottomSheetDialogFragment() {
    /**
     * Parsed once, on first access, from the same "latestTransaction" key the secondary
     * constructor writes. Both keys must stay in sync.
     */
    private val latestTransaction: RespFetchFeeTransactions.LatestTransaction by lazy { jsonArgument<RespFetchFeeTransactions.LatestTransaction>("latestTransaction") }
    /**
     * The position is read from the arguments on every access. requireArguments throws
     * IllegalStateException if the sheet was created without a bundle.
     */
    private val position: Int get() = requireArguments().getInt("position")
    constructor(latestTransaction: RespFetchFeeTransactions.LatestTransaction, position: Int) : this() { arguments = bundleOf("latestTransaction" to Gson().toJson(latestTransaction), "position" to position) }

    /**
     * Same palette and order as LatestTransactionsAdapter, so position % 4 gives the badge the
     * tapped row had. For example, position 6 gives index 2, which is green with #084307 text.
     */
    private val bgColors = listOf(R.drawable.admin_red_circle_bg, R.drawable.admin_blue_circle_bg, R.drawable.admin_green_circle_bg, R.drawable.admin_yellow_circle_bg)
    private val letterColors = listOf("#991938", "#1C3385", "#084307", "#875100")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bottom_sheet_transaction, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.run {
            findViewById<TextView>(com.connect.talnenia.R.id.tvStudentName).text = latestTransaction.userName
            findViewById<TextView>(com.connect.talnenia.R.id.tvStudentInitials).text = TextUtils.getInitials(latestTransaction.userName ?: "")
            findViewById<TextView>(com.connect.talnenia.R.id.tvStudentInitials).setTextColor(Color.parseColor(letterColors[position % 4]))
            // Fragment resources are only available while the fragment is attached, which holds
            // during onViewCreated.
            findViewById<TextView>(com.connect.talnenia.R.id.tvStudentInitials).background = this@FeeTransactionDetailsFragment.resources.getDrawable(bgColors[position % 4])
            findViewById<TextView>(com.connect.talnenia.R.id.tvPaymentDate).text = latestTransaction.created_at?.let { TimeUtility.getDate(it) } ?: ""
            // A missing amount is shown as 0.0, and a missing date leaves the field blank,
            // matching the list row.
            findViewById<TextView>(com.connect.talnenia.R.id.tvTransactionAmount).text = TextUtils.getIndianCurrencyFormat(latestTransaction.amount ?: 0.0)

            // The product-name row in this layout is always hidden for fee transactions.
            ViewUtils.hide(findViewById<LinearLayout>(com.connect.talnenia.R.id.llProductName))
        }
    }
}
