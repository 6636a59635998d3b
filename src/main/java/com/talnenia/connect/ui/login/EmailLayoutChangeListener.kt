package com.talnenia.connect.ui.login

import android.view.View
import com.google.android.material.textfield.TextInputLayout
import com.connect.talnenia.R.id as ViewIds

/**
 * Added once the email card's collapsed height is known and its input is shown: the next layout gives the expanded
 * height, which the card's animation grows to. The input is hidden again, as the card starts collapsed.
 */
class EmailLayoutChangeListener(private val activity: ForgotPasswordActivity) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        v.removeOnLayoutChangeListener(this)
        activity.expandedEmailHeight = v.height
        activity.findViewById<TextInputLayout>(ViewIds.tilEmail).visibility = View.GONE
    }
}
