package com.talnenia.connect.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.chirm.connect.R

/**
 * Shows a fragment in a screen's content frame: the admin home's tab frame (id
 * admin_fragment_container) or the quiz screen's question frame (id quiz_fragment_container).
 */
object FragmentGenerator {

    fun loadAdminHomepageFragment(transaction: FragmentTransaction, fragment: Fragment) {
        transaction.replace(R.id.admin_fragment_container, fragment).commit()
    }

    fun creator(transaction: FragmentTransaction, fragment: Fragment) {
        transaction.replace(R.id.quiz_fragment_container, fragment).commit()
    }
}
