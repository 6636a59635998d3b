/*
 * instantiateItem records each page's fragment by position, and destroyItem removes it, so
 * getRegisteredFragment returns the live fragment for a page, or null once that page is destroyed.
 * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the current page's fragment is resumed.
 */
package com.talnenia.connect.customviews

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/** A state pager adapter that remembers the fragment it made for each page while that page lives. */
abstract class SmartFragmentStatePagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val registeredFragments = SparseArray<Fragment>()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        registeredFragments.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        // Removes the entry before the superclass destroys the fragment, so no stale fragment is
        // handed out for that position.
        registeredFragments.remove(position)
        super.destroyItem(container, position, item)
    }

    fun getRegisteredFragment(position: Int): Fragment? = registeredFragments.get(position)
}
