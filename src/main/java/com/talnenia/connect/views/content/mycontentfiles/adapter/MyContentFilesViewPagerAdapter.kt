package com.talnenia.connect.views.content.mycontentfiles.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talnenia.connect.views.content.mycontentfiles.fragment.MyContentFilesPageFragment

/** The pages of a content folder, in the order of its tab titles: "Folders" (when it has any), then "Files". */
class MyContentFilesViewPagerAdapter(
    activity: FragmentActivity,
    hasFiles: Boolean,
    hasFolders: Boolean
) : FragmentStateAdapter(activity) {
    private val pages = listOfNotNull(if (hasFolders) true else null, if (hasFiles) false else null)

    override fun getItemCount() = pages.size

    override fun createFragment(position: Int): Fragment = MyContentFilesPageFragment.newInstance(pages[position])
}
