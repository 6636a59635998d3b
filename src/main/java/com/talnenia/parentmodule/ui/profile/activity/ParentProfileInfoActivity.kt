/*
 * Shows a parent's details read-only, reading them from the launching intent's extras. A missing
 * name, phone, email or occupation shows as "-". The relation arrives as an integer code and is
 * mapped to a label.
 */
package com.talnenia.parentmodule.ui.profile.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.talnenia.parentmodule.ParentModuleBaseActivity
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.R.id as ViewIds

class ParentProfileInfoActivity : ParentModuleBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_profile_info)
        setupUI()
    }

    private fun setupUI() {
        findViewById<View>(ViewIds.parent_toolbar).findViewById<ImageButton>(ViewIds.ibBack)
            .setOnClickListener {
                // This calls the base class onBackPressed directly.
                super.onBackPressed()
            }
        findViewById<View>(ViewIds.parent_toolbar).findViewById<TextView>(ViewIds.tvHeading)
            .text = getString(R.string.parent_information)
        val name = intent.getStringExtra("name") ?: "-"
        val phone = intent.getStringExtra("phone") ?: "-"
        val email = intent.getStringExtra("email") ?: "-"
        val occupation = intent.getStringExtra("occupation") ?: "-"
        // The default of 1 makes a missing relation display as "Father".
        val relation = intent.getIntExtra("relation", 1)
        findViewById<TextView>(ViewIds.tvName).text = name
        findViewById<TextView>(ViewIds.tvPhone).text = phone
        findViewById<TextView>(ViewIds.tvEmail).text = email
        findViewById<TextView>(ViewIds.tvOccupation).text = occupation
        // For example, relation 2 shows "Mother", and any code outside 1 to 3, such as 0, falls
        // back to "Father".
        findViewById<TextView>(ViewIds.tvRelation).text = when (relation) {
            1 -> "Father"
            2 -> "Mother"
            3 -> "Guardian"
            else -> "Father"
        }
    }
}
