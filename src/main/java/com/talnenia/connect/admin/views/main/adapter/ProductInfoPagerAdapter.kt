/*
 * Feeds a ViewPager2 with five ProductInfoFragment tabs for one product, each given a period
 * string that ProductInfoFragment maps to its tab title.
 */
package com.talnenia.connect.admin.views.main.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talnenia.connect.admin.views.main.fragment.ProductInfoFragment

/** A product's sales by period, in the tabs' order: day, week, month, year, custom dates. */
class ProductInfoPagerAdapter(activity: FragmentActivity, val productId: String) : FragmentStateAdapter(activity) {
    /**
     * These are factories rather than fragments, so each createFragment call builds a fresh
     * instance as FragmentStateAdapter expects. The period strings must match the TITLES keys in
     * ProductInfoFragment, or the posted header title is empty.
     */
    private val pages: List<() -> Fragment> = listOf({ ProductInfoFragment.newInstance(productId, "daily") }, { ProductInfoFragment.newInstance(productId, "weekly") }, { ProductInfoFragment.newInstance(productId, "monthly") }, { ProductInfoFragment.newInstance(productId, "yearly") }, { ProductInfoFragment.newInstance(productId, "custom") })

    override fun getItemCount(): Int = pages.size

    override fun createFragment(position: Int): Fragment = pages[position]()
}
