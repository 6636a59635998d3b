package com.talnenia.connect.admin.views.main.activity

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/**
 * Reads the premium-modal flags: an institute whose flag is not yet true (it has not checked out
 * the offer) gets the marketing sheet, with the node's "videoUrl" when there is one.
 */
class FeaturesValueListener(private val orgId: String, private val activity: AdminHomePageActivity) :
    ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        if (snapshot.child(orgId).getValue(Boolean::class.java) != true) {
            activity.openGlobalStoreMarketingSheet(snapshot.child("videoUrl").getValue(String::class.java))
        }
    }

    override fun onCancelled(error: DatabaseError) {
    }
}
