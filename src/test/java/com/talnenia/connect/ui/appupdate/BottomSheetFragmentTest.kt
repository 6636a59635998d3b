/*
 * Shows the app-update sheet with two feature lines in a bare activity and checks the feature text
 * it renders. Clicking update must start an ACTION_VIEW intent for the host's market details page.
 */
package com.talnenia.connect.ui.appupdate

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.connect.talnenia.R.id as ViewIds
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app-update sheet lists the new features and "Update" opens the app's store page. */
@RunWith(RobolectricTestRunner::class)
class BottomSheetFragmentTest {
    @Test
    fun listsTheFeaturesAndOpensTheStorePage() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // newInstance is called on a fresh BottomSheetFragment instance rather than on a
        // companion.
        val sheet = BottomSheetFragment().newInstance(arrayListOf("Offline quizzes", "Faster practice"))
        sheet.show(host.supportFragmentManager, "update")
        // Running the main looper commits the show transaction, so requireView() has a view to
        // return.
        shadowOf(Looper.getMainLooper()).idle()
        val lines = sheet.requireView().findViewById<TextView>(ViewIds.newFeatures).text.toString().lines()
        // The trailing "" shows that each feature is followed by a line break, so lines() ends
        // with an empty entry.
        assertEquals(listOf("Offline quizzes", "Faster practice", ""), lines)
        sheet.requireView().findViewById<android.view.View>(ViewIds.updateApp).performClick()
        val store = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store URI is built from the host activity's own package name.
        assertEquals("market://details?id=" + host.packageName, store.dataString)
    }
}
