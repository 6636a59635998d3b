package com.talnenia.marketplace.ui.accesscourse

import android.webkit.WebView

/** Pauses the web player's playback (the counterpart of the WebView.onResume the course screen calls on resume). */
internal fun stop(webView: WebView) = webView.onPause()
