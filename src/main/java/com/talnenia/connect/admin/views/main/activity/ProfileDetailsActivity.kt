/*
 * Presents a profile editor as two swipeable tabs, "Coaching Info" and "Personal Info". A
 * ViewPager2 is backed by ProfilePagerAdapter, and TabLayoutMediator links the pager to the
 * TabLayout and names each tab by position. Activity results with one specific request code are
 * forwarded to a ProfileProgressBottomSheet created along with the activity.
 */
package com.talnenia.connect.admin.views.main.activity

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.views.main.adapter.ProfilePagerAdapter
import com.talnenia.connect.ui.profileprogress.ProfileProgressBottomSheet

class ProfileDetailsActivity : AppCompatActivity() {

    var profilePagerAdapter: ProfilePagerAdapter? = null
    /**
     * Created with argument 1 when the activity is constructed; in this class it only receives
     * forwarded activity results.
     */
    val profileProgress = ProfileProgressBottomSheet.newInstance(1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.chirm.connect.R.layout.activity_profile_details)

        findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = "Edit Profile"

        findViewById<LinearLayout>(ViewIds.btAdminToolbarBack).setOnClickListener {
            super.onBackPressed()
        }
        Prefs.getInt("Profile_completion_status", 0)
        setProfileLayout()
    }

    /**
     * The adapter is set on the pager before attach() is called, because the mediator builds its
     * tabs from the pager's adapter.
     */
    fun setProfileLayout() {
        profilePagerAdapter = ProfilePagerAdapter(this)
        findViewById<ViewPager2>(ViewIds.profileViewPager).adapter = profilePagerAdapter
        TabLayoutMediator(
            findViewById<TabLayout>(ViewIds.profileTab),
            findViewById<ViewPager2>(ViewIds.profileViewPager)
        ) { tab, position ->
            when (position) {
                // Tab titles depend only on position; any position other than 0 or 1 gets no text.
                0 -> {
                    tab.text = "Coaching Info"
                }
                1 -> {
                    tab.text = "Personal Info"
                }
            }
        }.attach()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results carrying request code 4972 reach profileProgress; all others are handled by
        // the superclass call alone.
        if (requestCode == 4972) {
            profileProgress.onActivityResult(requestCode, resultCode, data)
        }
    }
}
