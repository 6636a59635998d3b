/*
 * Walks a parent-section user through a swipeable intro pager and records that onboarding is done.
 * setupUI builds the pager, the dot indicators and the Get Started button, and setupObservers ties
 * the shared ParentDashboardViewModel's update result, loading and error streams to the screen.
 * Tapping Get Started sends the update request. Only a successful response saves the local
 * onboarding flag and replaces this screen with AdminParentTabActivity.
 */
package com.talnenia.connect.admin.views.parent.main.activity

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.views.parent.main.adapter.ParentIntroViewPagerAdapter
import com.talnenia.connect.admin.views.parent.main.viewmodel.ParentDashboardViewModel
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.activity_admin_parent_introduction.*
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class AdminParentIntroductionActivity : AppCompatActivity() {

    /**
     * Koin supplies this view model, and its org-update LiveData streams drive navigation and the
     * loader in setupObservers.
     */
    private val dashboardViewModel: ParentDashboardViewModel by viewModel()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_parent_introduction)
        setupUI()
        setupObservers()
    }

    private fun setupUI() {
        setupProgressIndicators()
        vpParentIntro.adapter = ParentIntroViewPagerAdapter(this@AdminParentIntroductionActivity)
        vpParentIntro.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Positions 0 to 3 move the selected dot. Position 4 hides the dots, shows Get Started
            // and turns off swiping, and nothing here turns swiping back on, so the user cannot
            // swipe back from that page.
            override fun onPageSelected(position: Int) {
                if (position != 4)
                    setupProgressIndicators(position)
                llProgressIndicator.visibility = if (position != 4) View.VISIBLE else View.GONE
                btnGetStarted.visibility = if (position == 4) View.VISIBLE else View.GONE
                if (position == 4)
                    vpParentIntro.isUserInputEnabled = false
            }
        })
        (vpParentIntro.getChildAt(0) as? RecyclerView)?.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        btnGetStarted.setOnClickListener {
            // orgId falls back to an empty string when no organization is stored. The map keys are
            // passed to the view model as they stand.
            dashboardViewModel.updateOrgDetails(
                hashMapOf(
                    "parent.onboardingStatus" to true,
                    "orgId" to Prefs.getString("my_organization", "")
                )
            )
        }
    }

    private fun setupObservers() {
        // Runs on a successful update. The flag is saved before navigating, and finish() removes
        // this screen so that Back from the tab screen does not return here.
        dashboardViewModel.updateOrgResponse.observe(this, {
            Prefs.putBoolean("parent_onboarding_status", true)
            startActivity(Intent(this@AdminParentIntroductionActivity, AdminParentTabActivity::class.java))
            finish()
        })
        dashboardViewModel.updateOrgLoader.observe(this, { loading ->
            pbUpdate.visibility = if (loading) View.VISIBLE else View.GONE
            btnGetStarted.visibility = if (loading) View.GONE else View.VISIBLE
        })
        dashboardViewModel.updateOrgError.observe(this, {
            utils.showError(it)
        })
    }

    @Suppress("SameParameterValue")
    private fun setupProgressIndicators(selectedIndex: Int = 0) {
        val indicators = arrayOfNulls<ImageView>(4)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Converts 8 dp using the system display density, e.g. 8 × 2.0 = 16 px on a density-2
        // screen. The same margin goes on both sides, so neighbouring dots sit 16 dp apart.
        val marginLeft = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            8F, Resources.getSystem().displayMetrics
        ).toInt()
        val marginRight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            8F, Resources.getSystem().displayMetrics
        ).toInt()
        layoutParams.setMargins(marginLeft, 0, marginRight, 0)
        llProgressIndicator.removeAllViews()
        for (i in indicators.indices) {
            indicators[i] = ImageView(this@AdminParentIntroductionActivity)
            // All four dots share one LayoutParams object.
            indicators[i]?.layoutParams = layoutParams
            if (i == selectedIndex) {
                indicators[i]?.setImageDrawable(
                    AppCompatResources.getDrawable(
                        this@AdminParentIntroductionActivity,
                        R.drawable.progress_dot_selected
                    )
                )
            } else {
                indicators[i]?.setImageDrawable(
                    AppCompatResources.getDrawable(
                        this@AdminParentIntroductionActivity,
                        R.drawable.progress_dot_deselected
                    )
                )
            }
            llProgressIndicator.addView(indicators[i])
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model is cleaned up when the activity is destroyed for good, not on rotation.
        if (!isChangingConfigurations)
            dashboardViewModel.disposeElements()
    }
}
