package com.talnenia.connect.views.homepage

import android.os.Bundle
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.views.WhatsNewDialog

/**
 * Shows the "what's new" dialog once per installed version: the database's "Current" node holds the version and a
 * ";"-separated description; the version shown is then stored as "previousversion".
 */
class WhatsNewValueListener(
    private val oldVersion: Float,
    private val newVersion: Float,
    private val items: ArrayList<Any?>,
    private val activity: HomepageActivity
) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (newVersion == oldVersion || activity.isFinishing) return
        val current = dataSnapshot.child("Current")
        if (!current.exists()) return
        val features = ArrayList<String>()
        (current.child("version").getValue().toString() + "\n" + current.child("description").getValue().toString())
            .split(";").forEach { features.add(it) }
        items.addAll(features)
        Prefs.putFloat("previousversion", newVersion)
        val dialog = WhatsNewDialog()
        dialog.arguments = Bundle().apply { putSerializable("featurelist", features) }
        dialog.show(activity.supportFragmentManager, "whatsnew")
    }

    override fun onCancelled(error: DatabaseError) {}
}
