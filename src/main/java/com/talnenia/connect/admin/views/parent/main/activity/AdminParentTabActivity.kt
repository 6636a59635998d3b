/*
 * Serves as the hub screen of the parent section: it only connects buttons to other screens and
 * keeps no state of its own. Each quick-action text view starts its own activity, and the create
 * button opens CreateParentAnnouncementFragment as a dialog. The video thumbnail, loaded with
 * Glide, opens a full-screen player.
 */
package com.talnenia.connect.admin.views.parent.main.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.views.parent.bulkupload.activity.BulkUploadParentsActivity
import com.talnenia.connect.admin.views.parent.bulkupload.activity.ParentsListActivity
import com.talnenia.connect.admin.views.parent.calls.activity.CallRequestsActivity
import com.talnenia.connect.admin.views.parent.features.activity.ParentFeaturesActivity
import com.talnenia.connect.admin.views.parent.main.fragment.CreateParentAnnouncementFragment
import com.talnenia.connect.admin.views.parent.messages.activity.ParentMessagesActivity
import com.talnenia.connect.admin.views.parent.reports.activity.ReportsStudentSearchActivity
import com.talnenia.connect.views.content.FullScreenVideoActivity
import kotlinx.android.synthetic.main.activity_admin_parent_tab.*

class AdminParentTabActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_parent_tab)
        setupUI()
    }

    private fun setupUI() {
        // Calls the default back handling directly from the listener, which closes this screen.
        ibBack.setOnClickListener { super.onBackPressed() }
        btnCreateAnnouncement.setOnClickListener {
            // The fragment manager registers the dialog under the tag "Announcement".
            CreateParentAnnouncementFragment.newInstance()
                .show(supportFragmentManager, "Announcement")
        }
        btnShowAllAnnouncement.setOnClickListener {
            startActivity(Intent(this@AdminParentTabActivity, SentParentAnnouncementsActivity::class.java))
        }
        tvQaAddParent.setOnClickListener {
            startActivity(Intent(this@AdminParentTabActivity, BulkUploadParentsActivity::class.java))
        }
        tvQaCalls.setOnClickListener {
            startActivity(Intent(this@AdminParentTabActivity, CallRequestsActivity::class.java))
        }
        tvQaMessages.setOnClickListener {
            startActivity(Intent(this@AdminParentTabActivity, ParentMessagesActivity::class.java))
        }
        tvQaReports.setOnClickListener {
            startActivity(Intent(this@AdminParentTabActivity, ReportsStudentSearchActivity::class.java))
        }
        tvQaFeatures.setOnClickListener {
            startActivity(Intent(this@AdminParentTabActivity, ParentFeaturesActivity::class.java))
        }
        tvQaParentList.setOnClickListener {
            startActivity(Intent(this@AdminParentTabActivity, ParentsListActivity::class.java))
        }
        // The first quick-action row appears only when the stored user_role is 2. A missing value
        // reads as 1, which hides the row.
        llQaRow1.visibility =
            if (Prefs.getInt("user_role", 1) == 2)
                View.VISIBLE
            else
                View.GONE
        // Glide loads a fixed remote image into the thumbnail, and the request is tied to this
        // activity's lifecycle.
        Glide.with(this@AdminParentTabActivity)
            .load("https://assets.example/1634059963749.png")
            .into(ivVideoThumbNail)
        ivVideoThumbNail.setOnClickListener {
            // The player receives isFromMarketPlace set to true and a fixed video link under the
            // videoId key. FullScreenVideoActivity decides how these extras are read.
            val intent = Intent(this@AdminParentTabActivity, FullScreenVideoActivity::class.java)
            intent.putExtra("isFromMarketPlace", true)
            intent.putExtra("videoId", "https://youtu.be/N7zdM5UKSrk")
            startActivity(intent)
        }
    }
}
