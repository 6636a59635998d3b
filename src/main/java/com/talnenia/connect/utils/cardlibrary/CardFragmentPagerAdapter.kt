/*
 * Serves the given fragments as pages by index; BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only
 * the page on screen resumed while the rest stay started.
 */
package com.talnenia.connect.utils.cardlibrary

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/** Pages of card fragments, in the order given. */
class CardFragmentPagerAdapter(
    fragmentManager: FragmentManager,
    private val cards: List<Fragment>
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = cards.size

    override fun getItem(position: Int): Fragment = cards[position]
}
