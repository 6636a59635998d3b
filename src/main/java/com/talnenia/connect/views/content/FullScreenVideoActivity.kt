package com.talnenia.connect.views.content

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds

/** Plays a lecture full screen: the lecture's link (extra `videoId`) in a web view that fills the screen. */
class FullScreenVideoActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_video)
        findViewById<WebView>(ViewIds.wvFullScreenVideo).apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
            webChromeClient = WebChromeClient()
            loadUrl(intent.getStringExtra("videoId").orEmpty())
        }
    }
}
