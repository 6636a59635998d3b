/*
 * Builds the user's profile screen. onCreate asks the injected ProfileViewModel for profile and
 * streak data and fills the views when each LiveData observer fires. A profile result is cached in
 * Hawk, and its name is also saved in Prefs. The first organisation's id then starts a subject
 * request, and those subjects fill a horizontal performance list. Buttons and the settings menu
 * item open other screens through Utils, and onDestroy calls the view model's disposeElements.
 */
package com.talnenia.connect.ui.parent.profile

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.chirm.connect.R
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.user.Performance
import com.talnenia.connect.ui.feemodule.FeeActivity
import com.talnenia.connect.ui.parent.profile.adapters.PerformanceAdapter
import com.talnenia.connect.ui.parent.profile.attendance.AttendanceActivity
import com.talnenia.connect.ui.parent.profile.bookmarks.BookmarksActivity
import com.talnenia.connect.ui.settings.SettingsActivity
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.fragment_profile.*
import org.koin.android.ext.android.inject
import kotlin.math.roundToInt

@Suppress("DEPRECATION")
class ProfileActivity : AppCompatActivity() {

    private val toolbarHelper: ToolbarHelper by inject()
    private val profileViewModel: ProfileViewModel by inject()
    private val utils: Utils by inject()
    private val imageHelper: ImageHelper by inject()
    /**
     * Assigned only when a subject list arrives, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var performanceAdapter: PerformanceAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_profile)
        toolbarHelper.setToolbarBackButton(this, "Profile", true)
        // The request is sent before the observer is attached. LiveData hands the latest value to
        // an observer once it becomes active, so an early result is still shown.
        profileViewModel.getUserProfile()
        profileViewModel.profileData().observe(this, Observer {
            it?.let {
                // Each profile emission overwrites the Hawk entry under the key "profile".
                Hawk.put("profile", it)
                // A null or empty avatar falls back to a fixed placeholder image.
                if(!it.extras.avatar.isNullOrEmpty())
                    imageHelper.loadProfileImage(profileImage, it.extras.avatar)
                else
                    imageHelper.loadProfileImage(profileImage, "https://www.amiciidogrescue.org.uk/wp-content/uploads/2017/03/user-icon.png")
                studentName.text = it.name
                Prefs.putString("userName", it.name)
                // Only the first organisation is used. With none, the organisation name and
                // performance list keep their layout defaults.
                if(!it.organisations.isNullOrEmpty()){
                    organisationName.text = it.organisations[0].name
                    // Runs on every profile emission, and each call attaches one more observer to
                    // subjectList.
                    setUpRecyclerView(it.organisations[0].id)
                }
                doubts_answered_text.text = it.answers.toString()
                attempts_text.text = it.attempts.toString()
                doubts_text.text = it.doubts.toString()
            }
        })
        profileViewModel.profileError().observe(this, Observer {
            it?.let { utils.showError(it) }
        })
        edit_profile.typeface = utils.regularFont
        edit_profile.setOnClickListener {
            utils.startNewActivity(this, null, EditProfileActivity::class.java)
        }
        profileViewModel.getStreakData()
        profileViewModel.streakData().observe(this, Observer {
            it?.let {
                if(!it.days.isNullOrEmpty()){
                    val roundoff: Double = it.days.toDouble()
                    current_streak.text = "Current Streak - ${roundoff.roundToInt()}"
                }
            }
        })

        my_attendance.setOnClickListener {
            utils.startNewActivity(this, null, AttendanceActivity::class.java)
        }

        fee_details.setOnClickListener {
            utils.startNewActivity(this, null, FeeActivity::class.java)
        }

        my_bookmarks.setOnClickListener {
            utils.startNewActivity(this, null, BookmarksActivity::class.java)
        }
    }

    private fun setUpRecyclerView(id: String){
        // The subjects request carries one parameter, "orgId", set to the first organisation's id.
        val map = HashMap<String, String>()
        map["orgId"] = id
        profileViewModel.getSubjectsForUser(map)
        profileViewModel.subjectList().observe(this, Observer {
            it?.let {
                val performanceList = ArrayList<Performance>()
                it.forEach {
                    // Every subject becomes a Performance built from its name and the constant 45,
                    // regardless of the subject.
                    performanceList.add(Performance(it.name,45))
                }
                // The adapter and layout manager are rebuilt on each emission, and item clicks do
                // nothing.
                performanceAdapter = PerformanceAdapter(performanceList) { }
                performance_recycler.layoutManager    = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                performance_recycler.adapter = performanceAdapter
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_profile, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.settings ->{
                utils.startNewActivity(this, null, SettingsActivity::class.java)}
        }
        // The settings item starts SettingsActivity and then still falls through to super, so the
        // returned value comes from the base class for every item.
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the base teardown, once the screen's observers are already tied to a
        // destroyed lifecycle.
        profileViewModel.disposeElements()
    }
}
