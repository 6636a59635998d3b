package com.talnenia.connect.views.quiz

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/**
 * Full-screen, zoomable view of a question body: the "url" extra is an image address, an <img>
 * tag with the body inlined, or the body text itself.
 */
class RemoteImageViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false
        val url = intent.getStringExtra("url") ?: ""
        if (url.startsWith("http")) webView.loadUrl(url)
        else webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null)
    }
}
