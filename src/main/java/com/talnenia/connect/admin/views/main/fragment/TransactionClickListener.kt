/*
 * Opens a TransactionDetailsFragment sheet for the tapped store transaction, passing the row and
 * its position.
 */
package com.talnenia.connect.admin.views.main.fragment

import androidx.fragment.app.Fragment
import com.talnenia.connect.admin.model.revenue.RespRevenueTop
import com.talnenia.connect.admin.utility.EventListeners

/** A tapped store transaction opens its detail sheet. */
class TransactionClickListener(
    private val list: List<RespRevenueTop.Transaction>,
    private val fragment: Fragment
) : EventListeners {
    override fun click(pos: Int) {
        // childFragmentManager ties the sheet to this fragment rather than the activity. A pos
        // beyond list throws IndexOutOfBoundsException.
        TransactionDetailsFragment(list[pos], pos).show(fragment.childFragmentManager, "Transaction details")
    }
}

/**
 * Both aliases name this same class.
 */
typealias TransactionItemClickListener = TransactionClickListener
typealias TransactionListClickListener = TransactionClickListener
