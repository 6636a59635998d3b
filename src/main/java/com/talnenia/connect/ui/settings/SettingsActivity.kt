/*
 * Mirrors the boolean Prefs key "shownotification" in a switch. The switch starts from the stored
 * value, and each toggle writes the new value straight back.
 */
package com.talnenia.connect.ui.settings

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs

/** The app's settings: whether pushes are shown as notifications (the messaging service reads "shownotification"). */
class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        findViewById<TextView>(ViewIds.tvToolbarHeading).text = "Settings"
        findViewById<View>(ViewIds.btToolbarBack).setOnClickListener { onBackPressed() }
        val notifications = findViewById<SwitchCompat>(ViewIds.switchShowNotification)
        // With nothing stored yet, the switch starts checked.
        notifications.isChecked = Prefs.getBoolean("shownotification", true)
        // Saved on every change with no confirm step, so nothing is left to save when the screen
        // closes.
        notifications.setOnCheckedChangeListener { _, checked -> Prefs.putBoolean("shownotification", checked) }
    }
}
