package com.talnenia.marketplace.ui.accesscourse

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.utils.Constants
import com.talnenia.marketplace.R
import com.talnenia.marketplace.ui.privatestore.view.PrivateStoreDetailsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Backend
import server.Store

/**
 * Jobs 66 and 68 as the seeded student who bought the physics course: the course player lists the sections, plays a
 * video content and records the progress (then asks for a review), sends a locked content to the package; the
 * full-screen web player opens the media at the given time and hands the time back when fullscreen ends.
 */
@RunWith(RobolectricTestRunner::class)
class CoursePlayerTest {
    private lateinit var backend: Backend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
        // The store colour the splash screen keeps from the institute's settings (seed.json).
        Prefs.putString("publicstorethemecolor", "#1E3A8A")
    }

    @After
    fun stop() = backend.stop()

    private fun RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, 4000)
        return (0 until childCount).map { getChildAt(it) }
    }

    @Test
    fun aVideoIsPlayedAndRecordedAndALockedContentLeadsToThePackage() {
        val purchase = backend.store.insert("purchases", JsonObject().apply {
            addProperty("userId", "user-student"); addProperty("productId", "prod-physics")
        })
        val player = Robolectric.buildActivity(ViewCourseActivity::class.java, Intent(app, ViewCourseActivity::class.java)
            .putExtra("course id", "prod-physics").putExtra(Constants.IS_COURSE_PURCHASED, true)).setup().get()
        val sections = player.findViewById<RecyclerView>(R.id.rv_marketplace_viewCourse)
        waitUntil("the sections") { sections.adapter?.itemCount == 1 }
        assertEquals("Physics Crash Course", player.findViewById<TextView>(R.id.tvViewCourseName).text.toString())
        val contents = { sections.rows()[0].findViewById<RecyclerView>(R.id.rvSectionContents).rows() }
        assertEquals(listOf("Newton's laws", "Formula sheet"), contents().map { it.findViewById<TextView>(R.id.tvContentName).text.toString() })

        contents()[1].performClick()
        assertEquals("Purchase course to access this content", player.findViewById<TextView>(R.id.tvMarketplaceLectName).text.toString())
        val buy = player.findViewById<TextView>(R.id.btMarketplaceViewContent)
        assertEquals("Buy Now", buy.text.toString())
        buy.performClick()
        val details = shadowOf(player).nextStartedActivity
        assertEquals(PrivateStoreDetailsActivity::class.java.name, details.component?.className)
        assertEquals("prod-physics", details.getStringExtra("course id"))

        contents()[0].performClick()
        assertEquals("Newton's laws", player.findViewById<TextView>(R.id.tvMarketplaceLectName).text.toString())
        waitUntil("the progress") {
            backend.store.first("purchases", "_id", Store.str(purchase, "_id"))!!.getAsJsonArray("done").toString().contains("cnt-1")
        }
        waitUntil("the review prompt") { player.supportFragmentManager.findFragmentByTag("Review") != null }
        waitUntil("the video player") { ShadowToast.getTextOfLatestToast() == "Video Streaming in progress!!" }
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.rlYtbPlayer).visibility)
    }

    @Test
    fun theFullScreenPlayerStartsAtTheTimeAndReturnsWhereItStopped() {
        val full = Robolectric.buildActivity(JwFullscreenActivity::class.java, Intent(app, JwFullscreenActivity::class.java)
            .putExtra("mediaId", "media-7").putExtra("time", 42.0)).setup().get()
        val web = full.findViewById<WebView>(R.id.jwFullScreenWebView)
        val page = shadowOf(web)
        assertEquals("https://player.example/?mediaId=media-7", page.lastLoadedUrl)
        page.webViewClient.onPageFinished(web, page.lastLoadedUrl)
        assertEquals("javascript:setFullscreen();javascript:seekTo(42.0);", page.lastLoadedUrl)

        (page.getJavascriptInterface("app") as JwFullscreenActivity.JwPlayerListener).onFullScreen(75.5, false, "media-7")
        assertTrue(full.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(full).resultCode)
        assertEquals(75.5, shadowOf(full).resultIntent.getDoubleExtra("seek", 0.0), 0.0)

        Robolectric.buildActivity(JwFullscreenActivity::class.java).setup()
        assertEquals("Invalid media!", ShadowToast.getTextOfLatestToast())
    }
}
