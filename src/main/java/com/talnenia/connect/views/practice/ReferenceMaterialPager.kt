package com.talnenia.connect.views.practice

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.core.os.bundleOf
import com.talnenia.connect.ui.parent.practice.referencefragment.ContentFragment
import com.talnenia.connect.ui.parent.practice.referencefragment.ContentVideosFragment

/** The two tabs of a subtopic's reference material: its videos and its other content, each given the subtopic id. */
class ReferenceMaterialPager(fm: FragmentManager, private val subtopicId: String) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount() = 2

    override fun getItem(position: Int): Fragment =
        (if (position == 0) ContentVideosFragment() else ContentFragment()).apply {
            arguments = bundleOf("subtopic" to subtopicId)
        }

    override fun getPageTitle(position: Int): CharSequence = if (position == 0) "Videos" else "Contents"
}
