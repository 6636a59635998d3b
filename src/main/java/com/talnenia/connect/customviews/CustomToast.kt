package com.talnenia.connect.customviews

import android.content.Context

/** Registered in the app's container as a single; no screen calls a member of it. */
class CustomToast(private val context: Context)
