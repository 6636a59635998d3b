package com.talnenia.connect.ui.parent.doubts

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.talnenia.connect.views.doubt.BrowseDoubtsFragment
import com.talnenia.connect.views.doubt.NewAskDoubtFragment

/** The first tabs of the doubts screen: ask a doubt, and browse the batch's doubts. */
class DoubtsPager(fm: FragmentManager, private val count: Int) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount() = count

    override fun getItem(position: Int): Fragment =
        if (position == 0) NewAskDoubtFragment() else BrowseDoubtsFragment()

    override fun getPageTitle(position: Int): CharSequence = if (position == 0) "Ask a doubt" else "Browse Doubts"
}
