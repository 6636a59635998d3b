package com.talnenia.connect.utils.zoomwebview

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.activity_zoom_web_view.*
import org.koin.android.ext.android.inject

class ZoomWebViewActivity : AppCompatActivity() {

    //creating a boolean variable and giving it a value of false
    private var isLatex = false

    //creating a variable htmlString
    private var htmlString = ""

    private val utils: Utils by inject()
    private val detectHtml: DetectHtml by inject()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays, such as
        // screen recordings.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        //viewing zoom_web_view
        setContentView(R.layout.activity_zoom_web_view)

        //if this intent is not null then proceed
        if (intent != null) {
            // The "web view zoom" extra is required; if it is absent, the !! throws and the
            // activity fails in onCreate.
            htmlString = intent.getStringExtra("web view zoom")!!
            isLatex = intent.getBooleanExtra("isLatex", false)

        }

        //finding the tvAdminToolbarHeading and setting text to blank
        toolbar_zoom_web.findViewById<TextView>(com.connect.talnenia.R.id.tvAdminToolbarHeading).text = ""

        //finding the button button_back_toolbar
        toolbar_zoom_web.findViewById<ImageView>(com.connect.talnenia.R.id.button_back_toolbar).setOnClickListener {
            onBackPressed()
        }

        //finding the web_zoom
        web_zoom.settings.defaultFontSize = 17

        //allows javascript to run
        web_zoom.settings.javaScriptEnabled = true

        //allows to zoomin and zoomout the text
        web_zoom.settings.builtInZoomControls = true

        // Shows on-screen zoom buttons in addition to the pinch zoom enabled by
        // builtInZoomControls.
        web_zoom.settings.displayZoomControls = true


        //if string is html
        if (detectHtml.isHtml(htmlString)) {
            // LaTeX content goes to math_web_zoom unchanged whether or not it is HTML; only the
            // non-LaTeX path differs between the branches.
            if (isLatex) {
                math_web_zoom.setDisplayText(htmlString)
                math_web_zoom.visibility = View.VISIBLE
            } else {
                web_zoom.visibility= View.VISIBLE
                // With a null base URL the page loads as about:blank, so relative resource paths
                // do not resolve.
                web_zoom.loadDataWithBaseURL(
                    null,
                    htmlString,
                    "text/html",
                    null,
                    null
                )
            }
        } else {
            if (isLatex) {
                math_web_zoom.setDisplayText(htmlString)
                math_web_zoom.visibility = View.VISIBLE
            } else {
                // Text that is not HTML is first wrapped by utils.getHtmlString so it loads as an
                // HTML page.
                web_zoom.loadDataWithBaseURL(
                    null,
                    utils.getHtmlString(htmlString),
                    "text/html",
                    null,
                    null
                )
                web_zoom.visibility= View.VISIBLE

            }
        }
    }
}
