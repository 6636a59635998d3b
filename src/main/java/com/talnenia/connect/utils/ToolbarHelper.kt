package com.talnenia.connect.utils

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.chirm.connect.R

/**
 * Sets a screen's toolbar (id toolbar_top, with a TextView toolbar_title for the title) as its
 * action bar. With [showBack] the toolbar gets a back arrow that acts as the back key.
 */
class ToolbarHelper {

    /** The title view of the last toolbar set up; the quiz screen writes its timer there. */
    var textViewToolbar: TextView? = null

    fun setToolbarBackButton(activity: AppCompatActivity, title: String?, showBack: Boolean) {
        setUp(activity, activity.findViewById(R.id.toolbar_top), title, showBack)
    }

    fun setUpToolbarQuizActivity(activity: AppCompatActivity, title: String?, showBack: Boolean) {
        setUp(activity, activity.findViewById(R.id.toolbar_top), title, showBack)
    }

    fun setToolbarInFragment(view: View, activity: AppCompatActivity, title: String?, showBack: Boolean) {
        setUp(activity, view.findViewById(R.id.toolbar_top), title, showBack)
    }

    private fun setUp(activity: AppCompatActivity, toolbar: Toolbar?, title: String?, showBack: Boolean) {
        if (toolbar == null) return
        activity.setSupportActionBar(toolbar)
        textViewToolbar = toolbar.findViewById(R.id.toolbar_title)
        activity.supportActionBar?.apply {
            setDisplayShowTitleEnabled(textViewToolbar == null)
            setDisplayHomeAsUpEnabled(showBack)
            this.title = title
        }
        textViewToolbar?.text = title
        if (showBack) toolbar.setNavigationOnClickListener { activity.onBackPressed() }
    }
}
