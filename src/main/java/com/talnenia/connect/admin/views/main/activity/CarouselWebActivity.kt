/*
 * Shows one web page in a WebView. onCreate turns on JavaScript, DOM storage, automatic window
 * opening and multiple-window support, attaches a CarouselWebClient, and then loads the address
 * passed in the "url" intent extra.
 */
package com.talnenia.connect.admin.views.main.activity

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds

class CarouselWebActivity : AppCompatActivity() {

    private var url = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_carousel_web)

        findViewById<WebView>(ViewIds.wbDetail).settings.javaScriptEnabled = true
        findViewById<WebView>(ViewIds.wbDetail).settings.domStorageEnabled = true
        findViewById<WebView>(ViewIds.wbDetail).settings.javaScriptCanOpenWindowsAutomatically = true
        findViewById<WebView>(ViewIds.wbDetail).settings.setSupportMultipleWindows(true)
        findViewById<WebView>(ViewIds.wbDetail).webViewClient = CarouselWebClient()

        // Without a "url" extra nothing is loaded and the WebView stays blank.
        intent.getStringExtra("url")?.let {
            url = it
            findViewById<WebView>(ViewIds.wbDetail).loadUrl(url)
        }

    }
}
