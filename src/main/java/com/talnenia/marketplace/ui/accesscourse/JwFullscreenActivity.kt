/*
 * Shows a web-based video player full screen for one media id, starting at a time passed in the
 * launching intent and returning the playback time when the page leaves fullscreen. onCreate reads
 * the extras, configures the WebView, and registers a listener object under the JavaScript name
 * app. It also hands the start time to a WebViewClient before the page loads. When loading ends,
 * the client calls the page's fullscreen and seek functions. The page later calls back through the
 * listener, which sets the result and closes the activity.
 */
package com.talnenia.marketplace.ui.accesscourse

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.talnenia.marketplace.R
import kotlinx.android.synthetic.main.activity_jw_fullscreen.*

class JwFullscreenActivity : AppCompatActivity() {

    var seekTime = 0.0
    var mediaId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the player out of screenshots and screen recordings.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        setContentView(R.layout.activity_jw_fullscreen)

        if (intent != null) {
            // Missing extras fall back to time 0.0 and an empty media id, and an empty id blocks
            // the load below.
            seekTime = intent.getDoubleExtra("time", 0.0)
            mediaId = intent.getStringExtra("mediaId") ?: ""
        }

        jwFullScreenWebView.settings.builtInZoomControls = false
        val settings = jwFullScreenWebView.settings
        settings.javaScriptEnabled = true

        jwFullScreenWebView.settings.loadsImagesAutomatically = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // LOAD_CACHE_ELSE_NETWORK serves cached resources even when they have expired, and
            // goes to the network only when nothing is cached.
            jwFullScreenWebView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }

        jwFullScreenWebView.settings.javaScriptCanOpenWindowsAutomatically = true

        jwFullScreenWebView.settings.userAgentString =
            "Mozilla/5.0 (Linux; Android 4.4.4; One Build/KTU84L.H4) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/33.0.0.0 Mobile Safari/537.36"

        jwFullScreenWebView.addJavascriptInterface(
            JwPlayerListener(
                this,
                jwFullScreenWebView
            ), "app"
        )
        val webClient = JwWebClient()
        // The start time has to be copied before loading, since the client reads it only in
        // onPageFinished.
        webClient.seekTime = seekTime
        jwFullScreenWebView.webViewClient = webClient


        if (mediaId.isNotEmpty()) {
            jwFullScreenWebView.loadUrl("https://player.example/?mediaId=$mediaId")
        } else {
            Toast.makeText(this, "Invalid media!", Toast.LENGTH_SHORT).show()
        }
    }

    class JwWebClient : WebViewClient() {
        var seekTime = 0.0
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Both script URLs rely on the loaded page defining setFullscreen and seekTo; for
            // example, a seekTime of 12.5 runs seekTo(12.5).
            view!!.loadUrl("javascript:setFullscreen();javascript:seekTo($seekTime);")
        }
    }

    class JwPlayerListener(
        val activity: Activity,
        val webView: WebView
    ) {

        private var isFullscreen = false

        @JavascriptInterface
        fun onFullScreen(time: Double, isFullscreen: Boolean, mediaId: String) {
            Log.d("JWPLAYER_P", "onFullScreen: $time, state:$isFullscreen")
            this.isFullscreen = isFullscreen
            // Only leaving fullscreen ends the activity, returning the reported time under the
            // seek extra with RESULT_OK.
            if (!isFullscreen) {
                val data = Intent()
                data.putExtra("seek", time)
                activity.setResult(Activity.RESULT_OK, data)
                activity.finish()
            }
        }

        @JavascriptInterface
        fun onStop() {}

        @JavascriptInterface
        fun onPause() {}
    }

}
