package com.talnenia.connect.utils.featuremodule

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The launch by class name reaches a feature's screen built into the app, with its extras, and no screen that is not. */
@RunWith(RobolectricTestRunner::class)
class ModuleNavigationHelperTest {
    // The callers launch from their screens.
    private val app = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()

    @Test
    fun startsTheFeatureScreenByClassName() {
        val bundle = Bundle().apply { putString("meetingno", "81234567") }
        ModuleNavigationHelper.startActivity(app, "com.talnenia.connect.zoom.ZoomCallActivity", bundle, "marketPlace")
        val started = shadowOf(app).nextStartedActivity
        assertEquals("com.talnenia.connect.zoom.ZoomCallActivity", started.component!!.className)
        assertEquals("81234567", started.getStringExtra("meetingno"))

        ModuleNavigationHelper.startActivityAndClearTask(app, "com.talnenia.connect.zoom.ZoomRecurringActivity", null, "parentModule")
        val cleared = shadowOf(app).nextStartedActivity
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, cleared.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    /**
     * The cross-selling screens are not in the app. Launched as the admin home, dashboard and offer launch them
     * (an install request, whose failure the helper does not report), nothing starts and nothing is shown; launched
     * directly, the launch reports the module missing.
     */
    @Test
    fun theCrossSellingScreensAreNotInTheAppSoNothingStarts() {
        ModuleNavigationHelper.installAndLaunchModule(app, "crossselling", "com.talnenia.crossselling.product.activity.MyCoursesActivity")
        ModuleNavigationHelper.installAndLaunchModule(app, "crossselling", "com.talnenia.crossselling.dashboard.activity.CrossSellingDashboardActivity")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(0, ShadowToast.shownToastCount())

        ModuleNavigationHelper.startActivity(app, "com.talnenia.crossselling.product.activity.MyCoursesActivity", null, "crossselling")
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals("Module not installed", ShadowToast.getTextOfLatestToast())
    }
}
