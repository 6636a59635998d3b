package com.talnenia.connect.admin.views.batch

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Ticks the first row of the picker that [selector] opens and confirms it, once the server's batches (or courses)
 * have filled it: the answer fills only the picker's rows, so an empty picker is closed and opened again.
 */
fun pickFirstOnceOffered(selector: View) {
    waitUntil("the picker's rows") {
        selector.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val offered = dialog.listView.adapter.count > 0
        if (!offered) dialog.dismiss()
        offered
    }
    AppSession.pickFirstInLatestDialog()
}
