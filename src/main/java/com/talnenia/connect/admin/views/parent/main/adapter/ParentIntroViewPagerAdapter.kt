/*
 * Builds the onboarding pager: position 0 is the video page, 1 is the feature carousel, and each
 * later position is a plain text page whose line comes from PAGES. Because of the two fixed pages,
 * the count is PAGES.size + 2 and the text index is position - 2. For example, position 4 shows
 * PAGES[2].
 */
package com.talnenia.connect.admin.views.parent.main.adapter

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talnenia.connect.admin.views.parent.main.fragment.ParentIntroFeaturesFragment
import com.talnenia.connect.admin.views.parent.main.fragment.ParentIntroVideoFragment

/** The five onboarding pages: the intro video, the feature carousel, what parents can do, and the last (Get Started). */
class ParentIntroViewPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    override fun getItemCount() = PAGES.size + 2

    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> ParentIntroVideoFragment.newInstance()
        1 -> ParentIntroFeaturesFragment.newInstance()
        else -> IntroTextFragment().apply { arguments = Bundle().apply { putString("text", PAGES[position - 2]) } }
    }

    /** A page of one line of text. */
    class IntroTextFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            TextView(requireContext()).apply {
                text = arguments?.getString("text")
                gravity = Gravity.CENTER
                textSize = 20f
                // These padding values are raw pixels, not dp.
                setPadding(48, 48, 48, 48)
            }
    }

    companion object {
        private val PAGES = listOf(
            "Parents follow attendance, homework and quiz results of their children",
            "Talk to parents: messages, announcements and scheduled calls",
            "Send quiz reports with your remarks to parents"
        )
    }
}
