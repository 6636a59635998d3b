/*
 * Opens a TransactionDetailsFragment sheet for the tapped transaction, passing the row and its
 * position, on the host activity's fragment manager.
 */
package com.talnenia.connect.admin.views.main.activity

import androidx.fragment.app.FragmentActivity
import com.talnenia.connect.admin.model.revenue.RespRevenueTop
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.main.fragment.TransactionDetailsFragment

/** A tapped row of the transaction history opens its detail sheet. */
class RevenueTransactionListener(
    private val list: List<RespRevenueTop.Transaction>,
    private val activity: FragmentActivity
) : EventListeners {
    override fun click(pos: Int) {
        // pos must index list; a position past its end throws IndexOutOfBoundsException.
        TransactionDetailsFragment(list[pos], pos).show(activity.supportFragmentManager, "Transaction details")
    }
}
