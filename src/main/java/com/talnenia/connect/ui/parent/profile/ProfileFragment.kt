/*
 * Shows the signed-in user's profile screen by asking the injected ProfileViewModel for profile,
 * streak and subject data and filling views as each LiveData emits. Profile data drives the rest:
 * it is cached with Hawk and Prefs, and its first organisation's id triggers the subject request
 * that feeds the horizontal performance list. The remaining views and the toolbar menu only open
 * other activities through Utils.startNewActivity. The view model's resources are released in
 * onDestroy.
 */
package com.talnenia.connect.ui.parent.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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

class ProfileFragment : Fragment() {

    private val toolbarHelper: ToolbarHelper by inject()
    private val profileViewModel: ProfileViewModel by inject()
    /**
     * Assigned only inside the subject-list observer, so it stays uninitialised until a non-null
     * subject list arrives.
     */
    private lateinit var performanceAdapter: PerformanceAdapter
    private val utils: Utils by inject()
    private val imageHelper: ImageHelper by inject()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        profileViewModel.getUserProfile()
        // Tied to viewLifecycleOwner so updates stop when the view is destroyed, even if the
        // fragment itself survives.
        profileViewModel.profileData().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // The whole profile object is stored under the key "profile", and the name is
                // saved separately in Prefs as "userName" below.
                Hawk.put("profile", it)
                // A null or empty avatar falls back to a fixed default image address; otherwise
                // the user's own avatar is loaded.
                if (it.extras.avatar.isNullOrEmpty()) {
                    imageHelper.loadProfileImage(
                        profileImage,
                        "https://www.amiciidogrescue.org.uk/wp-content/uploads/2017/03/user-icon.png"
                    )
                } else {
                    imageHelper.loadProfileImage(profileImage, it.extras.avatar)
                }
                studentName.text = it.name
                Prefs.putString("userName", it.name)
                // Only the first organisation is used, and the organisation text and performance
                // list are left untouched when there are none.
                if (!it.organisations.isNullOrEmpty()) {
                    organisationName.text = it.organisations[0].name
                    setUpRecyclerView(it.organisations[0].id)
                }
                // The numeric counts are turned into text through string templates before being
                // shown.
                doubts_answered_text.text = "${it.answers}"
                attempts_text.text = "${it.attempts}"
                doubts_text.text = "${it.doubts}"
            }
        })

        profileViewModel.profileError().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                utils.showError(it)
            }
        })

        edit_profile.typeface = utils.getRegularFont()
        edit_profile.setOnClickListener {
            utils.startNewActivity(context!!, null, EditProfileActivity::class.java)
        }

        profileViewModel.getStreakData()
        profileViewModel.streakData().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // The day count arrives as text, so it is parsed as a double and rounded, e.g.
                // "3.6" shows as "Current Streak - 4"; a null or empty value leaves the label as
                // it was.
                if (!it.days.isNullOrEmpty()) {
                    val d = it.days.toDouble()
                    current_streak.text = "Current Streak - ${d.roundToInt()}"
                }
            }
        })

        my_attendance.setOnClickListener {
            utils.startNewActivity(context!!, null, AttendanceActivity::class.java)
        }

        fee_details.setOnClickListener {
            utils.startNewActivity(context!!, null, FeeActivity::class.java)
        }

        my_bookmarks.setOnClickListener {
            utils.startNewActivity(context!!, null, BookmarksActivity::class.java)
        }

        imgSettings.setOnClickListener {
            utils.startNewActivity(context!!, null, SettingsActivity::class.java)
        }
    }

    /**
     * Sends the organisation id as an "orgId" header entry, so the subjects returned belong to
     * that organisation.
     */
    private fun setUpRecyclerView(orgId: String) {
        val headerMap = HashMap<String, String>()
        headerMap["orgId"] = orgId
        profileViewModel.getSubjectsForUser(headerMap)
        // Each call registers another observer on subjectList, and every emission rebuilds the
        // adapter and layout manager from scratch.
        profileViewModel.subjectList().observe(viewLifecycleOwner, Observer { it ->
            if (it != null) {
                // every subject is shown with a fixed performance of 45
                val performanceList = mutableListOf<Performance>()
                for (subject in it) {
                    performanceList.add(Performance(subject.name, 45))
                }
                performanceAdapter = PerformanceAdapter(
                    performanceList,
                    {

                    })
                // Laid out horizontally and not reversed, so subjects appear left to right in the
                // order the list gives them.
                performance_recycler.layoutManager =
                    LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                performance_recycler.adapter = performanceAdapter
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The settings item opens SettingsActivity but still returns the superclass result rather
        // than true.
        return when (item.itemId) {
            R.id.settings -> {
                utils.startNewActivity(context!!, null, SettingsActivity::class.java)

                super.onOptionsItemSelected(item)
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs when the fragment is destroyed, not only its view, so the view model's work can
        // outlive a view teardown.
        profileViewModel.disposeElements()
    }


}
