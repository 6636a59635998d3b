/*
 * Supplies the score screen's two ViewPager tabs: position 0 builds a QuizListFragment titled
 * "Quiz", and any other position builds a PracticeScoreFragment titled "Practice".
 */
package com.talnenia.connect.views.profile

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Tabs of "My score": quiz scores and practice scores.
 */
class ScorePager(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = 2

    override fun getItem(position: Int): Fragment =
        if (position == 0) QuizListFragment() else PracticeScoreFragment()

    override fun getPageTitle(position: Int): CharSequence = if (position == 0) "Quiz" else "Practice"
}
