/*
 * Shows two pages of MyChallengeFragment under a tab strip, the first with "type" set to
 * "challenges" and the second to "completed", so each page shows a different list from the same
 * fetched challenges. The ViewPager gets a FragmentPagerItemAdapter built from those items, and
 * MyTabLayout is bound to that pager.
 */
package com.talnenia.connect.ui.parent.practice.challenege

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.chirm.connect.R
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.talnenia.connect.customviews.MyTabLayout
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.ToolbarHelper
import org.koin.android.ext.android.inject

class MyChallengeNewActivity : AppCompatActivity() {
    lateinit var adapter: FragmentPagerItemAdapter
    lateinit var fragmentPagerItems: FragmentPagerItems.Creator
    val userService: UserService = ApiUtils.userService

    var clId = ""
    private val toolbarHelper: ToolbarHelper by inject()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_challenge_new)
        findViewById<TextView>(com.connect.talnenia.R.id.tvToolbarHeading).text = "Challenge"
        // The toolbar's back layout calls the superclass onBackPressed, so it acts like the system
        // back key.
        findViewById<LinearLayout>(com.connect.talnenia.R.id.btToolbarBack).setOnClickListener { super.onBackPressed() }
        fragmentPagerItems = FragmentPagerItems.with(this)

        var bundle = Bundle()
        bundle.putString("type","challenges")
        fragmentPagerItems.add("Challenges",MyChallengeFragment::class.java,bundle)

        // A fresh Bundle is made for the second page, so its "type" is set on a separate object
        // from the first page's.
        bundle = Bundle()
        bundle.putString("type","completed")
        fragmentPagerItems.add("Completed",MyChallengeFragment::class.java,bundle)

        adapter = FragmentPagerItemAdapter(supportFragmentManager,fragmentPagerItems.create())
        findViewById<ViewPager>(com.connect.talnenia.R.id.challengeViewPager).adapter = adapter
        findViewById<MyTabLayout>(com.connect.talnenia.R.id.challengetab).setViewPager(findViewById<ViewPager>(com.connect.talnenia.R.id.challengeViewPager))
    }
}
