/*
 * Starts an activity of the given class from any Context, passing on the optional extras.
 */
package com.talnenia.connect.quiz.route

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

/** Opens the quiz-creation screens (called statically). */
object RouteManager {

    fun startNewActivity(from: Context, bundle: Bundle?, destination: Class<*>) {
        val intent = Intent(from, destination)
        if (bundle != null) intent.putExtras(bundle)
        // A non-Activity context has no task of its own, and starting an activity from it requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (from !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        from.startActivity(intent)
    }
}
