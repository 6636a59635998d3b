package com.talnenia.connect.utils

import android.content.Context

/** Injected into the splash, login and push screens; they call none of its members. */
class LogoUtils(private val context: Context)
