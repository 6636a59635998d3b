package com.talnenia.connect.utils

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog

/** Points a first-time user at a control: a dialog with the control's title and what it does. */
object SpotlightHelper {
    fun showSpotlight(target: View, title: String, description: String, activity: Activity) {
        if (activity.isFinishing || target.visibility != View.VISIBLE) return
        AlertDialog.Builder(activity).setTitle(title).setMessage(description).setPositiveButton("Got it", null).show()
    }
}
