/*
 * Turns a row tap in a latest-transactions list into a FeeTransactionDetailsFragment dialog, shown
 * on the given fragment's child fragment manager and handed both the tapped item and its position.
 * The typealias gives the same class a shorter name.
 */
package com.talnenia.connect.admin.views.feedashboard.fragment

import androidx.fragment.app.Fragment
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransactions
import com.talnenia.connect.admin.utility.EventListeners

/** A tapped fee transaction opens its detail sheet. */
class LatestTransactionEventListeners(
    private val list: List<RespFetchFeeTransactions.LatestTransaction>,
    private val fragment: Fragment
) : EventListeners {
    override fun click(pos: Int) {
        FeeTransactionDetailsFragment(list[pos], pos).show(fragment.childFragmentManager, "Transaction details")
    }
}

typealias LatestTransactionListener = LatestTransactionEventListeners
