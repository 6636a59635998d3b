package com.talnenia.connect.data.route

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

/** Opens screens for the admin side (injected). */
class RouteManager(private val context: Context) {

    /** Starts [destination] from [from] with the extras in [bundle]. */
    fun startRoute(from: Context, bundle: Bundle?, destination: Class<*>) {
        val intent = Intent(from, destination)
        if (bundle != null) intent.putExtras(bundle)
        if (from !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        from.startActivity(intent)
    }

    /** Leaves the app for the device's home screen. */
    fun finishApplication() {
        val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(home)
    }
}
