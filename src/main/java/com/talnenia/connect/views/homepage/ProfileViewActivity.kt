/*
 * Screen that shows the user's profile by hosting a StatsFragment under a toolbar titled Profile,
 * whose back icon calls onBackPressed.
 */
package com.talnenia.connect.views.homepage

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.talnenia.connect.views.stats.StatsFragment

class ProfileViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_view)

        // The heading and back button are looked up inside the included toolbar view rather than
        // the whole layout.
        findViewById<View>(com.connect.talnenia.R.id.toolbar_viewProfile)
            .findViewById<TextView>(com.connect.talnenia.R.id.tvAdminToolbarHeading)
            .text = "Profile"

        findViewById<View>(com.connect.talnenia.R.id.toolbar_viewProfile)
            .findViewById<ImageView>(com.connect.talnenia.R.id.button_back_toolbar)
            .setOnClickListener{
                onBackPressed()
            }


        val fragment = StatsFragment()

        // StatsFragment is added to the FramefragmentProfile container in a single transaction,
        // committed each time onCreate runs.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.FramefragmentProfile, fragment)
        transaction.commit()




    }


}
