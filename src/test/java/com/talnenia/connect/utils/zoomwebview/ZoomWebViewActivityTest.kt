/*
 * Opens the zoom screen with a question's text and an isLatex flag. It checks that the window
 * carries FLAG_SECURE, which view is shown, and that HTML reaches the web view unchanged with
 * built-in zoom on. The LaTeX case only checks that the math view is made visible.
 */
package com.talnenia.connect.utils.zoomwebview

import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import com.connect.talnenia.R.id as ViewIds
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A question's text opened zoomed: HTML in the zoomable web view, LaTeX in the math view, never captured. */
@RunWith(RobolectricTestRunner::class)
class ZoomWebViewActivityTest {
    /**
     * The screen reads the text from "web view zoom" and the mode from "isLatex". setup() runs the
     * lifecycle, so the content is loaded when this returns.
     */
    private fun open(text: String, latex: Boolean) = Robolectric.buildActivity(ZoomWebViewActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ZoomWebViewActivity::class.java)
            .putExtra("web view zoom", text).putExtra("isLatex", latex)).setup().get()

    @Test
    fun htmlGoesToTheZoomableViewAndLatexToTheMathView() {
        val html = open("<p>Force equals <b>mass</b> times acceleration</p>", false)
        // The mask keeps only the secure bit, so the check holds whatever other window flags are
        // set.
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, html.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)
        val web = html.findViewById<WebView>(ViewIds.web_zoom)
        assertEquals(View.VISIBLE, web.visibility)
        // The shadow records the last loadDataWithBaseURL call; its data must equal the extra
        // exactly.
        assertEquals("<p>Force equals <b>mass</b> times acceleration</p>", shadowOf(web).lastLoadDataWithBaseURL.data)
        assertEquals(true, web.settings.builtInZoomControls)

        // \$ escapes Kotlin's template sign, so the text really contains $$F = ma$$.
        val latex = open("<p>\$\$F = ma\$\$</p>", true)
        assertEquals(View.VISIBLE, latex.findViewById<View>(ViewIds.math_web_zoom).visibility)
    }
}
