/*
 * Lists the parents and guardians of the selected student, and opens either the editor or a
 * read-only info screen for the tapped card. onCreate sets up the toolbar and then observes
 * ParentProfileViewModel's list, loading flag and error text before starting
 * fetchAllParentsOfStudent. Each delivered list rebuilds the adapter, and the click handler uses
 * that same list. A tapped card is compared with the signed-in user's id from Prefs to choose the
 * screen. onDestroy clears the ViewModel's running requests.
 */
package com.talnenia.parentmodule.ui.profile.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.utils.Utils
import com.talnenia.parentmodule.ParentModuleBaseActivity
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.ui.profile.adapter.ParentProfileAdapter
import com.talnenia.parentmodule.ui.profile.viewmodel.ParentProfileViewModel
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

/** The selected student's parents and guardians: one's own card opens the profile editor, others their info. */
class ParentProfilesListActivity : ParentModuleBaseActivity() {

    private val profileViewModel: ParentProfileViewModel by viewModel()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_profiles_list)

        findViewById<View>(R.id.parent_toolbar).findViewById<ImageButton>(R.id.ibBack).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.parent_toolbar).findViewById<TextView>(R.id.tvHeading).text = getString(R.string.parent_information)

        profileViewModel.parentsList.observe(this) { list ->
            findViewById<RecyclerView>(R.id.rvProfiles).adapter = ParentProfileAdapter(list, object : EventListeners {
                override fun click(pos: Int) {
                    val profile = list[pos]
                    // A card is the user's own when its parentId matches the id stored under
                    // user_id in Prefs. Every other card takes the read-only branch.
                    if (profile.parentId == Prefs.getString("user_id", "")) {
                        // The editor is started without extras, so it loads the user's own profile
                        // by itself.
                        startActivity(Intent(this@ParentProfilesListActivity, ParentProfileEditActivity::class.java))
                    } else {
                        startActivity(Intent(this@ParentProfilesListActivity, ParentProfileInfoActivity::class.java).apply {
                            // The info screen reads these values by key. Name, phone, email and
                            // occupation are passed exactly as received.
                            putExtra("name", profile.parentName)
                            putExtra("phone", profile.parentPhone)
                            putExtra("email", profile.email)
                            putExtra("occupation", profile.occupation)
                            // relation is always sent as an Int, and a null relation is replaced
                            // by the fixed value 3.
                            putExtra("relation", profile.relation ?: 3)
                        })
                    }
                }
            })
        }
        profileViewModel.parentsListLoader.observe(this) {
            findViewById<ProgressBar>(R.id.pb).visibility = if (it) View.VISIBLE else View.GONE
        }
        profileViewModel.parentsListError.observe(this) { utils.showError(it) }

        // Started only after the observers above are attached.
        profileViewModel.fetchAllParentsOfStudent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also runs on recreation, so an unfinished fetch is dropped and fetched again by the next
        // onCreate.
        profileViewModel.disposeElements()
    }
}
