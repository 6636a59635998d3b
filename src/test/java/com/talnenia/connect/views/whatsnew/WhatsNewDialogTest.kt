package com.talnenia.connect.views.whatsnew

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.views.WhatsNewDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The "what's new" dialog of the tabbed home numbers the new version's features in its seven rows and
 * closes on its close button. The home opens it from a realtime-database listener, so it is shown here on a plain
 * host with the features the home hands it.
 */
@RunWith(RobolectricTestRunner::class)
class WhatsNewDialogTest {
    @Test
    fun featuresAreNumberedAndTheDialogCloses() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = WhatsNewDialog()
        dialog.show(host.supportFragmentManager, "")
        dialog.setFeatures(arrayListOf("2.5", "Homework uploads", "Events", "Fees", "Live classes", "Daily dose", "Chat"))
        waitUntil("the dialog") { dialog.view != null && dialog.dialog?.isShowing == true }
        val view = dialog.requireView()
        assertEquals("2.", view.findViewById<TextView>(ViewIds.tvCountTwo).text.toString())
        assertEquals("Homework uploads", view.findViewById<TextView>(ViewIds.tvDescTwo).text.toString())
        assertEquals("7.", view.findViewById<TextView>(ViewIds.tvCountSeven).text.toString())
        assertEquals("Chat", view.findViewById<TextView>(ViewIds.tvDescSeven).text.toString())

        view.findViewById<View>(ViewIds.btClose).performClick()
        waitUntil("the dialog to close") { !dialog.isAdded }
    }
}
