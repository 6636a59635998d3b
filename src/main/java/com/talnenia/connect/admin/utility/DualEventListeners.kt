package com.talnenia.connect.admin.utility

import android.view.View

/**
 * The callback for rows with two or more actions: click(position, action code) or one method per
 * action. Every member has an empty default, so each caller overrides only the ones it uses.
 */
interface DualEventListeners {
    fun click(pos: Int) {}
    fun click(pos: Int, flag: Int) {}
    fun onFirstEvent(pos: Int) {}
    fun onSecondEvent(pos: Int) {}
    fun onEventOne(position: Int, view: View?) {}
    fun onEventTwo(position: Int, view: View?) {}
}
