package com.talnenia.marketplace.ui.cart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.talnenia.marketplace.R

/** Tells a parent that the purchase went through, while the app returns to the parent dashboard. */
class ProductPurchasedFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_product_purchased, container, false)

    companion object {
        fun newInstance() = ProductPurchasedFragment()
    }
}
