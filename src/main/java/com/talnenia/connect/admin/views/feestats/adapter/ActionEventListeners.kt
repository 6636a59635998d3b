package com.talnenia.connect.admin.views.feestats.adapter

import com.talnenia.connect.admin.utility.EventListeners

/** Hands the action picked in a row's sheet (1 notify, 2 edit date, 3 delete) on with the row's position. */
class ActionEventListeners(private val adapter: PaymentDataAdapter, private val position: Int) : EventListeners {
    override fun click(pos: Int) {
        adapter.mListeners.click(position, pos)
    }
}
